package pt.fraunhofer.omron.domain;

import android.bluetooth.BluetoothDevice;

/**
 * Interface listener of BLE events utilized by Omron BLE devices. It allows receiving specific data about each device.
 */
public interface BleEventListener {

    void onDeviceFound(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onDisconnected();

    /**
     * The data callbacks get the raw bytes. OmronBleDataHandler checks their length and decodes
     * them, and treats null as too short.
     */
    void onWeightDataReceived(byte[] data);

    void onBatteryDataReceived(byte[] data);

    void onCtsDataReceived(byte[] data);

    void onBloodPressureDataReceived(byte[] data);

    void onBpfDataReceived(byte[] data);

    void onWsfDataReceived(byte[] data);
}
