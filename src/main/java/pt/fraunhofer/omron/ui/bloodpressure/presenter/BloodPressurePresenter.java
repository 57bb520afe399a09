package pt.fraunhofer.omron.ui.bloodpressure.presenter;

import pt.fraunhofer.omron.domain.DeviceAddressStore;
import pt.fraunhofer.omron.domain.OmronServiceManager;
import pt.fraunhofer.omron.domain.pojo.BluetoothDeviceInfo;
import pt.fraunhofer.omron.domain.pojo.IBloodPressureMeasure;
import pt.fraunhofer.omron.ui.generic.presenter.DeviceSearchBase;
import pt.fraunhofer.omron.ui.generic.contract.DeviceSearchView;

/**
 * A presenter which can return the address of a blood pressure monitor
 */
public class BloodPressurePresenter extends DeviceSearchBase<IBloodPressureMeasure> {

    public BloodPressurePresenter(DeviceSearchView<IBloodPressureMeasure> view, OmronServiceManager manager, DeviceAddressStore addressProvider) {
        super(view, manager, addressProvider);
    }

    @Override
    protected void startScan() {

        manager.scanBpm();
    }

    @Override
    protected void onConnected(BluetoothDeviceInfo device) {

        // The connected monitor's address is kept, so getSavedAddress finds it on later searches.
        provider.setBpmAddress(device.getAddress());
    }

    @Override
    protected String getSavedAddress() {
        // The saved address is read from the blood pressure monitor entry of the address store.
        return provider.getBpmAddress();
    }
}
