/*
 * Shows a page of measures on a chart view, driven by a PagedListPresenter that a subclass
 * creates. onCreate binds the views and builds the presenter last. onResume hides every panel,
 * hands the presenter to the chart as its callback and resets it; the presenter then answers
 * through the PagedView methods, where showPage fills the chart, showEmpty swaps in the empty
 * state and updateItem shows the item popup. onPause releases the chart's render thread, and
 * canLoadMore reports whether that thread is still alive. resetScroll asks a Bluetooth question,
 * and a positive answer opens the system Bluetooth settings.
 */
package pt.fraunhofer.omron.ui.generic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.AppResources;
import pt.fraunhofer.omron.R;
import pt.fraunhofer.omron.ui.generic.presenter.PagedListPresenter;
import pt.fraunhofer.omron.ui.generic.contract.PagedView;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.customchart.ChartCustomView;

/**
 * An activity which displays measures.
 * The list of measures is rendered on a {@link ChartCustomView}.
 * When no measure is found a empty state is displayed.
 */
public abstract class ChartActivity<T> extends FragmentActivity implements PagedView<T> {

    private final static String TAG = ChartActivity.class.getSimpleName();

    private ChartCustomView<T> chartView;
    private PagedListPresenter<T> presenter;
    protected RelativeLayout popupLayout;
    private RelativeLayout emptyStateLayout;
    private FrameLayout contentContainer;
    private RelativeLayout chartContainer;
    private ImageView fadeView;
    private ActivityHeader header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        OmronRegistry.getInstance().getBridge().applyStandardStatusBar(this);
        // Unchecked cast: the layout from getLayoutId must hold a ChartCustomView whose items are
        // T.
        chartView = (ChartCustomView<T>) findViewById(AppResources.IdRes.chart);
        popupLayout = (RelativeLayout) findViewById(AppResources.IdRes.popup_layout);
        emptyStateLayout = (RelativeLayout) findViewById(AppResources.IdRes.rlEmptyState);
        chartContainer = (RelativeLayout) findViewById(AppResources.IdRes.rlChartContainer);
        contentContainer = (FrameLayout) findViewById(AppResources.IdRes.container);
        fadeView = (ImageView) findViewById(AppResources.IdRes.fadeview);
        header = (ActivityHeader) findViewById(AppResources.IdRes.activity_header);
        // What the header's action button does is left to the subclass through onHeaderAction.
        header.showActionButton(AppResources.DrawableRes.ic_reminder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderAction();
            }
        });

        final FlatButton addmeasure = (FlatButton) findViewById(AppResources.IdRes.add_measure);
        addmeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter field is read when the button is clicked, after createPresenter
                // has set it.
                presenter.refresh();
            }
        });

        // Created after every view lookup, so createPresenter runs with the views already bound.
        presenter = createPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts from a blank screen until showChart or showEmpty reveals a panel.
        emptyStateLayout.setVisibility(View.GONE);
        contentContainer.setVisibility(View.INVISIBLE);
        chartContainer.setVisibility(View.INVISIBLE);
        popupLayout.setVisibility(View.GONE);

        // Rebinds the chart to the presenter and resets it on every resume, pairing with the
        // thread release in onPause.
        chartView.setCallback(presenter);
        presenter.reset();
    }

    protected abstract int getLayoutId();

    protected abstract void showPopup(int x, int y, T item);

    protected abstract PagedListPresenter<T> createPresenter();

    protected abstract void onHeaderAction();

    protected abstract Intent createNextIntent();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 comes from resetScroll; only a RESULT_OK answer opens the Bluetooth
        // settings screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            final Intent i = new Intent();
            i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(i);
        }
    }

    @Override
    public void showPage(List<T> items, boolean refresh, boolean showLoading, boolean scrollToLast) {
        // Chart values change on every call, but the panels are revealed only when refresh is
        // true.
        chartView.setValues(items, showLoading, scrollToLast);
        if (refresh)
            showChart();
    }

    @Override
    public void pauseChart() {
        AppLog.logVerbose(TAG, "#pauseChart()");
        chartView.pauseRendering();
    }

    @Override
    protected void onPause() {
        super.onPause();
        chartView.releaseThread();
    }

    @Override
    public void hidePopup() {
        popupLayout.setVisibility(View.GONE);
    }

    @Override
    public void updateItem(int x, int y, T item) {

        // The subclass places and fills the popup first; the popup is then faded in from fully
        // transparent.
        showPopup(x, y, item);
        popupLayout.setAlpha(0);
        popupLayout.setVisibility(View.VISIBLE);
        popupLayout.animate().alpha(1);
    }

    public void showChart() {
        emptyStateLayout.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        chartContainer.setVisibility(View.VISIBLE);
        // fadeView fades from opaque to clear over 500 ms, once, and is removed from layout when
        // the animation ends, uncovering the chart.
        final Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        fadeOut.setRepeatCount(0);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeView.startAnimation(fadeOut);
    }

    @Override
    public void showEmpty() {
        // GONE takes the content out of layout while the empty state slides in.
        contentContainer.setVisibility(View.GONE);
        emptyStateLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down_from_out_screen);
        emptyStateLayout.startAnimation(animation);
    }

    @Override
    public void showConnectionError() {
        // A connection error leaves this screen for whichever activity the subclass supplies.
        startActivity(createNextIntent());
    }

    @Override
    public boolean canLoadMore() {
        return chartView.isThreadAlive();
    }

    @Override
    public void resetScroll() {
        final Intent intent = new Intent(this, QuestionDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(AppResources.StringRes.bluetooth_dialog));
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);
    }
}
