/*
 * Contract for storing, reading and clearing one Bpm address and one scale address.
 */
package pt.fraunhofer.omron.domain;

public interface DeviceAddressStore {
    void setBpmAddress(String address);

    String getBpmAddress();

    void clearBpmAddress();

    void setScaleAddress(String address);

    String getScaleAddress();

    void clearScaleAddress();
}
