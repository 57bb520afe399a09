/*
 * Static helpers that search lists of Pandlets, GATT characteristics, services and descriptors,
 * and that fill a Pandlet's sensor and actuator lists from its discovered GATT services.
 * Characteristic, service and descriptor lookups compare a 16-bit code against the top 32 bits of
 * each UUID and throw BleHelperException when nothing matches. The address, usage and count
 * helpers return false, null or a total instead. registerSensors walks the services the device's
 * connection reports, keeps only those whose code is in its accepted set, and hands each
 * characteristic first to createSensor and then to createActuator, adding whichever one returns
 * non-null.
 */
package pt.fraunhofer.pandlets.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import pt.fraunhofer.core.FileLogger;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleHelperException;
import pt.fraunhofer.pandlets.hardware.Actuator;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.drivers.SensorDriver;
import pt.fraunhofer.pandlets.hardware.exceptions.SensorDriverException;
import pt.fraunhofer.pandlets.service.BleConfig;

/**
 * Lookup class for different Pandlets elements (radio, sensors)
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PandletLookup {
    /**
     * Tag passed to FileLogger for every debug line written by createSensor and createActuator.
     */
    private static final String logTag = "d";
    /**
     * Linear scan that returns the first Pandlet whose GattConnection reports the same device as
     * the given BluetoothGatt. A null or empty list and a miss both throw, so callers never
     * receive null.
     */
    public static Pandlet findPandletByGatt(List<Pandlet> knownDevices, BluetoothGatt connection) throws BleHelperException {
        if (knownDevices == null || knownDevices.isEmpty())
            throw new BleHelperException("No pandlet with the passed GATT server.");

        for (Pandlet obj : knownDevices) {
            if (obj.getConnection().isSameDevice(connection)) return obj;
        }
        throw new BleHelperException("No pandlet with the passed GATT server.");
    }

    /**
     * Returns the first characteristic in list order whose UUID top 32 bits equal mUuid, so when
     * two characteristics share a code the earlier one wins.
     */
    public static BluetoothGattCharacteristic findCharacteristic(List<BluetoothGattCharacteristic> characteristics, int mUuid) throws BleHelperException {
        if (characteristics == null || characteristics.isEmpty())
            throw new BleHelperException("No characteristic with the passed 16 bit UUID.");

        for (BluetoothGattCharacteristic obj : characteristics) {
            UUID uuid = obj.getUuid();
            // getMostSignificantBits holds the first 64 bits of the UUID, and the shift plus int
            // cast keeps the first eight hex digits. A UUID starting 0000abcd yields 0xabcd
            // (43981), so a 16-bit code can only match UUIDs whose leading four hex digits are
            // zero.
            if ((int) (uuid.getMostSignificantBits() >> 32) == mUuid) return obj;
        }

        throw new BleHelperException("No characteristic with the passed 16 bit UUID.");
    }

    /**
     * Tries each service in list order and returns the first hit from findCharacteristic. The
     * search stops at the first service that has a characteristic with this code.
     */
    public static BluetoothGattCharacteristic findCharacteristicInServices(List<BluetoothGattService> services, int mUuid) throws BleHelperException {
        if (services == null || services.isEmpty())
            throw new BleHelperException("No service with the passed 16 bit UUID.");

        for (BluetoothGattService obj : services) {
            List<BluetoothGattCharacteristic> characteristics = obj.getCharacteristics();

            // A miss inside one service is expected, so the exception only moves the loop on. A
            // service whose characteristic list is null or empty throws here in the same way and
            // is skipped.
            try {
                return findCharacteristic(characteristics, mUuid);
            } catch (BleHelperException ble) {
                // no need to address this
            }
        }

        // Reached when no service held the code, including when every service had an empty
        // characteristic list.
        throw new BleHelperException("No services with the passed 16 bit UUID.");
    }

    /**
     * Uses the same top-32-bit UUID match as findCharacteristic, applied to descriptors, and
     * throws on a null or empty list or on a miss.
     */
    public static BluetoothGattDescriptor findDescriptor(List<BluetoothGattDescriptor> mNotifyDescriptors, int mUuid) throws BleHelperException {
        if (mNotifyDescriptors == null || mNotifyDescriptors.isEmpty())
            throw new BleHelperException("No descriptor with the passed 16 bit UUID.");

        for (BluetoothGattDescriptor obj : mNotifyDescriptors) {
            UUID uuid = obj.getUuid();
            if ((int) (uuid.getMostSignificantBits() >> 32) == mUuid) return obj;
        }

        throw new BleHelperException("No descriptor with the passed 16 bit UUID.");
    }

    /**
     * Returns the first Pandlet that has a sensor with this handle. A BleException from
     * getSensorByHandle means "not this device", and the next one is tried.
     */
    public static Pandlet findPandletWithSensor(List<Pandlet> knownDevices, int sensorHandle) throws BleHelperException {
        if (knownDevices == null || knownDevices.isEmpty())
            throw new BleHelperException("No sensor with the passed handle.");

        for (Pandlet obj : knownDevices) {
            try {
                // The returned sensor is discarded; only the absence of an exception selects this
                // device.
                obj.getSensorByHandle(sensorHandle);
                return obj;
            } catch (BleException ble) {
            }
        }

        throw new BleHelperException("No sensor with the passed handle.");
    }

    /**
     * Returns the first Pandlet whose actuator list contains an actuator with this index. It
     * relies on getActuatorByHandle throwing BleException on a miss, in the same way that
     * findPandletWithSensor does.
     */
    public static Pandlet findActuator(List<Pandlet> knownDevices, int index) throws BleHelperException {
        if (knownDevices == null || knownDevices.isEmpty())
            throw new BleHelperException("No actuator with the passed handle.");

        for (Pandlet obj : knownDevices) {
            try {
                obj.getActuatorByHandle(index);
                return obj;
            } catch (BleException ble) {
            }
        }

        throw new BleHelperException("No sensor with the passed handle.");
    }

    /**
     * True only when some other sensor (not the one with this handle) is enabled and maps through
     * SensorDriver.getServiceCode to requestedUuid. A null or empty map gives false.
     */
    public static boolean isSensorEnabled(Map<Sensor, Boolean> sensorMap, int handle, int requestedUuid) throws SensorDriverException {
        // If the sensor mSensors list is empty
        if (sensorMap == null || sensorMap.isEmpty()) return false;

        // Stays false unless a matching sensor with an enabled flag is found.
        boolean enabled = false;

        // For each already added sensor
        for (Map.Entry<Sensor, Boolean> entrySensor : sensorMap.entrySet()) {
            // skip the requested sensor
            if (entrySensor.getKey().getHandle() == handle) continue;

            // If is the same service that is requested,
            if (SensorDriver.getServiceCode(entrySensor.getKey().getType()) == requestedUuid) {
                // check if the service is enabled
                enabled = entrySensor.getValue();
                // The break matters because HashMap iteration order is arbitrary. Without it, a
                // later disabled sensor of the same service would overwrite a true already found:
                // with entries A(true) then B(false) for one service, the result would be false
                // instead of true.
                if (enabled) break;
            }

        }

        return enabled;
    }

    /**
     * Maps the UUID to a sensor type through SensorDriver, then returns the handle of the first
     * sensor of that type on the device. It throws BleException if the device has no sensor of
     * that type, or SensorDriverException if the mapping fails.
     */
    public static int getSensorHandle(Pandlet device, UUID uuid) throws BleException, SensorDriverException {
        return device.getSensorByType(SensorDriver.getSensorType(uuid)).getHandle();
    }

    /**
     * Compares each device address with String.equals, so the match is exact and case-sensitive,
     * and a null address argument never matches.
     */
    public static boolean containsAddress (List<Pandlet> deviceList, String address) {
        // If the list is null or empty, it contains nothing
        if (deviceList == null || deviceList.isEmpty()) return false;

        for (Pandlet device : deviceList) {
            if (device.getAddress().equals(address))
                return true;
        }
        return false;
    }

    /**
     * Performs the same search as containsAddress but returns the first matching Pandlet. When the
     * list is null or empty, or nothing matches, it returns null rather than throwing.
     */
    public static Pandlet findPandletByAddress (List<Pandlet> deviceList, String address) {
        // If the list is null or empty, it contains nothing
        if (deviceList == null || deviceList.isEmpty()) return null;

        for (Pandlet device : deviceList) {
            if (device.getAddress().equals(address))
                return device;
        }
        return null;
    }

    /**
     * Adds up countEnabledSensors across all devices; that count also adds one for each selected
     * Pandlet.
     */
    public static boolean hasEnoughEnabledSensors (List<Pandlet> deviceList) {
        // If the list is null or empty, it contains nothing
        if (deviceList == null || deviceList.isEmpty()) return false;

        int total = 0;
        for (Pandlet device : deviceList) {
            total += device.countEnabledSensors();
        }
        // Example: two devices reporting 2 and 1 give a total of 3, which returns true when
        // BleConfig.scanFilterLimit is 3 and false when it is 4.
        return total >= BleConfig.scanFilterLimit;
    }

    /**
     * Returns true at the first device whose isInUse is true, and stops there without checking the
     * rest.
     */
    public static boolean isAnyInUse(List<Pandlet> knownDevices) {
        if (knownDevices == null || knownDevices.isEmpty()) return false;

        for (Pandlet device : knownDevices) {
            if (device.isInUse()) return true;
        }
        return false;
    }

    /**
     * Maps a characteristic's 16-bit code to a new Sensor bound to deviceAddress, with a name and
     * a number fixed for that code, and logs each match. Unknown codes return null, which tells
     * registerSensors to try the code as an actuator instead.
     */
    private static Sensor createSensor(int charUuid, String deviceAddress) {
        Sensor tempSensor = null;
        switch (charUuid) {
            case 4129:
                // Integer.toHexString logs the code in hexadecimal without leading zeros.
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Accelerometer Sensor - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_Accelerometer", 1, deviceAddress);
                break;
            case 4133:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Magnetometer Sensor - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_Magnetometer", 2, deviceAddress);
                break;
            case 4131:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Gyroscope Sensor - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_Gyroscope", 4, deviceAddress);
                break;
            case 4135:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Wake on Motion - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_WOM", 23, deviceAddress);
                break;
            case 4137:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Fall Detector Sensor - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_Fall_Detector", 103, deviceAddress);
                break;
            case 39169:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Test Sensor - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_Test_Sensor", Integer.MAX_VALUE, deviceAddress);
                break;
            case 4385:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets PH Sensor - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_PH", 100, deviceAddress);
                break;
            case 4389:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Electroconductivity Sensor - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_Electroconductivity", 102, deviceAddress);
                break;
            case 4387:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Water Temperature Sensor - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_H20_Temperature", 106, deviceAddress);
                break;
            case 4641:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Button - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_BTN1", 200, deviceAddress);
                break;
            case 4403:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Temperature Sensor - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_Temperature", 13, deviceAddress);
                break;
            case 4407:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Humidity Sensor - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_Humidity", 12, deviceAddress);
                break;
            case 4405:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Pressure Sensor - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_Pressure", 6, deviceAddress);
                break;
            case 4409:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Analog PH Sensor - UUID " + Integer.toHexString(charUuid));
                tempSensor = new Sensor("FhP_Pandlets_Analog_PH", 101, deviceAddress);
                break;
        }
        return tempSensor;
    }

    /**
     * Only two codes produce an Actuator; every other code returns null, so registerSensors leaves
     * those characteristics out.
     */
    private static Actuator createActuator(int charUuid, String deviceAddress) {
        Actuator tempActuator = null;
        switch (charUuid) {
            case 4643:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Led 1 - UUID " + Integer.toHexString(charUuid));
                tempActuator = new Actuator("FhP_Pandlets_LED_1", 1, deviceAddress);
                break;
            case 4644:
                FileLogger.logDebug(logTag, deviceAddress + ": " + "Found an Pandlets Led 2 - UUID " + Integer.toHexString(charUuid));
                tempActuator = new Actuator("FhP_Pandlets_LED_2", 2, deviceAddress);
                break;
        }
        return tempActuator;
    }

    /**
     * Adds entries on top of what the device already holds and clears nothing first. Sensors go
     * into the device's map with the flag false, and actuators are appended to its list.
     */
    public static void registerSensors (Pandlet device) {
        for (BluetoothGattService service : device.getConnection().getServices()) {
            // Extracts the service code with the same top-32-bit method as the lookups; services
            // whose code matches none of the four cases fall through the switch untouched.
            int sUuid = (int)(service.getUuid().getMostSignificantBits() >> 32);
            switch (sUuid) {
                case 4128:
                case 4384:
                case 4640:
                case 39168:
                    for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                        // Every characteristic of an accepted service is checked, whichever of the
                        // four services it sits in.
                        int cUuid = (int)(c.getUuid().getMostSignificantBits() >> 32);
                        Sensor tempSensor = createSensor(cUuid, device.getAddress());
                        if (tempSensor != null) {
                            device.addSensor(tempSensor);
                            // The continue keeps a code that built a Sensor from also being tried
                            // as an actuator.
                            continue;
                        }

                        Actuator tempActuator = createActuator(cUuid, device.getAddress());
                        if (tempActuator != null) {
                            device.addActuator(tempActuator);
                        }
                    }
                    break;
            }
        }
    }
}
