package pt.fraunhofer.pandlets.hardware;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

import pt.fraunhofer.core.FileLogger;
import pt.fraunhofer.pandlets.bluetooth.BleConnectionHelper;
import pt.fraunhofer.pandlets.bluetooth.GattConnection;
import pt.fraunhofer.pandlets.bluetooth.PandletLookup;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleHelperException;
import pt.fraunhofer.pandlets.hardware.drivers.ActuatorDriver;
import pt.fraunhofer.pandlets.hardware.drivers.SensorDriver;
import pt.fraunhofer.pandlets.hardware.sensor.motion.TimestampSyncSensor;
import pt.fraunhofer.pandlets.hardware.exceptions.SensorDriverException;
import pt.fraunhofer.pandlets.hardware.listeners.event.SensorReading;

/**
 * Android device wrapper.
 * Each device has sensors, modelled by a HashMap, actuators, and has a
 * connection instance
 */
public class Pandlet {

    private final static String logTag = "a";

    private final Context context;

    private final BluetoothDevice device;

    private final BluetoothGattCallback gattCallback;

    /**
     * Created with the object and final, so every call works on this same connection.
     */
    private final GattConnection connection = new GattConnection();

    /**
     * Wall-clock milliseconds at construction.
     */
    private final long creationTime;

    /**
     * Has one permit and is fair, so waiting threads acquire it in arrival order.
     */
    private final Semaphore semaphore = new Semaphore(1, true);

    /**
     * Holds at most five readings; see checkBatteryEvent.
     */
    private LinkedList<SensorReading> batteryEvents;

    private boolean inUse;
    private boolean selected;

    /**
     * Maps each sensor to its enabled flag; addSensor starts the flag at false.
     */
    private final HashMap<Sensor, Boolean> sensors;

    private final List<Actuator> actuators;

    public Pandlet(Context context, BluetoothDevice device, BluetoothGattCallback gattCallback) {
        this.inUse = false;
        this.selected = false;
        this.sensors = new HashMap<>();
        this.actuators = new ArrayList<>();
        this.batteryEvents = new LinkedList<>();
        this.context = context;
        this.device = device;
        this.gattCallback = gattCallback;
        this.creationTime = System.currentTimeMillis();
    }

