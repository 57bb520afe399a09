/*
 * Scale version of the generic connect screen. It supplies a scan presenter built on the shared
 * Bluetooth manager and data store, plus the scale's instruction image, instruction text and title
 * resources. A measurement passed to showResult opens WeightMeasureActivity, and createNextIntent
 * gives an intent for the weight chart.
 */
package pt.fraunhofer.omron.ui.scale;

import android.content.Intent;

import pt.fraunhofer.omron.AppResources;
import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;
import pt.fraunhofer.omron.ui.generic.ConnectActivity;
import pt.fraunhofer.omron.ui.generic.presenter.DeviceSearchBase;
import pt.fraunhofer.omron.ui.scale.presenter.ScaleConnectPresenter;

public class ScaleConnectActivity extends ConnectActivity<IWeightMeasure> {

    @Override
    protected DeviceSearchBase<IWeightMeasure> createPresenter() {
        return new ScaleConnectPresenter(this,
                OmronRegistry.getInstance().getBluetoothManager(),
                OmronRegistry.getInstance().getDataStore()
        );
    }

    @Override
    protected int getInstructionImageRes() {
        return AppResources.DrawableRes.ic_omron_f;
    }

    @Override
    protected int getInstructionTextRes() {
        return AppResources.StringRes.scale_instruction_f;
    }


    @Override
    protected int getTitleRes() {
        return AppResources.StringRes.omron_scale;
    }

    @Override
    public void showResult(IWeightMeasure weightMeasure) {
        Intent intent = new Intent(this, WeightMeasureActivity.class);

        // The key "weight" must match the one WeightMeasureActivity reads with
        // getSerializableExtra.
        intent.putExtra("weight", weightMeasure);
        startActivity(intent);
    }

    @Override
    protected Intent createNextIntent() {
        // A fresh intent is built on each call, pointing at the chart of saved weights.
        return new Intent(this, WeightChartActivity.class);
    }

}
