/*
 * Confirmation screen for a newly received blood-pressure reading. onCreate reads the bpm extra
 * and hands it to a BpMeasureSaver bound to the blood-pressure repository, which reports back
 * through the ResultCallback methods. onResult shows the systolic and diastolic values. Save asks
 * the saver to store the reading, while Cancel goes straight to onCompleted, which returns to the
 * chart.
 */
package pt.fraunhofer.omron.ui.bloodpressure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import pt.fraunhofer.omron.AppResources;
import pt.fraunhofer.omron.R;
import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.domain.pojo.IBloodPressureMeasure;
import pt.fraunhofer.omron.ui.bloodpressure.presenter.BpMeasureSaver;
import pt.fraunhofer.omron.ui.generic.contract.ResultCallback;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class BpMeasureActivity extends FragmentActivity implements ResultCallback<IBloodPressureMeasure> {

    private TextView systolicView;
    private TextView diastolicView;

    private BpMeasureSaver presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.omron_bpm_measure);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        systolicView = (TextView) this.findViewById(AppResources.IdRes.tvSystolic);
        diastolicView = (TextView) this.findViewById(AppResources.IdRes.tvDiastolic);
        FlatButton save = (FlatButton) findViewById(AppResources.IdRes.save);
        FlatButton cancel = (FlatButton) findViewById(AppResources.IdRes.cancel);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // presenter is assigned further down in onCreate; clicks are only handled after
                // onCreate returns, so it is set by then.
                presenter.save();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel skips saving and reuses the completion path back to the chart.
                onCompleted();
            }
        });
        Intent intent = getIntent();

        // Is null if the activity was started without the bpm extra; the value goes to initialize
        // unchecked.
        IBloodPressureMeasure measure = (IBloodPressureMeasure) intent.getSerializableExtra("bpm");
        presenter = new BpMeasureSaver(this, OmronRegistry.getInstance().getBloodPressureRepository());
        presenter.initialize(measure);

    }

    @Override
    public void onResult(IBloodPressureMeasure measure) {
        // Formats the shorts as plain integers, e.g. 120 and 80, in the default locale.
        systolicView.setText(String.format(Locale.getDefault(), "%d", measure.getSystolicVal()));
        diastolicView.setText(String.format(Locale.getDefault(), "%d", measure.getDiastolicVal()));
    }

    @Override
    public void onCompleted() {
        Intent intent = new Intent(this, BpChartActivity.class);
        // If a chart screen is already in the task, CLEAR_TOP brings it forward and finishes the
        // instruction, connect and measure screens above it, so Back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