    public Semaphore getSemaphore() {
        return semaphore;
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    public Long getCreationTime() {
        return creationTime;
    }

    /**
     * Two Pandlets are equal when they wrap equal BluetoothDevice objects; all other fields are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        if (this == o) return true;

        Pandlet tmp = (Pandlet)o;

        return this.device != null ? this.device.equals(tmp.device) : tmp.device == null;
    }

    @Override
    public int hashCode() {
        return device != null ? device.hashCode() : 0;
    }

    /**
     * Decides whether the sensor with this handle may be enabled. Wake on Motion (type 23) and any
     * other sensor in the 4128 group exclude each other. An unknown handle throws BleException.
     */
    private boolean checkMotionService(int uuid) throws BleException, SensorDriverException {
        Sensor sensor = getSensorByHandle(uuid);

        // Check if the Wake on Motion service is being requested
        if (sensor.getType() == 23) {
            // If so, check if the requested sensor is not enabled
            return !PandletLookup.isSensorEnabled(sensors, uuid, 4128);
        }

        // If the requested service is on the same group that the WoM, both cannot be enabled
        if (SensorDriver.getServiceCode(sensor.getType()) == 4128) {
            boolean mWomState = false;
            boolean sensorState;
            // getSensorByType throws when the device has no WoM sensor; otherwise this reads the
            // WoM enabled flag.
            try {
                // Checks if the sensor is enable
                mWomState = sensors.get(getSensorByType(23));
            } catch (BleException ble) {
                FileLogger.logDebug(logTag, "motionServiceCheck(): This device doesn't have a Wake on Motion sensor.");
                // this device may not have this sensor
                return true;
            } finally {
                sensorState = !mWomState;
            }
            return sensorState;
        }
        return true;
    }

    /**
     * Uses the same characteristic as readStatus, and throws BleHelperException when no service
     * holds it.
     */
    public void setNotifications(boolean enable) throws BleException, BleHelperException {
        BluetoothGattCharacteristic tmp = PandletLookup.findCharacteristicInServices(connection.getServices(), 2337);
        if (enable) BleConnectionHelper.enableNotifications(this, tmp);
        else BleConnectionHelper.disableNotifications(this, tmp);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean val) {
        this.selected = val;
    }

    /**
     * Keeps a window of the last five readings. Once the window is full, the mean gap is checked
     * before the new reading goes in. Timestamps 0, 1000, 2000, 3000 and 4000 give a mean of 1000,
     * which is below 2000, so the incoming reading is marked pending. The oldest reading is then
     * dropped, so the size stays at five.
     */
    public void checkBatteryEvent(SensorReading tmpReading) {
        if (batteryEvents.size() == 5) {
            long totalDiff = 0;
            for (int i = 0; i < 4; i++) {
                // The gaps telescope, so totalDiff equals the last timestamp minus the first.
                totalDiff += batteryEvents.get(i+1).timestamp - batteryEvents.get(i).timestamp;
            }
            // Integer division truncates: a total of 7999 gives a mean of 1999.
            long mean = totalDiff / 4;
            if (mean < 2000) {
                FileLogger.logWarning(logTag, getAddress() + ": checkBatteryEvent(): Suspicious battery behaviour. Time difference = " + mean);
                tmpReading.pending = true;
            }
            batteryEvents.pollFirst();
        }
        batteryEvents.offerLast(tmpReading);
    }

    public boolean isConnected() {
        return connection.isBonding();
    }

    public void setInUse(boolean val) {
        this.inUse = val;
    }

    /**
     * Counts as in use when flagged in use, selected or bonded, or when any sensor is enabled.
     */
    public boolean isInUse() {
        boolean isInUse = inUse || selected || connection.isBonded();
        if (!isInUse) {
            for (HashMap.Entry<Sensor, Boolean> sensor : sensors.entrySet()) {
                if(sensor.getValue()) return true;
            }
        }

        return isInUse;
    }

    public boolean connect(boolean autoConnect) {
        return connection.connect(this.device, this.context, autoConnect, this.gattCallback);
    }

    public void disconnect() {
        connection.close();
    }

    public GattConnection getConnection() {
        return connection;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * The order of steps matters. The in-use state is read first. In link-loss mode the method
     * returns early, keeping the settings on the sensor object. An unused but busy device has all
     * notification states pushed and is then disconnected. Otherwise the device reconnects if
     * needed, writes the encoded command and then sets notifications. Driver and lookup failures
     * come out as BleException with the original message.
     */
    public void configureSensor(Sensor ss) throws BleException {
        boolean enabled = isInUse();
        // In link loss mode nothing is sent
        if (this.getConnection().isNegotiating()) {
            FileLogger.logDebug(logTag, this.getAddress() + ": In Link Loss Mode, saving the configurations for " + ss.getName() + ". They will be passed if the connection is recovered");
            return;
        }
        FileLogger.logDebug(logTag, this.getAddress() + ": Sending configurations for sensor " + ss.getName());

        try {
            // Disables if the device is bonded, unused and set to disable
            if (!enabled && connection.isBusy()) {
                FileLogger.logDebug(logTag, getAddress() + ": Pandlet not being used, disconecting");
                // Notifications are sent for every sensor while the link is still up, before
                // disconnecting.
                configureAllSensors();
                BleConnectionHelper.disconnect(this);
                return;
            }

            // Connects if the device is unbonded.
            if (!connection.isBusy()) BleConnectionHelper.reconnect(this);

            // Writes the configurations to the sensor
            byte[] configuration = ss.getDriver().encodeCommand(ss.getRate(), sensors.get(ss));
            int tmpSensor = SensorDriver.getConfigCode(ss.getType());
            BluetoothGattCharacteristic tmp = PandletLookup.findCharacteristicInServices(connection.getServices(), tmpSensor);
            BleConnectionHelper.writeCharacteristic(this, configuration, tmp);

            // Notifications follow the same enabled flag that was encoded in the command.
            setSensorNotifications(ss.getHandle(), sensors.get(ss));
        } catch (SensorDriverException | BleHelperException ble) {
            throw new BleException(ble.getMessage());
        }
    }

    /**
     * Throws BleException if the handle is unknown or if no service holds the sensor's
     * characteristic.
     */
    private void setSensorNotifications(int uuid, boolean enable) throws BleException {
        FileLogger.logDebug(logTag, getAddress() + ": Configuring notifications for sensor " + this.getSensorByHandle(uuid).getName());
        try {
            int sUUID = SensorDriver.getDataCode(this.getSensorByHandle(uuid).getType());
            BluetoothGattCharacteristic charac = PandletLookup.findCharacteristicInServices(connection.getServices(), sUUID);
            if (enable) BleConnectionHelper.enableNotifications(this, charac);
            else BleConnectionHelper.disableNotifications(this, charac);
        } catch (BleHelperException | SensorDriverException ble) {
            throw new BleException("Failed to find service or characteristic.");
        }
    }

    /**
     * Sends each sensor's current enabled flag as its notification state; the first failure stops
     * the loop.
     */
    private void configureAllSensors () throws BleException {
        FileLogger.logDebug(logTag, getAddress() + ": Configuring notifications for all sensors");
        for (HashMap.Entry<Sensor, Boolean> entry : sensors.entrySet()) {
            setSensorNotifications(entry.getKey().getHandle(), entry.getValue());
        }
    }

    /**
     * Writes only when the connection is both busy and bonded. Otherwise it logs and returns false
     * without touching the device.
     */
    public boolean triggerActuator (Actuator actuator) throws BleException {
        if (!connection.isBusy() || !connection.isBonded()) {
            FileLogger.logError(logTag, "updateActuator(): " + this.getAddress() + ": Can't trigger the actuator because" +
                    "the pandlet is not connected!");
            return false;
        }

        try {
            byte[] configs = actuator.getDriver().encodeParameters(actuator.getValues());
            int sUUID = ActuatorDriver.getActuatorCode(actuator.getType());
            BluetoothGattCharacteristic tmp = PandletLookup.findCharacteristicInServices(connection.getServices(), sUUID);
            BleConnectionHelper.writeCharacteristic(this, configs, tmp);
            return true;
        } catch (SensorDriverException | BleHelperException ssd) {
            throw new BleException(ssd.getMessage());
        }

    }

    public void readRssi() throws BleException {
        BleConnectionHelper.readRssi(this);
    }

    /**
     * Aux method to read the sensor status
     */
    public void readStatus() throws BleException, BleHelperException {
        BleConnectionHelper.readCharacteristic(this,
                PandletLookup.findCharacteristicInServices(connection.getServices(), 2337));
    }

    /**
     * Aux method to read the sensor info
     */
    public void readInfo() throws BleException, BleHelperException {
        BleConnectionHelper.readCharacteristic(this,
                PandletLookup.findCharacteristicInServices(connection.getServices(), 2339));
    }

    /**
     * Aux method to read the sensor configuration
     */
    public void readConfig() throws BleException, BleHelperException {
        BleConnectionHelper.readCharacteristic(this,
                PandletLookup.findCharacteristicInServices(connection.getServices(), 2342));
    }

    /**
     * Writes the single byte 'M' and then blocks the calling thread for 100 ms. If the
     * characteristic is missing, it logs and returns without writing.
     */
    public void triggerUnbound() throws BleException {
        BluetoothGattCharacteristic charac;

        try {
            charac = PandletLookup.findCharacteristicInServices(connection.getServices(), 2352);
        } catch (BleHelperException bhe) {
            FileLogger.logError(logTag, "triggerUnbound(): " + bhe.getMessage());
            return;
        }

        byte[] buzzerActiveCommand = new byte[]{'M'};
        BleConnectionHelper.writeCharacteristic(this, buzzerActiveCommand, charac);
        SystemClock.sleep(100);
    }

    /*
    ====================================
            SENSOR METHODS
    ====================================
     */


    public void addSensor(Sensor sensor) {
        // New sensors start disabled.
        sensors.put(sensor, false);
    }

    public boolean hasSensors() {
        return sensors.size() > 0;
    }

    public List<Sensor> getSensorList() {
        // Returns a copy in HashMap iteration order, so changing it does not affect this device.
        return new ArrayList<>(this.sensors.keySet());
    }

    /**
     * Returns the sensor with the given handle, if this device has such sensor
     *
     * @param lookUpHandle handle (encoded as the characteristic 16 bit UUID)
     * @return sensor with the passed handle or exception
     */
    public Sensor getSensorByHandle(int lookUpHandle) throws BleException {

        // Linear scan; if two sensors shared a handle, which one is returned is not defined.
        for (HashMap.Entry<Sensor, Boolean> entry : sensors.entrySet()) {
            if (entry.getKey().getHandle() == lookUpHandle) return entry.getKey();
        }
        throw new BleException("No such sensor with handle " + lookUpHandle);
    }

    /**
     * Returns the first sensor of this type in HashMap iteration order and throws when there is
     * none.
     */
    public Sensor getSensorByType(int lookUpType) throws BleException {

        for (HashMap.Entry<Sensor, Boolean> entry : sensors.entrySet()) {
            if (entry.getKey().getType() == lookUpType) return entry.getKey();
        }
        throw new BleException("No sensor with type " + lookUpType);
    }

    /**
     * Enable the sensor with the given handle, in case no other sensor has negative effects with it
     *
     * @param handle handle (encoded as the characteristic 16 bit UUID)
     * @return True in case the sensor was enabled
     */
    public boolean enableSensor(int handle) throws BleException {
        // Only marks the flag; nothing is sent to the device here. Returns false on a WoM conflict
        // or when the sensor is already enabled; an unknown handle throws.
        boolean enabled;
        try {
            enabled = checkMotionService(handle);
        } catch (SensorDriverException ssd) {
            throw new BleException(ssd.getMessage());
        }

        if (!enabled) {
            return false;
        } else {
            for (HashMap.Entry<Sensor, Boolean> entry : sensors.entrySet()) {
                if (entry.getKey().getHandle() == handle) {
                    // Mark as enabled
                    if (!entry.getValue()) {
                        entry.setValue(true);
                        FileLogger.logInfo(logTag, getAddress() + ": Sensor " + this.getSensorByHandle(handle).getName() + " enabled");
                        return true;
                    } else {
                        FileLogger.logInfo(logTag, getAddress() + ": Sensor " + this.getSensorByHandle(handle).getName() + " already enabled");
                    }
                }
            }
        }
        return false;
    }

    /**
     * Disables the sensor with the given handle, and sends the new configuration
     *
     * @param handle handle of the sensor
     * @throws BleException
     */
    public void disableSensor(int handle) throws BleException {
        // An unknown handle returns without any action.
        for (HashMap.Entry<Sensor, Boolean> entry : sensors.entrySet()) {
            if (entry.getKey().getHandle() == handle) {
                // Mark as disabled
                if (entry.getValue()) {
                    entry.setValue(false);
                    // The rate is reset to the slowest value before configureSensor encodes it, so
                    // the command carries both that rate and the disabled flag. Any later
                    // setSensorRate period is smaller, so it applies.
                    entry.getKey().setRate(Float.MAX_VALUE);
                    configureSensor(entry.getKey());
                    FileLogger.logInfo(logTag, getAddress() + ": Sensor " + this.getSensorByHandle(handle).getName() + " disabled");
                } else {
                    FileLogger.logWarning(logTag, getAddress() + ": Sensor " + this.getSensorByHandle(handle).getName() + " already disabled");
                }
                return;
            }
        }
    }

    /**
     * Changes the configured rate (in microsecond sampling, to allow the Bluetooth negotiated rates)
     * for the Pandlet sensor with the given "handle", to update its sampling period.
     *
     * @param handle Handle (or type) of the requested sensor
     * @param period Sampling period of the sensor in microseconds
     * @throws BleException The rate wasn't updated
     */
    public void setSensorRate(int handle, int period) throws BleException {
        // Get the sensor based on the handle
        Sensor sensor = getSensorByHandle(handle);
        // For the movement sensors only, as they belong to the same service
        if (sensor.getType() == 1
                || sensor.getType() == 4
                || sensor.getType() == 2) {
            // For types 1, 2 and 4 the driver must be a TimestampSyncSensor, or this cast throws
            // ClassCastException.
            TimestampSyncSensor timestampSyncSensor = (TimestampSyncSensor) sensor.getDriver();
            timestampSyncSensor.resetTimestamps();
        }
        float newRate = period;

        // Only a shorter sampling period than the current one is applied
        if (newRate < sensor.getRate()) {
            sensor.setRate(newRate);
            configureSensor(sensor);
            // A period of 0 skips the Hz formula, which would give Infinity.
            if (period == 0) {
                FileLogger.logInfo(logTag, getAddress() + ": Sensor " + this.getSensorByHandle(handle).getName() + " updated to maximum rate");
            } else {
                // For example, a period of 20000 µs is logged as 50.0 Hz.
                FileLogger.logInfo(logTag, getAddress() + ": Sensor " + this.getSensorByHandle(handle).getName()
                        + " updated rate to " + Float.toString(1000000.0f / newRate) + " Hz");
            }
        } else {
            // If the new rate is lower, don't change it
            FileLogger.logWarning(logTag, getAddress() + ": Sensor " + this.getSensorByHandle(handle).getName() + " tried to lower rate while being used. Ignoring.");
        }
    }

    /**
     * Sets the sensor update rate to its slowest rate
     * @param handle Sensor to be updated
     * @throws BleException The given sensor was not found
     */
    public void setSensorMaxRate(int handle) throws BleException {
        // Float.MAX_VALUE is the slowest rate, so any later setSensorRate call applies. Only the
        // stored value changes; nothing is sent.
        this.getSensorByHandle(handle).setRate(Float.MAX_VALUE);
    }

    /**
     * Counts the enabled sensors, plus one if the Pandlet is selected
     */
    public int countEnabledSensors() {
        int total = 0;
        for (HashMap.Entry<Sensor, Boolean> entry : sensors.entrySet()) {
            if (entry.getValue()) total++;
        }
        if (selected) total++;
        return total;
    }

    /**
     * Sets the flag without sending anything and without the WoM check done in enableSensor. An
     * unknown handle throws.
     */
    public void setSensorEnabled(int uuid, boolean enable) throws BleException {
        for (HashMap.Entry<Sensor, Boolean> entry : sensors.entrySet()) {
            if (entry.getKey().getHandle() == uuid) {
                entry.setValue(enable);
                return;
            }
        }
        throw new BleException("No such sensor.");
    }

    public void addActuator(Actuator actuator) {
        actuators.add(actuator);
    }

    public boolean hasActuators() {
        return actuators.size() > 0;
    }

    public List<Actuator> getActuators() {
        // Returns the live list, not a copy.
        return actuators;
    }

    /**
     * Looks up by the actuator's index, not by its characteristic ID.
     */
    public Actuator getActuatorByHandle(int lookUpHandle) throws BleException {

        for (Actuator actuator : actuators) {
            if (actuator.getIndex() == lookUpHandle) return actuator;
        }
        throw new BleException("No such actuator with handle " + lookUpHandle);
    }

    public boolean triggerActuatorByHandle(int handle) throws BleException{
        Actuator actuator = getActuatorByHandle(handle);
        return triggerActuator(actuator);
    }

    /**
     * Only checks that the connection is busy and then stores the values. Nothing is written to
     * the device here; triggerActuator does that.
     */
    public boolean updateActuator(int handle, List<Integer> configs) throws BleException {

        if (!connection.isBusy()) {
            FileLogger.logError(logTag, "updateActuator(): " + this.getAddress() + ": Can't update the actuator because" +
                        "the pandlet is not connected!");
            return false;
        }

        Actuator actuator = getActuatorByHandle(handle);

        if (actuator.applyValues(configs)) {
            FileLogger.logDebug(logTag, getAddress() + ": Actuator " + actuator.getName() + " updated");
            return true;
        }
        FileLogger.logError(logTag, "updateActuator(): " + this.getAddress() + ": Can't update the actuator because" +
                "the configurations are invalid!");
        return false;
    }

    /**
     * Sets every actuator's values to zeros, one per Actuator.typeOf entry. Failures are printed
     * and the loop carries on; when not connected, updateActuator returns false and changes
     * nothing.
     */
    public void resetActuators() {
        for (Actuator actuator : actuators) {
            List<Integer> configs = new ArrayList<>();
            for (int i = 0; i < Actuator.typeOf(actuator); i++) {
                configs.add(0);
            }
            try {
                updateActuator(actuator.getIndex(), configs);
            } catch (BleException e) {
                e.printStackTrace();
            }
        }
    }
}
