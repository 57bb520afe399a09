package pt.fraunhofer.omron.domain;

import pt.fraunhofer.omron.domain.pojo.BluetoothDeviceInfo;

/**
 * Interface listener of BLE events utilized by Omron BLE devices. It allows receiving specific data about each device.
 */
public interface OmronEventListener<T> {

    void onServiceStarted();

    void onDeviceFound(BluetoothDeviceInfo deviceInfo);

    void onDeviceConnected(BluetoothDeviceInfo deviceInfo);

    void onDisconnected();

    void onBatteryLevel(int level);

    /**
     * Gets a decoded measure of type T. The data handler sends the repository's latest measure
     * after updating it in place.
     */
    void onMeasure(T measure);

}
