/*
 * Weight chart screen on top of the generic chart activity. It supplies the layout id, a presenter
 * reading from the weight repository, and the popup shown for a chosen point. showPopup fills the
 * date, hour and converted weight, then moves popupLayout above the point's x and y. The header
 * action opens the bridge's settings screen, and createNextIntent leads to
 * ScaleInstructionActivity for a new measurement.
 */
package pt.fraunhofer.omron.ui.scale;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pt.fraunhofer.omron.AppResources;
import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;
import pt.fraunhofer.omron.ui.generic.ChartActivity;
import pt.fraunhofer.omron.ui.generic.presenter.PagedListPresenter;
import pt.fraunhofer.omron.ui.scale.presenter.WeightChartPresenter;
import pt.fraunhofer.smartcompanion.lib.views.customchart.ChartUtils;

public class WeightChartActivity extends ChartActivity<IWeightMeasure> {

    private TextView dateView;
    private TextView hourView;
    private TextView weightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This class never calls setContentView, so these views come from the layout the base
        // installs, which is why they are looked up after super.onCreate.
        dateView = (TextView) findViewById(AppResources.IdRes.tvDate);
        hourView = (TextView) findViewById(AppResources.IdRes.tvHour);
        weightView = (TextView) findViewById(AppResources.IdRes.tvWeight);
    }

    @Override
    protected void showPopup(int x, int y, IWeightMeasure measure) {
        // Two formatters read the same timestamp: the day as dd/MM/yyyy and the time in 24-hour
        // HH:mm, both in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String date = sdf.format(measure.getMeasureTimestamp());
        sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String hour = sdf.format(measure.getMeasureTimestamp());

        dateView.setText(date);
        hourView.setText(hour);
        // The bridge converts to the display unit and one decimal is shown, so 72.46 becomes
        // "72.5", or "72,5" in a locale that uses a decimal comma.
        weightView.setText(String.format(Locale.getDefault(), "%.1f", OmronRegistry.getInstance().getBridge().convertWeight(measure.getWeight())));

        // Only the popup's current width and height carry over; the two margins are then set by
        // hand.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(popupLayout.getLayoutParams());
        // Puts the bottom of the popup, triangle included, at y. For example, y=400 with height
        // 120 and triangle 20 gives topMargin 260.
        params.topMargin = y - (ChartUtils.getDimensionPixelSize(this, AppResources.DimenRes.omron_popup_weight_height) + ChartUtils.getDimensionPixelSize(this, AppResources.DimenRes.omron_popup_triangle));
        // Centres the popup on x. For example, x=300 and width 200 give leftMargin 200.
        params.leftMargin = x - ChartUtils.getDimensionPixelSize(this, AppResources.DimenRes.omron_popup_width) / 2;
        popupLayout.setLayoutParams(params);
    }

    @Override
    protected void onHeaderAction() {
        startActivity(OmronRegistry.getInstance().getBridge().createSettingsIntent(this));
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.omron_scale_chart;
    }

    @Override
    protected PagedListPresenter<IWeightMeasure> createPresenter() {
        return new WeightChartPresenter(this,
                OmronRegistry.getInstance().getBluetoothManager(),
                OmronRegistry.getInstance().getWeightRepository()
        );
    }


    @Override
    protected Intent createNextIntent() {
        return new Intent(this, ScaleInstructionActivity.class);
    }
}
