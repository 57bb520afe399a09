/*
 * Steps through the onboarding pages in a pager and reports back to the screen that started it.
 * Next and Previous move one page at a time. onPageSelected shows Next alone on the first page,
 * Done alone on position 4, and Previous plus Next elsewhere. Back on the first page returns
 * RESULT_CANCELED, Done returns RESULT_OK, and the starting activity acts on that result.
 */
package pt.fraunhofer.activitylevel.ui.onboarding;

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

import pt.fraunhofer.activitylevel.ui.onboarding.adapter.OnBoardingPagerAdapter;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.mover.ui.MoverDependentActivity;
import pt.fraunhofer.smartcompanion.lib.views.NonSwipeableViewPager;

public class ActivityLevelOnBoardingStepsActivity extends MoverDependentActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.view_pager)
    NonSwipeableViewPager mViewPager;

    @BindView(R.id.previous_button)
    Button mPreviousButton;

    @BindView(R.id.next_button)
    Button mNextButton;

    @BindView(R.id.done)
    Button mDoneButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_on_boarding_steps_activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            View view = window.getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        ButterKnife.bind(this);

        // This activity listens for page changes so it can switch which buttons are visible.
        mViewPager.setAdapter(new OnBoardingPagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(this);
    }


    /**
     * Both the system back key and the Previous button come here, so they behave the same.
     */
    @Override
    @OnClick(R.id.previous_button)
    public void onBackPressed() {
        // Back from the first page cancels the whole flow, and the starting screen then finishes
        // too.
        if (mViewPager.getCurrentItem() == 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
    }


    @OnClick(R.id.next_button)
    public void onNextPressed() {
        // Nothing here checks the upper end; onPageSelected hides Next on position 4, which keeps
        // taps from earlier pages only.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
    }

    @OnClick(R.id.done)
    public void onClickDone() {
        // RESULT_OK makes the starting screen show the goal chooser.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Position 4 is treated as the last page, so the adapter is expected to supply five pages.
        if (position == 0) {
            mDoneButton.setVisibility(View.GONE);
            mPreviousButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.VISIBLE);
        } else if (position == 4) {
            mDoneButton.setVisibility(View.VISIBLE);
            mPreviousButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        } else {
            mPreviousButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
            mDoneButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean requiresFallRisk() {
        return false;
    }

}
