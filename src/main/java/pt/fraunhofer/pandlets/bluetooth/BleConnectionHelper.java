/*
 * Serializes Bluetooth Low Energy GATT operations on a Pandlet and turns each asynchronous request
 * into a blocking call. Each operation takes a lock: one global semaphore before Lollipop, or the
 * device's own semaphore from Lollipop on. It then checks the connection state, issues one request
 * through the device's GattConnection, and polls that connection's flags every 10 ms. Polling
 * stops when the flags change, when a BleConfig timeout passes, or when isReady reports true.
 * Success releases the lock, and each failure after locking goes through abort, which logs,
 * releases and throws BleException.
 */
package pt.fraunhofer.pandlets.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

import pt.fraunhofer.core.FileLogger;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleHelperException;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.service.BleConfig;

/**
 * API level 18 (JELLY_BEAN_MR2) is where Android's BLE central GATT API appeared; every method is
 * static, and besides the global semaphore the class keeps no state, relying on the Pandlet and
 * its GattConnection for connection state.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleConnectionHelper {

    private static final String LOG_TAG = "c";
    // Global mutex for all operations before Lollipop; later versions use one per device
    private static final Semaphore operationPermits = new Semaphore(1, true);

    // Locks the global operation queue before Lollipop, the device's own queue otherwise
    private static void acquireLock(Pandlet pandlet, String logError, String exceptionError)
            throws BleException {
        try {
            // The SDK test must match the one in releaseLock exactly, so that a permit is always
            // returned to the same semaphore it was taken from.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The global semaphore is fair and has one permit, so blocked callers are served
                // in arrival order; it is not reentrant, so a thread that already holds it and
                // calls another operation here blocks itself.
                operationPermits.acquire();
            } else {
                pandlet.getSemaphore().acquire();
            }
        } catch (InterruptedException e) {
            FileLogger.logError(LOG_TAG, logError);
            throw new BleException(exceptionError);
        }
    }

    // Unlocks the operation queue taken by acquireLock
    private static void releaseLock(Pandlet pandlet){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            operationPermits.release();
        } else {
            pandlet.getSemaphore().release();
        }
    }

    // Opens a GATT client connection to this device
    public static void connect(Pandlet pandlet, boolean autoConnect) throws BleException {
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Connecting");

        // The lock stays held through the whole wait below, so no other operation on this device
        // (or on any device before Lollipop) is issued while the connection attempt is pending.
        acquireLock(pandlet, pandlet.getAddress() + ": Connect Failed", "Connect Failed");
        GattConnection conn = pandlet.getConnection();

        // isBusy true is treated as an existing connection; this early return releases the lock
        // itself because abort is not used on this path.
        if (conn.isBusy()) {
            releaseLock(pandlet);
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Already connected, returning...");
            return;
        }

        // autoConnect is passed straight to the Pandlet; a false result means the request did not
        // start, and abort releases the lock and throws.
        if (!pandlet.connect(autoConnect))
            abort(pandlet, pandlet.getAddress() + ": Connect Failed", "Connect Failed");

        long startTime = System.currentTimeMillis();
        // Polls every 10 ms while isConnecting holds; a timeout or isReady turning true aborts,
        // and since abort throws the loop never continues after it. A 3000 ms timeout would allow
        // about 300 polls.
        while (conn.isConnecting()) {
            if (System.currentTimeMillis() - startTime > BleConfig.discoveryTimeoutMs
                    || conn.isReady())
                abort(pandlet, pandlet.getAddress() + ": Connection Timeout or Error Found",
                        "Connection Timeout or Error Found");
            SystemClock.sleep(10);
        }

        // Leaving the loop only means the attempt ended; isBusy decides whether it ended in a
        // connection or in termination.
        if (conn.isBusy()) {
            releaseLock(pandlet);
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Connected");
        } else
            abort(pandlet, pandlet.getAddress() + ": Connection Failed because connection was terminated!",
                    "Connection Failed because connection was terminated!");
    }

    // Bonds or unbonds the device and waits until the bond state has changed
    public static void setBonded(Pandlet pandlet, boolean bond) throws BleException {
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + (bond ? ": Bounding" : ": Unbounding"));

        // The exception message is built without the address and starts with ": ", e.g. ":
        // Bounding Failed".
        acquireLock(pandlet, pandlet.getAddress() + (bond ? ": Bounding" : ": Unbounding") + " Failed",
                (bond ? ": Bounding" : ": Unbounding") + " Failed");
        GattConnection conn = pandlet.getConnection();

        // Asking for the state the connection already reports (bond true while isBonded is true,
        // or false while false) does nothing.
        if (bond == conn.isBonded()) {
            releaseLock(pandlet);
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + (bond ? ":  Already bounded"
                    : ":  Already unbounded") + ", returning...");
            return;
        }

        // The bond step tells the connection which transition is under way: 2 for unbonding and 1
        // for bonding, reset to 0 after a successful run. Bonding also clears the discovered flag,
        // so the discovery wait below waits for a new result instead of a stale one.
        if (!bond)
            conn.setBondStep(2);
        else {
            conn.setBondStep(1);
            conn.setDiscovered(false);
        }

        conn.bond(bond);

        long startTime = System.currentTimeMillis();
        // Waits for isBonded to match the request; on timeout or isReady a pending bond is
        // cancelled before aborting, while an unbond attempt is simply aborted.
        while (bond != conn.isBonded()) {
            if (System.currentTimeMillis() - startTime > BleConfig.discoveryTimeoutMs
                    || conn.isReady()) {
                if (bond)
                    conn.cancelBond();

                abort(pandlet, pandlet.getAddress() + ": Bonding Timeout or Error Found",
                        "Bonding Timeout or Error Found");
            }
            SystemClock.sleep(10);
        }

        if (bond) {
            // Calls the connection directly instead of the discoverServices helper, because this
            // thread already holds the lock and the helper would try to take it again.
            conn.discoverServices();

            startTime = System.currentTimeMillis();
            // Discovery is bounded by linkLossTimeoutMs rather than discoveryTimeoutMs, and it
            // also aborts as soon as the connection stops being busy.
            while (!conn.isDiscovered()) {
                if (System.currentTimeMillis() - startTime > BleConfig.linkLossTimeoutMs
                        || (!conn.isBusy() || conn.isReady()))
                    abort(pandlet, pandlet.getAddress() + ": Discovery Timeout or Error Found",
                            "Discovery Timeout or Error Found");
                SystemClock.sleep(10);
            }
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Discovered after bounding");

        } else {
            // After unbonding, success is reported only once the connection is no longer busy,
            // meaning the link has dropped.
            startTime = System.currentTimeMillis();
            while (conn.isBusy()) {
                if (System.currentTimeMillis() - startTime > BleConfig.discoveryTimeoutMs
                        || conn.isReady())
                    abort(pandlet, pandlet.getAddress() + ": Disconnection Timeout or Error Found",
                            "Disconnection Timeout or Error Found");
                SystemClock.sleep(10);
            }
        }

        conn.setBondStep(0);
        releaseLock(pandlet);
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + (bond ? ": Bounded" : ": Unbounded"));
    }

    // This removes the device from BLE bond
    public static boolean removeBond(String address, BluetoothAdapter adapter) {

        // Only devices in the adapter's bonded set are searched; an empty set or an unknown
        // address falls through to the warning and false. String.equals makes the address match
        // case-sensitive.
        for (BluetoothDevice device : adapter.getBondedDevices())
            if (device.getAddress().equals(address)) {
                FileLogger.logInfo(LOG_TAG, address + ": Found bound, removing it.");
                try {
                    // removeBond is looked up by reflection as a no-argument method on the
                    // device's runtime class. Any failure, such as a missing method, an access
                    // error or an exception from the call, is logged and ends the search with
                    // false. True is returned once invoke returns, whatever value it gave.
                    Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                    m.invoke(device, (Object[]) null);
                    return true;
                } catch (Exception e) {
                    FileLogger.logError(LOG_TAG, e.getMessage());
                    break;
                }
            }

        FileLogger.logWarning(LOG_TAG, address + ": Failed to unbound using only the address.");
        return false;
    }

    // Returns the device's bond status from BLE
    public static boolean isBonded(String address, BluetoothAdapter adpter){

        // Uses the same case-sensitive address scan as removeBond; the answer comes only from the
        // adapter's bonded set, not from the Pandlet or its connection.
        for (BluetoothDevice device : adpter.getBondedDevices())
            if (device.getAddress().equals(address))
                return true;
        return false;
    }

    // Tries to re-connect a device
    public static void reconnect(Pandlet pandlet) throws BleException {
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Reconnecting");

        acquireLock(pandlet, pandlet.getAddress() + ": Reconnect Failed", "Reconnect Failed");
        GattConnection conn = pandlet.getConnection();

        if (conn.isBusy()) {
            releaseLock(pandlet);
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Already connected, returning...");
            return;
        }

        // Unlike connect, the request goes through the connection's reconnect rather than
        // Pandlet.connect, and no autoConnect choice is made here.
        if (!conn.reconnect())
            abort(pandlet, pandlet.getAddress() + ": Reconnect Failed", "Reconnect Failed.");

        long startTime = System.currentTimeMillis();
        while (conn.isConnecting()) {
            if (System.currentTimeMillis() - startTime > BleConfig.discoveryTimeoutMs
                    || conn.isReady())
                abort(pandlet, pandlet.getAddress() + ": Reconnection Timeout or Error Found",
                        "Reconnection Timeout or Error Found");
            SystemClock.sleep(10);
        }

        // The lock is released before calling discoverServices because that method acquires it
        // again; before Lollipop, keeping the single global permit would block this thread
        // forever. The refreshing flag is cleared only after discovery returns, since
        // discoverServices reads it to decide whether to wait for a disconnect.
        if (conn.isBusy()) {
            releaseLock(pandlet);
            discoverServices(pandlet);
            pandlet.getConnection().setRefreshing(false);
        } else
            abort(pandlet, pandlet.getAddress() + ": Reconnection Failed because connection was lost!",
                    "Reconnection Failed because connection was lost!");
        // Reached only on success; a failure inside discoverServices throws from there, and that
        // call has already released its own lock.
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Reconnected");
    }

    // Disconnects an established connection of a device
    public static void disconnect(Pandlet pandlet) throws BleException {
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Disconnecting");

        acquireLock(pandlet, pandlet.getAddress() + ": Disconnection Failed", "Disconnection Failed");
        GattConnection conn = pandlet.getConnection();

        // Disconnecting a connection that is not busy returns without sending any request.
        if (!conn.isBusy()) {
            releaseLock(pandlet);
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Already disconnected, returning...");
            return;
        }

        conn.disconnect();

        long startTime = System.currentTimeMillis();
        // Success means isBusy turned false within discoveryTimeoutMs; isReady turning true during
        // the wait is treated as an error.
        while (conn.isBusy()) {
            if (System.currentTimeMillis() - startTime > BleConfig.discoveryTimeoutMs
                    || conn.isReady())
                abort(pandlet, pandlet.getAddress() + ": Disconnection Timeout or Error Found",
                        "Disconnection Timeout or Error Found");
            SystemClock.sleep(10);
        }
        releaseLock(pandlet);
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Disconnected");
    }

    // Initiates a remote service discovery
    public static void discoverServices(Pandlet pandlet) throws BleException {
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Discovering");

        acquireLock(pandlet, pandlet.getAddress() + ": Discovery Failed", "Discovery Failed");
        GattConnection conn = pandlet.getConnection();

        // Discovery needs a live connection; when there is none it returns quietly instead of
        // failing.
        if (!conn.isBusy()) {
            releaseLock(pandlet);
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Disconnected, returning...");
            return;
        }

        if (!conn.discoverServices())
            abort(pandlet, pandlet.getAddress() + ": Discovery Failed", "Discovery Failed");

        long startTime = System.currentTimeMillis();
        // The wait ends when isDiscovered turns true; it aborts after linkLossTimeoutMs, when the
        // connection drops, or when isReady turns true.
        while (!conn.isDiscovered()) {
            if (System.currentTimeMillis() - startTime > BleConfig.linkLossTimeoutMs
                    || (!conn.isBusy() || conn.isReady()))
                abort(pandlet, pandlet.getAddress() + ": Discovery Timeout or Error Found",
                        "Discovery Timeout or Error Found");
            SystemClock.sleep(10);
        }

        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Discovered");

        // When bonded or refreshing, the connection is kept and the lock is released at once.
        if(conn.isBonded() || conn.isRefreshing())
            releaseLock(pandlet);
        else {
            // Unbonded and not refreshing: wait for the device to drop the connection
            startTime = System.currentTimeMillis();
            while (conn.isBusy()) {
                if (System.currentTimeMillis() - startTime > BleConfig.discoveryTimeoutMs
                        || conn.isReady())
                    abort(pandlet, pandlet.getAddress() + ": Disconnection Timeout or Error Found",
                            "Disconnection Timeout or Error Found");
                SystemClock.sleep(10);
            }
            releaseLock(pandlet);
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Disconnected");
        }
    }

    // Reads a given characteristic
    public static void readCharacteristic(Pandlet pandlet, BluetoothGattCharacteristic charac)
            throws BleException {
        // The log prints the top 32 bits of the UUID in hex. For
        // 00002a19-0000-1000-8000-00805f9b34fb, getMostSignificantBits is 0x00002a1900001000;
        // shifting right by 32 leaves 0x2a19, printed as "2a19".
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Reading Characteristic UUID: "
                + Integer.toHexString((int) (charac.getUuid().getMostSignificantBits() >> 32)));

        acquireLock(pandlet, pandlet.getAddress() + ": Characteristic Read Failed",
                "Characteristic Read Failed.");
        GattConnection conn = pandlet.getConnection();

        if (!conn.isBusy()) {
            releaseLock(pandlet);
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Disconnected, returning...");
            return;
        }

        // The connected flag serves as the pending-read marker: it is set before the request and
        // the loop below waits for it to turn false. A request that is not accepted clears the
        // flag at once, so it is not left set.
        conn.setConnected(true);

        if (!conn.readCharacteristic(charac)) {
            conn.setConnected(false);
            abort(pandlet, pandlet.getAddress() + ": Characteristic Read Failed",
                    "Characteristic Read Failed.");
        }

        long startTime = System.currentTimeMillis();
        // The read timeout is batteryIntervalMs. On timeout or isReady the flag is cleared before
        // abort, so the next operation does not see a stale pending read.
        while (conn.isConnected()) {
            if (System.currentTimeMillis() - startTime > BleConfig.batteryIntervalMs
                    || conn.isReady()) {
                conn.setConnected(false);
                abort(pandlet, pandlet.getAddress() + ": Characteristic Read Timeout or Error Found",
                        "Characteristic Read Timeout or Error Found");
            }
            SystemClock.sleep(10);
        }

        // The flag can also turn false because the link dropped, so the connection is checked
        // again before the read counts as done.
        if (!conn.isBusy())
            abort(pandlet, pandlet.getAddress() + ": Characteristic Read Failed because connection was lost!",
                    "Characteristic Read Failed because connection was lost!");

        releaseLock(pandlet);
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Read Characteristic UUID: "
                + Integer.toHexString((int) (charac.getUuid().getMostSignificantBits() >> 32)));
    }

    // Writes a given characteristic
    public static void writeCharacteristic(Pandlet pandlet, byte[] data,
                                           BluetoothGattCharacteristic charac)
            throws BleException {
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Writting Characteristic UUID: "
                + Integer.toHexString((int) (charac.getUuid().getMostSignificantBits() >> 32)));

        acquireLock(pandlet, pandlet.getAddress() + ": Characteristic Write Failed",
                "Characteristic Write Failed.");

        // The value is stored on the characteristic before the connection check, so a false result
        // from setValue aborts even when the device is disconnected.
        if (!charac.setValue(data))
            abort(pandlet, pandlet.getAddress() + ": Characteristic Write Failed", "Characteristic Write Failed.");

        GattConnection conn = pandlet.getConnection();

        if (!conn.isBusy()) {
            releaseLock(pandlet);
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Disconnected, returning...");
            return;
        }

        // The disconnecting flag marks the pending write, the same way readCharacteristic uses the
        // connected flag; the wait ends when the flag turns false and times out after
        // rssiIntervalMs.
        conn.setDisconnecting(true);

        if (!conn.writeCharacteristic(charac)) {
            conn.setDisconnecting(false);
            abort(pandlet, pandlet.getAddress() + ": Characteristic Write Failed", "Characteristic Write Failed.");
        }

        long startTime = System.currentTimeMillis();
        while (conn.isDisconnecting()) {
            if (System.currentTimeMillis() - startTime > BleConfig.rssiIntervalMs
                    || conn.isReady()) {
                conn.setDisconnecting(false);
                abort(pandlet, pandlet.getAddress() + ": Characteristic Write Timeout or Error Found",
                        "Characteristic Write Timeout or Error Found");
            }
            SystemClock.sleep(10);
        }

        // As with reads, a cleared flag counts as success only if the connection is still live.
        if (!conn.isBusy())
            abort(pandlet, pandlet.getAddress() + ": Characteristic Write Failed because connection was lost!",
                    "Characteristic Write Failed because connection was lost!");

        releaseLock(pandlet);
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Written Characteristic UUID: "
                + Integer.toHexString((int) (charac.getUuid().getMostSignificantBits() >> 32)));
    }

    // Enables the given characteristic notifications every time they have been changed in remote
    // device
    public static void enableNotifications(Pandlet pandlet, BluetoothGattCharacteristic charac)
            throws BleException {
        // Both public entry points share one implementation and differ only in the enable flag.
        configureNotifications(pandlet, true, charac);
    }

    // Disables the given characteristic notifications
    public static void disableNotifications(Pandlet pandlet, BluetoothGattCharacteristic charac)
            throws BleException {
        configureNotifications(pandlet, false, charac);
    }

    // Takes care of enabling/disabling the notifications
    private static void configureNotifications(Pandlet pandlet, boolean enable,
                                               BluetoothGattCharacteristic charac)
            throws BleException {
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Configuring Notifications for Characteristic UUID: "
                + Integer.toHexString((int) (charac.getUuid().getMostSignificantBits() >> 32)));

        acquireLock(pandlet, pandlet.getAddress() + ": Descriptor Write Failed",
                "Descriptor Write Failed.");

        try {
            GattConnection conn = pandlet.getConnection();
            // The local notification setting is changed first; the remote side changes only after
            // the descriptor write below completes.
            conn.setNotification(charac, enable);
            // 0x2902: Client Characteristic Configuration descriptor
            BluetoothGattDescriptor desc = PandletLookup.findDescriptor(charac.getDescriptors(),
                    0x2902);


            // Chooses the standard enable or disable value for the configuration descriptor and
            // stores it locally; a false result aborts with the lock released.
            if (!desc.setValue(enable? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                abort(pandlet, pandlet.getAddress() + ": Descriptor Write Failed", "Descriptor Write Failed.");
            }

            // On this disconnected path the method returns after the local notification setting
            // has already been changed.
            if (!conn.isBusy()) {
                releaseLock(pandlet);
                FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Disconnected, returning...");
                return;
            }

            // Descriptor writes use the same pending-write marker and the same rssiIntervalMs
            // timeout as writeCharacteristic.
            conn.setDisconnecting(true);

            if (!conn.writeDescriptor(desc)) {
                conn.setDisconnecting(false);
                abort(pandlet, pandlet.getAddress() + ": Descriptor Write Failed", "Descriptor Write Failed.");
            }


            long startTime = System.currentTimeMillis();
            while (conn.isDisconnecting()) {
                if (System.currentTimeMillis() - startTime > BleConfig.rssiIntervalMs
                        || conn.isReady()) {
                    conn.setDisconnecting(false);
                    abort(pandlet, pandlet.getAddress() + ": Descriptor Write Failed or Error Found",
                            "Descriptor Write Failed or Error Found");
                }
                SystemClock.sleep(10);
            }

            if (!conn.isBusy())
                abort(pandlet, pandlet.getAddress() + ": Descriptor Write Failed because connection was lost!",
                        "Descriptor Write Failed because connection was lost!");

            releaseLock(pandlet);
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Configured Notifications for Characteristic UUID: "
                    + Integer.toHexString((int) (charac.getUuid().getMostSignificantBits() >> 32)));
        } catch (BleHelperException e) {
            // Only a failed descriptor lookup reaches this handler while the lock is still held,
            // so the lock is released here before the BleException replaces the lookup error.
            releaseLock(pandlet);
            throw new BleException("Failed to find service or characteristic.");
        }
    }

    // Reads the RSSI for a connected remote device
    public static void readRssi(Pandlet pandlet) throws BleException {
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Reading RSSI");

        acquireLock(pandlet, pandlet.getAddress() + ": Read RSSI Failed", "Read RSSI Failed.");
        GattConnection conn = pandlet.getConnection();

        if (!conn.isBusy()) {
            releaseLock(pandlet);
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Disconnected, returning...");
            return;
        }

        // As in readCharacteristic, the connected flag marks the pending RSSI read, and the wait
        // is bounded by batteryIntervalMs.
        conn.setConnected(true);

        if (!conn.readRemoteRssi()) {
            conn.setConnected(false);
            abort(pandlet, pandlet.getAddress() + ": Read RSSI Failed", "Read RSSI Failed.");
        }

        long startTime = System.currentTimeMillis();
        while (conn.isConnected()) {
            if (System.currentTimeMillis() - startTime > BleConfig.batteryIntervalMs
                    || conn.isReady()) {
                conn.setConnected(false);
                abort(pandlet, pandlet.getAddress() + ": Read RSSI Timeout or Error Found",
                        "Read RSSI Timeout or Error Found");
            }
            SystemClock.sleep(10);
        }

        // A cleared flag counts as success only if the link is still up.
        if (!conn.isBusy())
            abort(pandlet, pandlet.getAddress() + ": Read RSSI Failed because connection was lost!",
                    "Read RSSI Failed because connection was lost!");

        releaseLock(pandlet);
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Read RSSI");
    }

    //Refreshes the device cache
    public static void refreshCache(Pandlet pandlet) {
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Refreshing Cache");
        // Runs without the lock and throws nothing; the result of refresh is only logged.
        if (pandlet.getConnection().refresh())
            FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Refreshed Cache");
        else
            FileLogger.logError(LOG_TAG, pandlet.getAddress() + ": Refreshing Cache Failed");
    }

    // Writes the DFU start command and waits for the device to disconnect
    public static void startDfu(Pandlet pandlet) throws BleException, BleHelperException {
        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Starting DFU");

        GattConnection conn = pandlet.getConnection();
        // reconnect takes and releases the lock itself and, when it connects, also discovers
        // services, so getServices below sees the discovered list. If the device was already
        // connected, reconnect returns early and the existing services are used.
        reconnect(pandlet);
        // The bonding flag is set on the connection before the DFU write and is not cleared in
        // this method.
        conn.setBonding(true);
        // The lookup may throw BleHelperException, which reaches the caller unchanged because
        // startDfu declares it.
        BluetoothGattCharacteristic dfuCharac = PandletLookup.findCharacteristicInServices(
                conn.getServices(), 2338);

        // A single byte 0x01 is written, and writeCharacteristic holds the lock only for the write
        // itself.
        writeCharacteristic(pandlet, new byte[]{0x01}, dfuCharac);

        long startTime = System.currentTimeMillis();
        // This wait runs without the lock, so a failure throws BleException directly instead of
        // going through abort, which would release a permit that was never taken.
        while (conn.isBusy()) {
            if (System.currentTimeMillis() - startTime > BleConfig.discoveryTimeoutMs
                    || conn.isReady()) {
                FileLogger.logError(LOG_TAG, pandlet.getAddress() + ": Disconnection Timeout or Error Found");
                throw new BleException("Disconnection Timeout or Error Found");
            }
            SystemClock.sleep(10);
        }
        // After the device drops the link, the cache refresh runs and then Pandlet.disconnect;
        // refreshCache only logs a failure, so the method still reports that DFU started.
        refreshCache(pandlet);
        pandlet.disconnect();

        FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Started DFU");
    }

    // Aborts the operation properly
    private static void abort(Pandlet pandlet, String logError, String exceptionError)
            throws BleException{
        FileLogger.logError(LOG_TAG, logError);
        // Every failure path that holds the lock ends here, so the lock is given back before the
        // exception leaves. Callers must not release it again after calling this.
        releaseLock(pandlet);
        throw new BleException(exceptionError);
    }
}
