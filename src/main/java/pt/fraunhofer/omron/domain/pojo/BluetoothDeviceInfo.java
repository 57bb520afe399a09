/*
 * Wraps a BluetoothDevice and copies its address and name into final fields when built, so the
 * getters return those captured values. Equality and hash code use only address and name, not the
 * device object, so wrappers of different device objects with matching address and name count as
 * one entry in a set or map.
 */
package pt.fraunhofer.omron.domain.pojo;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceInfo {
    private final BluetoothDevice device;
    private final String address;
    private final String name;

    /**
     * device must be non-null, since getAddress is called on it at once.
     */
    public BluetoothDeviceInfo(BluetoothDevice device) {
        this.device = device;
        this.address = device.getAddress();
        this.name = device.getName();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BluetoothDeviceInfo that = (BluetoothDeviceInfo) o;

        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }
    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, mapping null to 0, so equal wrappers
        // always share a hash.
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
