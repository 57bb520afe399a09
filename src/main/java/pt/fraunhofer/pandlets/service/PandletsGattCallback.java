/*
 * Receives Android GATT callbacks for Pandlet devices, finds the matching Pandlet in the service's
 * shared list by its GATT object, and turns each callback into connection-flag updates and system,
 * battery or sensor-data events sent through PandletsService. Callbacks for the device in an
 * active DFU session are ignored. An unexpected disconnect of an in-use Pandlet starts a link-loss
 * thread kept in linkLossThreads. Interrupting that thread, as a reconnect does, makes it
 * rediscover services and reconfigure sensors; letting its timeout expire makes it clean the
 * Pandlet from the service. The last characteristic read and RSSI read are kept for the two
 * getters.
 */
package pt.fraunhofer.pandlets.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import pt.fraunhofer.core.FileLogger;
import pt.fraunhofer.core.SampleBuffer;
import pt.fraunhofer.core.ServiceHandles;
import pt.fraunhofer.pandlets.bluetooth.BleConnectionHelper;
import pt.fraunhofer.pandlets.bluetooth.PandletLookup;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleHelperException;
import pt.fraunhofer.pandlets.hardware.BleSensorManager;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.drivers.SensorDriver;
import pt.fraunhofer.pandlets.hardware.drivers.UuidServiceDriver;
import pt.fraunhofer.pandlets.hardware.parser.BatteryDataParser;
import pt.fraunhofer.pandlets.hardware.sensor.motion.TimestampSyncSensor;
import pt.fraunhofer.pandlets.hardware.listeners.event.EventCode;
import pt.fraunhofer.pandlets.hardware.listeners.event.Session;
import pt.fraunhofer.pandlets.hardware.exceptions.SensorDriverException;

