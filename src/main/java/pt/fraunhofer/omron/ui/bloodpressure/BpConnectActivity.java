/*
 * Blood-pressure version of the generic ConnectActivity. It supplies a BloodPressurePresenter
 * built from the Bluetooth manager and data store, the instruction image, text and title, and the
 * chart as the next screen. When the presenter delivers a reading, showResult sends it to
 * BpMeasureActivity for confirmation.
 */
package pt.fraunhofer.omron.ui.bloodpressure;

import android.content.Intent;

import pt.fraunhofer.omron.AppResources;
import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.domain.pojo.IBloodPressureMeasure;
import pt.fraunhofer.omron.ui.bloodpressure.presenter.BloodPressurePresenter;
import pt.fraunhofer.omron.ui.generic.ConnectActivity;
import pt.fraunhofer.omron.ui.generic.presenter.DeviceSearchBase;

/**
 * Activity responsible for connecting the Omron devices to the host device
 */
public class BpConnectActivity extends ConnectActivity<IBloodPressureMeasure> {

    @Override
    protected DeviceSearchBase<IBloodPressureMeasure> createPresenter() {
        // The data store, not the blood-pressure repository, backs the search presenter; saving
        // happens later in BpMeasureActivity.
        return new BloodPressurePresenter(this, OmronRegistry.getInstance().getBluetoothManager(), OmronRegistry.getInstance().getDataStore());

    }

    @Override
    protected int getInstructionImageRes() {
        return AppResources.DrawableRes.ic_omron_d;
    }

    @Override
    protected int getInstructionTextRes() {
        return AppResources.StringRes.bpm_connect;
    }

    @Override
    protected Intent createNextIntent() {
        return new Intent(this, BpChartActivity.class);
    }

    @Override
    protected int getTitleRes() {
        return AppResources.StringRes.omron_bp;
    }

    @Override
    public void showResult(IBloodPressureMeasure measure) {
        Intent intent = new Intent(this,BpMeasureActivity.class);
        // The key bpm must match the getSerializableExtra call in BpMeasureActivity, and the
        // reading travels as a Serializable extra.
        intent.putExtra("bpm",measure);
        startActivity(intent);
    }

}
