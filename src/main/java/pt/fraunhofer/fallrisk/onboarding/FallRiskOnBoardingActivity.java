/*
 * Four-page onboarding wizard shown before the first fall-risk score. Pages change only through
 * buttons: next and previous move one page at a time. Back or previous on the first page cancels.
 * Done on the last page stores the onboarding flag and returns RESULT_OK. onPageSelected shows
 * only the buttons that fit the current page.
 */
package pt.fraunhofer.fallrisk.onboarding;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.mover.ui.MoverDependentActivity;
import pt.fraunhofer.smartcompanion.lib.views.NonSwipeableViewPager;

public class FallRiskOnBoardingActivity extends MoverDependentActivity 
                                 implements ViewPager.OnPageChangeListener {

    @BindView(R.id.previous_button)
    Button mPreviousButton;

    @BindView(R.id.done)
    Button mDoneButton;

    @BindView(R.id.next_button)
    Button mNextButton;

    @BindView(R.id.view_pager)
    NonSwipeableViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.fallrisk_on_boarding_activity);
        // Sets a white status bar and requests dark status bar icons so they stay visible against
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));

            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Binding must follow setContentView, because the lookup searches the inflated layout.
        ButterKnife.bind(this);

        mViewPager.setAdapter(new FallRiskOnBoardingAdapter(getSupportFragmentManager()));
        // The activity registers itself so onPageSelected can update the buttons after each move.
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * The previous button and system back share this method. On page 0 it returns RESULT_CANCELED,
     * which makes the main screen close itself; on any other page it animates one page back.
     */
    @OnClick(R.id.previous_button)
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() == 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        }
    }
    @OnClick(R.id.next_button)
    public void onClickNext() {
        // ViewPager keeps the index within its page count, and next is hidden on page 3 in any
        // case.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
    }

    @OnClick(R.id.done)
    public void onClickDone() {
        // Sets the flag the presenter checks before loading a score, then saves the settings in
        // the background.
        SettingsManager.getInstance().getRepository().getActivityMonitoringSettings().setFallRiskOnBoardingDone(true);
        SettingsManager.getInstance().getRepository().getActivityMonitoringSettings().saveAsync();
        // RESULT_OK makes the main screen refresh instead of closing.
        setResult(RESULT_OK);
        finish();
    }

    //
    //  ViewPager.OnPageChangeListener
    //
    @Override
    public void onPageSelected(int position) {
        // Page 0 hides previous, because back there cancels. Page 3, the last of the adapter's
        // four pages, shows only done. Pages 1 and 2 show previous and next.
        if (position == 0) {
            mDoneButton.setVisibility(View.GONE);
            mPreviousButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.VISIBLE);
        } else if (position == 3) {
            mDoneButton.setVisibility(View.VISIBLE);
            mPreviousButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        } else {
            mPreviousButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
            mDoneButton.setVisibility(View.GONE);
        }
    }

    /**
     * Required by the listener interface; no action is needed for these callbacks.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean requiresFallRisk() {
        return true;
    }
}
