/*
 * Shows one weight just read from the scale and lets the user save or drop it. onCreate wires the
 * views and buttons, then reads the measure from the "weight" extra and hands it to
 * WeightMeasurePresenter, which displays it through onResult. Save runs the presenter's background
 * save, which ends in onCompleted. Cancel calls onCompleted directly, so both paths go back to the
 * chart.
 */
package pt.fraunhofer.omron.ui.scale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import pt.fraunhofer.omron.AppResources;
import pt.fraunhofer.omron.R;
import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.domain.NavigationHelper;
import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;
import pt.fraunhofer.omron.ui.generic.contract.ResultCallback;
import pt.fraunhofer.omron.ui.scale.presenter.WeightMeasurePresenter;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class WeightMeasureActivity extends FragmentActivity implements ResultCallback<IWeightMeasure> {

    private TextView weightView;
    private TextView unitView;
    private WeightMeasurePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.omron_scale_measure);
        // Plays the slide-in-left and slide-out-left pair as this screen appears.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        weightView = (TextView) findViewById(AppResources.IdRes.tvWeight);
        unitView = (TextView) findViewById(AppResources.IdRes.tvWeightUnit);
        FlatButton save = (FlatButton) findViewById(AppResources.IdRes.save);
        FlatButton cancel = (FlatButton) findViewById(AppResources.IdRes.cancel);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // presenter is assigned further down in onCreate, and clicks can only arrive after
                // onCreate returns, so it is set by the time this runs.
                presenter.saveMeasure();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips saving: the measure is dropped and the chart is shown again.
                onCompleted();
            }
        });

        // The cast expects a serialized IWeightMeasure put under "weight", as
        // ScaleConnectActivity.showResult does.
        IWeightMeasure weight = (IWeightMeasure) getIntent().getSerializableExtra("weight");
        presenter = new WeightMeasurePresenter(this,
                OmronRegistry.getInstance().getWeightRepository(),
                OmronRegistry.getInstance().getBridge()
        );
        // setMeasure calls onResult at once, so the text views must be assigned before this
        // line.
        presenter.setMeasure(weight);

    }

    /**
     * The value and unit label both come from the same bridge. The lowercased getWeightUnitAbbrev
     * result follows the number after a space.
     */
    @Override
    public void onResult(IWeightMeasure measure) {
        NavigationHelper unitConverter = OmronRegistry.getInstance().getBridge();
        double value = unitConverter.convertWeight(measure.getWeight());
        String unit = " " + unitConverter.getWeightUnitAbbrev().toLowerCase();

        unitView.setText(unit);
        // For example, a converted 154.32 with the abbreviation "LB" shows "154.3" followed by the
        // label " lb".
        weightView.setText(String.format(Locale.getDefault(), "%.1f", value));
    }

    @Override
    public void onCompleted() {
        Intent intent = new Intent(this, WeightChartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // drop activities above the chart
        startActivity(intent);
    }
}
