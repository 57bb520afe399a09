/*
 * Scale-specific hooks for the generic device search presenter. startScan asks the manager for a
 * scale scan, and the address store holds the scale's address: getSavedAddress reads it back, and
 * onConnected writes it once a device connects.
 */
package pt.fraunhofer.omron.ui.scale.presenter;

import pt.fraunhofer.omron.domain.DeviceAddressStore;
import pt.fraunhofer.omron.domain.OmronServiceManager;
import pt.fraunhofer.omron.domain.pojo.BluetoothDeviceInfo;
import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;
import pt.fraunhofer.omron.ui.generic.presenter.DeviceSearchBase;
import pt.fraunhofer.omron.ui.generic.contract.DeviceSearchView;

public class ScaleConnectPresenter extends DeviceSearchBase<IWeightMeasure> {


    public ScaleConnectPresenter(DeviceSearchView<IWeightMeasure> view, OmronServiceManager manager, DeviceAddressStore provider) {
        super(view, manager, provider);
    }

    @Override
    protected void startScan() {
        manager.scanScale();
    }

    @Override
    protected void onConnected(BluetoothDeviceInfo deviceInfo) {
        // Saving the address here lets getSavedAddress return this scale on later searches.
        provider.setScaleAddress(deviceInfo.getAddress());
    }

    @Override
    protected String getSavedAddress() {
        return provider.getScaleAddress();
    }
}
