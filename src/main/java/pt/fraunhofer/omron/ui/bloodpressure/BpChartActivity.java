/*
 * Chart screen for saved blood-pressure readings, built on the generic ChartActivity. It supplies
 * the layout id, a PagedListPresenter fed by the Bluetooth manager and the blood-pressure
 * repository, and the instruction screen as the next step. It also supplies the popup shown when a
 * chart point is touched. onCreate looks up the popup's text views, and showPopup fills them and
 * moves popupLayout to the touch point. The header action opens the bridge's main intent.
 */
package pt.fraunhofer.omron.ui.bloodpressure;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pt.fraunhofer.omron.AppResources;
import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.domain.pojo.IBloodPressureMeasure;
import pt.fraunhofer.omron.ui.generic.ChartActivity;
import pt.fraunhofer.omron.ui.generic.presenter.PagedListPresenter;
import pt.fraunhofer.smartcompanion.lib.views.customchart.ChartUtils;

public class BpChartActivity extends ChartActivity<IBloodPressureMeasure> {

    private TextView dateView;
    private TextView hourView;
    private TextView systolicView;
    private TextView diastolicView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate; showPopup writes to these four views, so they must exist
        // in the layout returned by getLayoutId.
        dateView = (TextView) this.findViewById(AppResources.IdRes.tvDate);
        hourView = (TextView) this.findViewById(AppResources.IdRes.tvHour);
        systolicView = (TextView) this.findViewById(AppResources.IdRes.tvSystolic);
        diastolicView = (TextView) this.findViewById(AppResources.IdRes.tvDiastolic);

    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.omron_bpm_chart;
    }

    @Override
    protected PagedListPresenter<IBloodPressureMeasure> createPresenter() {
        return new PagedListPresenter<>(this, OmronRegistry.getInstance().getBluetoothManager(), OmronRegistry.getInstance().getBloodPressureRepository());
    }

    @Override
    protected Intent createNextIntent() {
        return new Intent(this, BpmInstructionActivity.class);
    }

    @Override
    protected void showPopup(int clickX, int clickY, IBloodPressureMeasure measure) {

        // The timestamp is read as epoch milliseconds and formatted in the default locale as
        // day/month/year, and below as 24-hour hour:minute; a new formatter is made on each call.
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(measure.getMeasureTimestamp());
        String hour = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(measure.getMeasureTimestamp());

        dateView.setText(date);
        hourView.setText(hour);
        // The short value is boxed to Short, which %d accepts.
        systolicView.setText(String.format("%d", measure.getSystolicVal()));
        diastolicView.setText(String.format("%d", measure.getDiastolicVal()));

        // Place the popup above the touched point, horizontally centred on it
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(popupLayout.getLayoutParams());
        // e.g. a touch at y=400 with a 120 px popup and a 20 px triangle gives topMargin 260, so
        // the triangle tip meets the touch point; nothing clamps a negative result near the top
        // edge.
        layoutParams.topMargin = (clickY - (ChartUtils.getDimensionPixelSize(this,AppResources.DimenRes.omron_popup_bp_height)+ ChartUtils.getDimensionPixelSize(this,AppResources.DimenRes.omron_popup_triangle)));
        // Integer division: a touch at x=300 with a 200 px popup gives leftMargin 200; a touch
        // near the left edge can make this negative.
        layoutParams.leftMargin = clickX - (ChartUtils.getDimensionPixelSize(this,AppResources.DimenRes.omron_popup_width) / 2);
        popupLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onHeaderAction() {
        Intent intent = OmronRegistry.getInstance().getBridge().createMainIntent(this);
        startActivity(intent);
    }
}