/**
 * One callback object serves every Pandlet GATT connection of the service, so all per-device state
 * lives in the Pandlet objects and in linkLossThreads, and only lastReadValue and remoteRssi are
 * shared across devices.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PandletsGattCallback extends BluetoothGattCallback {

    private final static String TAG = "d";

    /**
     * Same list object as service.pandlets, not a copy, so Pandlets the service adds or removes
     * are seen by every lookup here.
     */
    private final List<Pandlet> pandlets;

    private final PandletsService service;

    /**
     * Keyed by GATT object; a concurrent map because the link-loss thread removes its own entry in
     * its finally block while callback threads iterate and remove entries.
     */
    private final Map<BluetoothGatt, Thread> linkLossThreads = new ConcurrentHashMap<>();
    /**
     * Sensor-type keyed map shared with service.sensorQueues; recoverLink reconfigures only
     * sensors whose type has an entry here.
     */
    private final Map<Integer, CopyOnWriteArrayList<BleSensorManager.SensorQueue>> listeners;
    /**
     * Value of the last successful characteristic read, set to null after a failed read;
     * getLastReadValue returns a copy of it.
     */
    private byte[] lastReadValue = null;
    /**
     * Integer.MAX_VALUE marks that no valid RSSI is held, both before any read and after a failed
     * one.
     */
    private int remoteRssi = Integer.MAX_VALUE;

    /**
     * Takes references to the service's pandlets list and sensorQueues map, so both must already
     * be set on the service when this is constructed.
     */
    public PandletsGattCallback(PandletsService service) {
        this.service = service;
        this.pandlets = service.pandlets;
        this.listeners = service.sensorQueues;
    }

    /**
     * Acts only on connected and disconnected states; any other newState value passes through with
     * no effect.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // The same DFU guard opens every callback: traffic from the device being updated must not
        // fire events, change flags or start reconnection.
        if (service.dfuSession != null && gatt.getDevice().getAddress().equals(service.dfuSession.getAddress())) {
            FileLogger.logInfo(TAG, "onConnectionStateChange() - " + gatt.getDevice().getAddress() + ": DFU activity found. Ignoring");
            return;
        }

        try {
            Pandlet pandlet = PandletLookup.findPandletByGatt(pandlets, gatt);

            // A connection already marked ready, the state every failure path in this class sets
            // with markReady, ignores further state changes.
            if (pandlet.getConnection().isReady()) {
                FileLogger.logInfo(TAG, "onConnectionStateChange() - " + gatt.getDevice().getAddress()
                        + ": Ignoring onConnectionStateChange because device is in error");
                return;
            }

            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The disconnected event is sent for every handled disconnect, before deciding
                // whether it was a failed connect or a lost link.
                service.sendSystemEvent(new Session(EventCode.disconnected, pandlet, pandlet.getSensorList(),
                        pandlet.getActuators(), System.currentTimeMillis()));

                // Check if the disconnect is because of a failed connection
                if (pandlet.getConnection().isConnecting()) {
                    // A disconnect while still connecting is reported as connectionFailed as well;
                    // in this branch the GATT object is not closed here.
                    service.sendSystemEvent(new Session(EventCode.connectionFailed, pandlet, pandlet.getSensorList(),
                            pandlet.getActuators(), System.currentTimeMillis()));
                    pandlet.getConnection().markReady();
                } else {

                    // We should only consider a disconnection bad in case a disconnection is not pending.
                    if (service.bluetoothStack.getAdapter().isEnabled() && pandlet.isInUse() && !pandlet.isConnected() && !pandlet.getConnection().isDisconnecting() && !pandlet.getConnection().isNegotiating() && !pandlet.getConnection().isRefreshing() && !pandlet.getConnection().isBonding()) {

                        // All seven conditions must hold, so a disconnect with the adapter off, or
                        // of a Pandlet nobody uses, skips reconnection and is only closed below.
                        FileLogger.logWarning(TAG, "onConnectionStateChange() - " + pandlet.getAddress()
                        + ": Bad disconnection. Launching reconnection thread.");
                        service.sendSystemEvent(new Session(EventCode.linkLoss, pandlet, pandlet.getSensorList(),
                                pandlet.getActuators(), System.currentTimeMillis()));
                        startLinkLossThread(gatt);

                        // Set after the thread starts to mark a recovery in progress; cleared
                        // below when the link returns or at the end of recoverLink.
                        pandlet.getConnection().setNegotiating(true);
                    }

                    pandlet.resetActuators();
                    pandlet.getConnection().setConnecting(false);
                    FileLogger.logDebug(TAG, "onConnectionStateChange() - " + pandlet.getAddress() + ": Disconnected.");
                    // Closed on every disconnect not caught by the connecting branch, including
                    // link loss; the link-loss thread keeps this object only as its map key and
                    // for Pandlet lookup.
                    gatt.close();
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    pandlet.getConnection().setConnected(true);

                    // Stopping the thread is done here because this is when the connection is established successfully.
                    for (Iterator<Map.Entry<BluetoothGatt, Thread>> it = linkLossThreads.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<BluetoothGatt, Thread> thread = it.next();
                        // Matched by device rather than by map key, so an entry is found even when
                        // the reconnect arrives on a different BluetoothGatt object for the same
                        // device.
                        if (thread.getKey().getDevice().equals(gatt.getDevice())) {
                            // The interrupt wakes the thread from its timeout sleep, sending it
                            // down the recovery path instead of the cleaning one.
                            thread.getValue().interrupt();
                            it.remove();
                            pandlet.getConnection().setNegotiating(false);
                            if (!pandlet.isInUse()) {
                                FileLogger.logWarning(TAG, "onConnectionStateChange() - " + pandlet.getAddress()
                                        + ": The connection has been recovered but noone is listening. Disconnecting.");
                                // No connected event is sent in this case; the method returns
                                // right after asking for the disconnect.
                                pandlet.getConnection().disconnect();
                                return;
                            }
                        }
                    }
                    FileLogger.logDebug(TAG, "onConnectionStateChange() - " + pandlet.getAddress() + ": Connected.");
                    service.sendSystemEvent(new Session(EventCode.connected, pandlet, pandlet.getSensorList(),
                            pandlet.getActuators(), System.currentTimeMillis()));
                } else {
                    // Connected with a non-success status is treated as a failed connection and
                    // ends in markReady.
                    FileLogger.logError(TAG, "onConnectionStateChange() - " + gatt.getDevice().getAddress()
                            + ": Received " + status);
                    service.sendSystemEvent(new Session(EventCode.connectionFailed, pandlet, pandlet.getSensorList(),
                            pandlet.getActuators(), System.currentTimeMillis()));
                    pandlet.getConnection().markReady();
                }
            }
        } catch (BleHelperException e) {
            // A lookup failure means no Pandlet owns this GATT object, so a new connection is
            // dropped and a finished one is released.
            FileLogger.logWarning(TAG, "onConnectionStateChange() - State = " + newState + " - " + gatt.getDevice().getAddress()
                    + ": " + e.getMessage());
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.disconnect();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                FileLogger.logInfo(TAG, "onConnectionStateChange() - Closed GATT object.");
            }
        }
    }

    /**
     * On success the sensors are registered before the discovered event is built, so the event
     * carries the sensor list. Registration runs once, only when the Pandlet has no sensors and is
     * not bonding. Unless bonded or bonding, a disconnect is requested, yet the Pandlet is still
     * marked discovered and the event sent.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (service.dfuSession != null && gatt.getDevice().getAddress().equals(service.dfuSession.getAddress())) {
            FileLogger.logInfo(TAG, "onServicesDiscovered() - " + gatt.getDevice().getAddress() + ": DFU activity found. Ignoring");
            return;
        }

        FileLogger.logDebug(TAG, "onServicesDiscovered() - " + gatt.getDevice().getAddress() + ": Discovered");
        try {
            Pandlet pandlet = PandletLookup.findPandletByGatt(pandlets, gatt);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (!pandlet.hasSensors() && !pandlet.getConnection().isBonding()) {
                    PandletLookup.registerSensors(pandlet);
                }

                if (!pandlet.getConnection().isBonded() && !pandlet.getConnection().isBonding()) {
                    pandlet.getConnection().disconnect();
                }

                pandlet.getConnection().setDiscovered(true);

                service.sendSystemEvent(new Session(EventCode.discovered, pandlet, pandlet.getSensorList(),
                        pandlet.getActuators(), System.currentTimeMillis()));
            } else {
                FileLogger.logError(TAG, "onServicesDiscovered() - " + gatt.getDevice().getAddress()
                        + ": Received " + status);
                service.sendSystemEvent(new Session(EventCode.discoveryFailed, pandlet, pandlet.getSensorList(),
                        pandlet.getActuators(), System.currentTimeMillis()));
               // A failed discovery sends discoveryFailed and ends in markReady, which makes later
               // connection-state changes be ignored.
               pandlet.getConnection().markReady();
            }
        } catch (BleHelperException e) {
            FileLogger.logError(TAG, "onServicesDiscovered() - " + gatt.getDevice().getAddress() + ":" + e.getMessage());
            gatt.disconnect();
        }
    }

    /**
     * Dispatch order: a battery service UUID becomes a battery event before any sensor lookup, so
     * it needs no sensor handle. Otherwise the handle is resolved, calibration UUIDs go to the
     * calibration listener, other non-sensor UUIDs are dropped, and sensor values are parsed. Any
     * lookup or driver exception disconnects the GATT.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (service.dfuSession != null && gatt.getDevice().getAddress().equals(service.dfuSession.getAddress())) {
            FileLogger.logVerbose(TAG, "onCharacteristicChanged() - " + gatt.getDevice().getAddress() + ": DFU activity found. Ignoring");
            return;
        }

        Sensor sensor;
        int handle;

        try {
            Pandlet pandlet = PandletLookup.findPandletByGatt(pandlets, gatt);

            if (UuidServiceDriver.isServiceUuid(characteristic.getUuid())) {
                FileLogger.logInfo(TAG, "onCharacteristicChanged() - " + gatt.getDevice().getAddress()
                        + ": Received Battery Notification");
                service.sendBatteryEvent(BatteryDataParser.createReading(pandlet, characteristic.getValue()));
                return;
            }
            handle = PandletLookup.getSensorHandle(pandlet, characteristic.getUuid());
            sensor = pandlet.getSensorByHandle(handle);

            if (SensorDriver.isCalibrationUuid(characteristic.getUuid())) {
                FileLogger.logVerbose(TAG, "onCharacteristicChanged() - " + gatt.getDevice().getAddress()
                        + ": Received Calibration Notification for sensor " + sensor.getName());

                // Calibration listeners are keyed by sensor handle, and only the first byte of the
                // value is passed on.
                ServiceHandles calibHandles = service.calibrationListeners.get(handle);
                byte[] calibValue = characteristic.getValue();
                if (calibValue == null || calibValue.length < 1) {
                    FileLogger.logWarning(TAG, "onCharacteristicChanged() - " + gatt.getDevice().getAddress()
                            + ": Received empty Calibration Notification for sensor " + sensor.getName());
                } else if (calibHandles != null) {
                    // Masking with 0xFF gives the unsigned byte, so a byte of -1 is passed as 255
                    // and the range is 0 to 255.
                    calibHandles.service.onResponse(calibValue[0] & 0xFF);
                } else {
                    FileLogger.logWarning(TAG, "onCharacteristicChanged() - " + gatt.getDevice().getAddress()
                            + ": Received Calibration Notification for sensor " + sensor.getName()
                            + " but no listener is registered.");
                }
                return;
            } else if (!SensorDriver.isSensorUuid(characteristic.getUuid())) {
                // Not a sensor value notification
                return;
            }

            FileLogger.logVerbose(TAG, "onCharacteristicChanged() - " + gatt.getDevice().getAddress()
                    + ": Received Value Notification for sensor " + sensor.getName());

            // Sensor types 1, 4 and 2 pack one or two 10-byte samples per notification, and their
            // drivers must implement TimestampSyncSensor for the casts below.
            if (sensor.getType() == 1 || sensor.getType() == 4
                    || sensor.getType() == 2) {

                // Split the payload into smaller chunks
                byte[] data = characteristic.getValue();

                // Under 10 bytes nothing is sent. From 10 to 19 bytes one sample is sent from
                // bytes 0 to 9, and from 20 bytes up two are sent; for example a 15-byte value
                // yields one sample and bytes 10 to 14 are ignored.
                if (data == null || data.length < 10) {
                    FileLogger.logWarning(TAG, "onCharacteristicChanged() - " + gatt.getDevice().getAddress()
                            + ": Received incomplete Value Notification for sensor " + sensor.getName());
                    return;
                }

                // The same 10-byte buffer is refilled for the second sample, and for each chunk
                // syncTimestamps runs before parseData.
                byte chunk[] = new byte[10];

                System.arraycopy(data, 0, chunk, 0, 10);
                ((TimestampSyncSensor) sensor.getDriver()).syncTimestamps(pandlet, chunk);
                SampleBuffer sampleBuffer = sensor.getDriver().parseData(sensor, chunk);
                service.sendSensorData(handle, sampleBuffer.values, sampleBuffer.timestamp, sampleBuffer.index);

                if (data.length >= 20) {
                    System.arraycopy(data, 10, chunk, 0, 10);
                    ((TimestampSyncSensor) sensor.getDriver()).syncTimestamps(pandlet, chunk);
                    sampleBuffer = sensor.getDriver().parseData(sensor, chunk);
                    service.sendSensorData(handle, sampleBuffer.values, sampleBuffer.timestamp, sampleBuffer.index);
                }
                return;
            }

            // Any other sensor type hands its whole value, of any length, to the driver as one
            // sample.
            SampleBuffer sampleBuffer = sensor.getDriver().parseData(sensor, characteristic.getValue());
            service.sendSensorData(handle, sampleBuffer.values, sampleBuffer.timestamp, sampleBuffer.index);
        } catch (BleException | BleHelperException | SensorDriverException e) {
            FileLogger.logError(TAG, "onCharacteristicChanged() - " + gatt.getDevice().getAddress() + ":" + e.getMessage());
            gatt.disconnect();
        }
    }

    /**
     * A successful write clears the disconnecting flag; a failed one sends writeFailed and ends in
     * markReady.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (service.dfuSession != null && gatt.getDevice().getAddress().equals(service.dfuSession.getAddress())) {
            FileLogger.logInfo(TAG, "onCharacteristicWrite() - " + gatt.getDevice().getAddress() + ": DFU activity " +
                    "found. Ignoring");
            return;
        }

        try {
            Pandlet pandlet = PandletLookup.findPandletByGatt(pandlets, gatt);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                FileLogger.logDebug(TAG, "onCharacteristicWrite() - " + gatt.getDevice().getAddress()
                        + ": Written Characteristic UUID " + characteristic.getUuid().toString());
                pandlet.getConnection().setDisconnecting(false);
            } else {
                FileLogger.logError(TAG, "onCharacteristicWrite() - " + gatt.getDevice().getAddress()
                        + ": Received " + status);
                service.sendSystemEvent(new Session(EventCode.writeFailed, pandlet, pandlet.getSensorList(),
                        pandlet.getActuators(), System.currentTimeMillis()));
                pandlet.getConnection().markReady();
            }
        } catch (BleHelperException e) {
            FileLogger.logError(TAG, "onCharacteristicWrite() - " + gatt.getDevice().getAddress() + ":" + e.getMessage());
            gatt.disconnect();
        }
    }

    /**
     * A successful read stores the value for getLastReadValue. A failed read sends readFailed,
     * clears the stored value and ends in markReady.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (service.dfuSession != null && gatt.getDevice().getAddress().equals(service.dfuSession.getAddress())) {
            FileLogger.logInfo(TAG, "onCharacteristicRead() - " + gatt.getDevice().getAddress() + ": DFU activity " +
                    "found. Ignoring");
            return;
        }

        try {
            Pandlet pandlet = PandletLookup.findPandletByGatt(pandlets, gatt);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                FileLogger.logDebug(TAG, "onCharacteristicRead() - " + gatt.getDevice().getAddress()
                        + ": Read Characteristic UUID " + characteristic.getUuid().toString());
                // Stores the array returned by the characteristic; getLastReadValue copies it on
                // each call.
                lastReadValue = characteristic.getValue();
                pandlet.getConnection().setConnected(false);
            } else {
                FileLogger.logError(TAG, "onCharacteristicRead() - " + gatt.getDevice().getAddress()
                        + ": Received " + status);
                service.sendSystemEvent(new Session(EventCode.readFailed, pandlet, pandlet.getSensorList(),
                        pandlet.getActuators(), System.currentTimeMillis()));
                lastReadValue = null;
                pandlet.getConnection().markReady();
            }
        } catch (BleHelperException e) {
            FileLogger.logError(TAG, "onCharacteristicRead() - " + gatt.getDevice().getAddress() + ":" + e.getMessage());
            gatt.disconnect();
        }
    }

    /**
     * Uses the same flags and the same writeFailed event as onCharacteristicWrite, so the event
     * code does not show whether a descriptor or a characteristic write failed.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (service.dfuSession != null && gatt.getDevice().getAddress().equals(service.dfuSession.getAddress())) {
            FileLogger.logInfo(TAG, "onDescriptorWrite() - " + gatt.getDevice().getAddress() + ": DFU activity " +
                    "found. Ignoring");
            return;
        }

        try {
            Pandlet pandlet = PandletLookup.findPandletByGatt(pandlets, gatt);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                FileLogger.logDebug(TAG, "onDescriptorWrite() - " + gatt.getDevice().getAddress()
                        + ": Written Descriptor UUID " + descriptor.getUuid().toString());
                pandlet.getConnection().setDisconnecting(false);
            } else {
                FileLogger.logError(TAG, "onDescriptorWrite() - " + gatt.getDevice().getAddress()
                        + ": Received " + status);
                service.sendSystemEvent(new Session(EventCode.writeFailed, pandlet, pandlet.getSensorList(),
                        pandlet.getActuators(), System.currentTimeMillis()));
                pandlet.getConnection().markReady();
            }
        } catch (BleHelperException e) {
            FileLogger.logError(TAG, "onDescriptorWrite() - " + gatt.getDevice().getAddress() + ":" + e.getMessage());
            gatt.disconnect();
        }
    }

    /**
     * A successful read stores rssi for getRemoteRssi. A failed one sends readRssiFailed, resets
     * the stored value and ends in markReady.
     */
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (service.dfuSession != null && gatt.getDevice().getAddress().equals(service.dfuSession.getAddress())) {
            FileLogger.logInfo(TAG, "onReadRemoteRssi() - " + gatt.getDevice().getAddress() + ": DFU activity " +
                    "found. Ignoring");
            return;
        }

        try {
            Pandlet pandlet = PandletLookup.findPandletByGatt(pandlets, gatt);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                FileLogger.logDebug(TAG, "onReadRemoteRssi() - " + gatt.getDevice().getAddress() + ": Read RSSI "
                        + rssi + " dB's");
                remoteRssi = rssi;
                pandlet.getConnection().setConnected(false);
            } else {
                FileLogger.logError(TAG, "onReadRemoteRssi() - " + gatt.getDevice().getAddress() + ": Received "
                        + status);
                service.sendSystemEvent(new Session(EventCode.readRssiFailed, pandlet, pandlet.getSensorList(),
                        pandlet.getActuators(), System.currentTimeMillis()));
                // Reset so getRemoteRssi returns the no-value marker rather than the previous
                // device's or read's RSSI.
                remoteRssi = Integer.MAX_VALUE;
                pandlet.getConnection().markReady();
            }
        } catch (BleHelperException e) {
            FileLogger.logError(TAG, "onReadRemoteRssi() - " + gatt.getDevice().getAddress() + ":" + e.getMessage());
            gatt.disconnect();
        }
    }

    /**
     * Runs on the link-loss thread after it is interrupted. It asks for service discovery, waits
     * one second, reconfigures sensors that have listeners, re-enables notifications for a
     * selected Pandlet, clears negotiating and sends linkRecovered. Any listed exception,
     * including an interrupt during the wait or a concurrent change to the sensor list, cleans the
     * Pandlet from the service instead.
     */
    private void recoverLink(final Pandlet pandlet) {
        try {
            // Discover services again
            BleConnectionHelper.discoverServices(pandlet);

            // A one-second pause between the discovery request and sensor configuration; an
            // interrupt during it goes to the catch and cleans the Pandlet.
            Thread.sleep(1000);

            for (Sensor sensor : pandlet.getSensorList()) {
                // Only a non-null entry counts, so a sensor type with a registered queue list,
                // even an empty one, is reconfigured.
                if (listeners.get(sensor.getSensorType()) != null) {
                    pandlet.configureSensor(sensor);
                }
            }

            if (pandlet.isSelected()) {
                pandlet.setNotifications(true);
            }

            pandlet.getConnection().setNegotiating(false);
            service.sendSystemEvent(new Session(EventCode.linkRecovered, pandlet, pandlet.getSensorList(),
                    pandlet.getActuators(), System.currentTimeMillis()));
            FileLogger.logInfo(TAG, "Link Loss Thread: Link Recovered");
        } catch (BleException | BleHelperException | InterruptedException | ConcurrentModificationException e) {
            FileLogger.logWarning(TAG, "Link Loss Thread: onBadDisconnectionFix - " + e.getMessage());
            service.cleanBleSensor(pandlet);
            FileLogger.logInfo(TAG, "Link Loss Thread: Cleaned " + pandlet.getAddress());
        }
    }

    /**
     * The thread sleeps for BleConfig.readTimeoutMs. If the wait ends uninterrupted, the Pandlet
     * is looked up again and cleaned from the service; if it is interrupted, recovery runs when
     * the Pandlet is still found. A failed lookup on either path means the Pandlet is already
     * gone, and is only logged.
     */
    private void startLinkLossThread(final BluetoothGatt gatt) {
        Thread reconnectTask = new Thread() {
            @Override
            public void run() {
                FileLogger.logInfo(TAG, "Link Loss Thread: Started for Pandlet with address " + gatt.getDevice().getAddress());
                try {
                    sleep(BleConfig.readTimeoutMs);
                    FileLogger.logInfo(TAG, "Link Loss Thread: Reconnection timeout passed. Cleaning " + gatt.getDevice().getAddress());
                    Pandlet pandlet = PandletLookup.findPandletByGatt(pandlets, gatt);

                    service.cleanBleSensor(pandlet);

                    FileLogger.logInfo(TAG, "Link Loss Thread: Cleaned " + gatt.getDevice().getAddress());
                } catch (InterruptedException e) {
                    Pandlet pandlet;
                    try {
                        pandlet = PandletLookup.findPandletByGatt(pandlets, gatt);
                    } catch (BleHelperException e1) {
                        FileLogger.logInfo(TAG, "Link Loss Thread: " + e1.getMessage() + " It was cleaned.");
                        return;
                    }
                    recoverLink(pandlet);
                } catch (BleHelperException e) {
                    FileLogger.logInfo(TAG, "Link Loss Thread: Device " + gatt.getDevice().getAddress() + " not recognized. Already cleaned");
                } finally {
                    // Every path ends by removing this thread's own entry, so a finished thread
                    // never stays in the map.
                    linkLossThreads.remove(gatt);
                }
            }
        };

        // Stored before start so the entry exists before the thread's finally block can remove it;
        // in the other order a fast thread could remove first and leave a stale entry.
        linkLossThreads.put(gatt, reconnectTask);
        reconnectTask.start();
    }

    /**
     * Each interrupted thread takes the recovery path rather than the cleaning one, running
     * recoverLink if its Pandlet is still found.
     */
    public void cancelAllLinkLossThreads() {
        for (Iterator<Map.Entry<BluetoothGatt, Thread>> it = linkLossThreads.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<BluetoothGatt, Thread> thread = it.next();
            thread.getValue().interrupt();
        }

        // Cleared after the loop so no entry stays even if a thread has not yet reached its
        // finally block.
        linkLossThreads.clear();
    }

    /**
     * Interrupts and removes only the first entry whose device address equals Address, then
     * returns; the interrupt sends that thread down the recovery path.
     */
    public void cancelLinkLossThread(String Address) {
        for (Iterator<Map.Entry<BluetoothGatt, Thread>> it = linkLossThreads.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<BluetoothGatt, Thread> thread = it.next();
            if (thread.getKey().getDevice().getAddress().equals(Address)) {
                thread.getValue().interrupt();
                it.remove();
                return;
            }
        }
    }

    /**
     * Returns a fresh copy so callers cannot change the stored array. It needs a successful read
     * first, because a null stored value makes value.length throw NullPointerException.
     */
    public byte[] getLastReadValue() {
        byte[] value = lastReadValue;
        byte[] result = new byte[value.length];
        System.arraycopy(value, 0, result, 0, value.length);
        return result;
    }

    /**
     * Integer.MAX_VALUE means no RSSI has been read yet or the last read failed.
     */
    public int getRemoteRssi() {
        return remoteRssi;
    }
}
