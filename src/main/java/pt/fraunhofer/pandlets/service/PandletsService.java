/*
 * Runs a foreground Android service that tracks discovered Bluetooth LE pandlets and connects to
 * them on demand. Through those connections it reads device status, manages bonds, enables
 * sensors, triggers actuators and starts firmware updates. A scanner task runs on a single-thread
 * executor, and one GATT callback object holds the last value read, which each read method parses
 * right after its device read. Producers call sendSensorData, sendSystemEvent,
 * sendCalibrationEvent or sendBatteryEvent, which post coded messages to a main-looper handler
 * that looks up listeners in the shared maps and calls them. Most failed device operations post a
 * failure session event and then call cleanBleSensor, which drops the pandlet and every listener
 * tied to it. onUnbind stops the scanner, clears the listener maps and resets the whole stack.
 */
package pt.fraunhofer.pandlets.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import no.nordicsemi.android.dfu.PandletsDfuService;

import pt.fraunhofer.core.FileLogger;
import pt.fraunhofer.core.ServiceHandles;
import pt.fraunhofer.pandlets.bluetooth.BleConnectionHelper;
import pt.fraunhofer.pandlets.bluetooth.BleScanner;
import pt.fraunhofer.pandlets.bluetooth.PandletLookup;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleHelperException;
import pt.fraunhofer.pandlets.hardware.Actuator;
import pt.fraunhofer.pandlets.hardware.BindingFactory;
import pt.fraunhofer.pandlets.hardware.BleSensorManager.SensorQueue;
import pt.fraunhofer.pandlets.hardware.DeviceListener;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.Reading;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.listeners.ReadingListener;
import pt.fraunhofer.pandlets.hardware.listeners.ResultListener;
import pt.fraunhofer.pandlets.hardware.listeners.SessionListener;
import pt.fraunhofer.pandlets.hardware.listeners.StatusListener;
import pt.fraunhofer.pandlets.hardware.listeners.event.EventCode;
import pt.fraunhofer.pandlets.hardware.listeners.event.SensorReading;
import pt.fraunhofer.pandlets.hardware.listeners.event.Session;
import pt.fraunhofer.pandlets.hardware.listeners.event.StatusEvent;
import pt.fraunhofer.pandlets.hardware.listeners.event.result.CodedResult;
import pt.fraunhofer.pandlets.hardware.listeners.event.result.PairResult;
import pt.fraunhofer.pandlets.hardware.listeners.event.result.NamedResult;
import pt.fraunhofer.pandlets.hardware.listeners.event.result.ThresholdResult;
import pt.fraunhofer.pandlets.hardware.parser.BatteryDataParser;
import pt.fraunhofer.pandlets.hardware.parser.SystemDataParser;
import pt.fraunhofer.pandlets.hardware.Binding;

public class PandletsService extends Service {

    private static final String LOG_TAG = "PandletsService";
    /**
     * MAC addresses the scanner may accept; isAddressAllowed treats an empty list as allowing
     * every address. Copy-on-write, so a loop over it sees a snapshot while setAddressFilter
     * clears and refills it.
     */
    protected final List<String> addressFilter = new CopyOnWriteArrayList<>();
    /**
     * Known pandlets. cleanBleSensor removes entries and is called from inside loops over this
     * list, which copy-on-write tolerates because each iteration walks a snapshot.
     */
    protected final List<Pandlet> pandlets = new CopyOnWriteArrayList<>();
    /**
     * Active firmware-update session; while non-null, startDfu refuses to start another.
     * notifyResult clears it when the update finishes or reports an error.
     */
    public Binding dfuSession = null;
    /**
     * Sensor handle to the queues listening on it. An entry exists only while at least one queue
     * is registered, which disableSensor reads as the sensor being in use.
     */
    protected final Map<Integer, CopyOnWriteArrayList<SensorQueue>>
            sensorQueues = new ConcurrentHashMap<>();
    /**
     * Sensor handle to calibration handles; handleCalibrationEvent delivers to the hardware
     * listener and resetBleStack interrupts each serviceThread.
     */
    protected final Map<Integer, ServiceHandles>
            calibrationListeners = new ConcurrentHashMap<>();
    /**
     * GATT callback shared by all pandlets; the read methods take their results from its last read
     * value and its remote RSSI.
     */
    protected PandletsGattCallback bleDataReader;
    protected BleScanner bluetoothStack;
    /**
     * Event level 0 or 1 to session listeners. Both keys are created in onCreate, and
     * registerSystemListener and handleSystemEvent look them up directly.
     */
    private final Map<Integer, CopyOnWriteArrayList<SessionListener>>
            systemListeners = new ConcurrentHashMap<>();
    /**
     * Pandlet address to battery listeners; an entry exists while at least one listener is
     * registered for that device.
     */
    private final Map<String, CopyOnWriteArrayList<ReadingListener>>
            batteryListeners = new ConcurrentHashMap<>();
    /**
     * Result of submitting the current scanner; cancelled on unbind and when Bluetooth turns off.
     */
    private Future scanFuture;
    private ExecutorService executor;
    /**
     * Every listener callback goes through this handler, so callbacks run on the main looper
     * whatever thread posted the event.
     */
    private Handler eventHandler = new PandletsHandler(this);
    private PandletsScanner scanner;
    private final IBinder binder = new PandletsBinder();
    private DeviceListener deviceListener;
    /**
     * Turns the DFU library's progress, error and log broadcasts into results with codes 0, -1 and
     * 1 and passes them to notifyResult, which forwards them to the active session's listener.
     * Missing int and float extras default to 0, except the part counters, which default to 1.
     */
    private final BroadcastReceiver dfuProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
                final String address = intent.getStringExtra(
                        "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS");
                final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                final int currentPart = intent.getIntExtra(
                        "no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
                final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
                final float speed = intent.getFloatExtra(
                        "no.nordicsemi.android.dfu.extra.EXTRA_SPEED_B_PER_MS", 0.0f);
                final float avgSpeed = intent.getFloatExtra(
                        "no.nordicsemi.android.dfu.extra.EXTRA_AVG_SPEED_B_PER_MS", 0.0f);
                notifyResult(new ThresholdResult(0, address, progress,
                        currentPart, totalParts, speed, avgSpeed));
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
                final String address = intent.getStringExtra(
                        "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS");
                final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                final int errorType = intent.getIntExtra(
                        "no.nordicsemi.android.dfu.extra.EXTRA_ERROR_TYPE", 0);
                notifyResult(new PairResult(-1, address, error, errorType));
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG".equals(action)) {
                final String address = intent.getStringExtra(
                        "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS");
                final String message = intent.getStringExtra(
                        "no.nordicsemi.android.dfu.extra.EXTRA_LOG_INFO");
                final int level = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_LOG_LEVEL", 0);
                notifyResult(new NamedResult(1, address, message, level));
            }
        }
    };

    /**
     * When the adapter turns off, replaces the scanner with a fresh one, unless the scanner
     * reports it is cleaning the stack or the executor was already shut down by onUnbind.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The -1 fallback matches no adapter state, so an intent without the extra is
                // ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    FileLogger.logWarning(LOG_TAG, "onReceive(): Bluetooth Adapter is off!");
                    if (scanner.cleaningStack) {
                        FileLogger.logWarning(LOG_TAG, "onReceive(): The scanner is cleaning " +
                                "the stack, ignoring");
                        return;
                    }
                    FileLogger.logWarning(LOG_TAG, "onReceive(): Cleaning everything and " +
                            "restarting BLE adapter");

                    // Submitting to a shut-down executor throws RejectedExecutionException, so the
                    // handler stops here once onUnbind has run.
                    if (executor.isShutdown()) {
                        FileLogger.logError(LOG_TAG, "onReceive(): Executor " +
                                "Service is shutdown. Service is dying.");
                        return;
                    }

                    // Interrupts the running scan and marks every connection ready before a new
                    // scanner, built with its true flag, is submitted to the same single-thread
                    // executor.
                    scanFuture.cancel(true);
                    for (Pandlet pandlet : pandlets) {
                        pandlet.getConnection().markReady();
                    }
                    scanner = null;
                    scanner = new PandletsScanner(PandletsService.this, true);
                    scanFuture = executor.submit(scanner);
                }
            }
        }
    };

    /**
     * A BleException from initBluetoothStack skips the rest of setup and stops the service. The
     * GATT callback and Bluetooth stack are created before the scanner is submitted.
     */
    @Override
    public void onCreate() {
        try {
            FileLogger.logInfo(LOG_TAG, "onCreate()");
            if (Build.VERSION.SDK_INT < 18) {
                FileLogger.logError(LOG_TAG,
                        "Android version needs to be higher than 17 to use the lib!");
                stopSelf();
            }

            bleDataReader = new PandletsGattCallback(this);
            initBluetoothStack();
            scanner = new PandletsScanner(this);
            // Single-thread executor, so only one scanner runs at a time; the Bluetooth-off
            // receiver submits its replacement scanner here too.
            executor = Executors.newSingleThreadExecutor();
            scanFuture = executor.submit(scanner);

            // handleSystemEvent walks keys 0 up to size-1, so the two levels must be exactly the
            // keys 0 and 1.
            systemListeners.put(1,
                    new CopyOnWriteArrayList<SessionListener>());
            systemListeners.put(0,
                    new CopyOnWriteArrayList<SessionListener>());
            setForegroundMode(true);
            IntentFilter filter = new IntentFilter();
            filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
            filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
            filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
            this.registerReceiver(dfuProgressReceiver, filter);

            // The same filter object is reused, so the Bluetooth receiver is also registered for
            // the three DFU actions; its handler checks the action and ignores anything other than
            // the state change.
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.registerReceiver(bluetoothStateReceiver, filter);
        } catch (BleException e) {
            FileLogger.logError(LOG_TAG, e.getMessage());
            stopSelf();
        }
    }

    /**
     * Every client gets the same binder instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        FileLogger.logInfo(LOG_TAG, "onBind()");
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        FileLogger.logInfo(LOG_TAG, "onRebind");
    }

    /**
     * Teardown runs in this order: receivers, then scanner and executor, then queued handler
     * messages for all four event codes, then the system listener lists, then every pandlet
     * through resetBleStack, then link-loss threads, and finally a disconnected broadcast.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        FileLogger.logInfo(LOG_TAG, "onUnbind()");
        this.unregisterReceiver(this.bluetoothStateReceiver);
        this.unregisterReceiver(this.dfuProgressReceiver);
        scanFuture.cancel(true);
        scanner.requestStop();
        executor.shutdownNow();

        FileLogger.logDebug(LOG_TAG, "Cleaning system listeners.");
        // Drops pending messages so no listener is called after its list is cleared; the codes
        // match those set by the four send methods.
        eventHandler.removeMessages(3);
        eventHandler.removeMessages(0);
        eventHandler.removeMessages(1);
        eventHandler.removeMessages(2);
        systemListeners.get(1).clear();
        systemListeners.get(0).clear();
        systemListeners.clear();

        resetBleStack();
        bleDataReader.cancelAllLinkLossThreads();
        sendBroadcast(new Intent("pt.fraunhofer.pandlets.service.STATE_DISCONNECTED"));
        return false; // false means onRebind is never called again.
    }

    /**
     * init may throw BleException, which onCreate handles by stopping the service.
     */
    protected void initBluetoothStack() throws BleException {
        bluetoothStack = new BleScanner(this);
        bluetoothStack.init();
    }

    /**
     * Iterates from the end because cleanBleSensor removes each pandlet from the list. With
     * descending indices, a removal never shifts an element not yet visited: with three pandlets,
     * indices 2, 1 and 0 are cleaned in turn.
     */
    protected void resetBleStack() {
        for (int i = pandlets.size() -1; i  >= 0; i --) {
            cleanBleSensor(pandlets.get(i));
        }
        pandlets.clear();
        sensorQueues.clear();

        // Calibration work is stopped by interrupting each handle's serviceThread before the map
        // is cleared.
        for (ServiceHandles handles : calibrationListeners.values()) {
            handles.serviceThread.interrupt();
        }
        calibrationListeners.clear();
        try {
            // A failure to stop the stack is only logged, so the rest of teardown still runs.
            bluetoothStack.stop();
        } catch (BleException e) {
            FileLogger.logError(LOG_TAG, "resetBleStack(): " + e.getMessage());
        }
    }

    /**
     * Only removes the foreground notification and resets the logger; the Bluetooth teardown
     * happens in onUnbind.
     */
    @Override
    public void onDestroy() {
        FileLogger.logInfo(LOG_TAG, "onDestroy");
        setForegroundMode(false);
        FileLogger.reset();
    }

    /**
     * Returns a new list of the pandlets that report sensors; actuator-only pandlets are left out,
     * and changing the returned list does not affect the service's list.
     */
    public List<Pandlet> getConnectedPandlets() {
        List<Pandlet> list = new ArrayList<>();
        for (Pandlet pandlet : pandlets) {
            if (pandlet.hasSensors()) {
                list.add(pandlet);
            }
        }
        return list;
    }

    /**
     * Returns the first pandlet with exactly this address that has sensors or actuators. A null or
     * empty address, an empty list or no match all give null.
     */
    public Pandlet findPandlet(String deviceAddress) {
        if (TextUtils.isEmpty(deviceAddress)) {
            return null;
        }
        // Copy-on-write iteration walks a snapshot, so concurrent removals do not disturb the
        // loop.
        List<Pandlet> list = pandlets;
        if (list.isEmpty()) {
            return null;
        }
        for (Pandlet pandlet : list) {
            if (pandlet.hasSensors() || pandlet.hasActuators()) {
                if (deviceAddress.equals(pandlet.getAddress())) {
                    return pandlet;
                }
            }
        }
        return null;
    }

    /**
     * For an unknown pandlet with isBounded false, the request falls through to removeBond by
     * address. An unknown pandlet with isBounded true is rejected.
     */
    public boolean setBound(Pandlet pandlet, boolean isBounded) {
        // Resolves the service's own instance by address, so a caller may pass a stale Pandlet
        // object that has the same address.
        Pandlet requestedPandlet = PandletLookup.findPandletByAddress(pandlets,
                pandlet.getAddress());
        if (requestedPandlet == null && isBounded) {
            FileLogger.logError(LOG_TAG, "bound(): Failed to bound because the pandlet is not " +
                    "valid!");
            return false;
        }
        try {
            if (requestedPandlet == null) {
                removeBond(pandlet.getAddress());
            } else {
                // The bond is already in the requested state, so nothing is done and the call
                // counts as success.
                if (isBounded == requestedPandlet.getConnection().isBonded()) {
                    FileLogger.logInfo(LOG_TAG, "bound(): Already bound/unbound from " +
                            "pandlet " + requestedPandlet.getName() + " @ " +
                            requestedPandlet.getAddress());
                    return true;
                }
                // Connects first if needed; connect gets true on this path, while the read paths
                // pass false.
                if (!requestedPandlet.getConnection().isConnected()) {
                    BleConnectionHelper.connect(requestedPandlet, true);
                }
                // triggerUnbound runs before the bond is removed. After unbonding, the pandlet is
                // dropped from the service.
                if (!isBounded) {
                    requestedPandlet.triggerUnbound();
                }
                // cleanBleSensor resolves by address again, so passing the caller's object still
                // removes requestedPandlet from the service.
                BleConnectionHelper.setBonded(pandlet, isBounded);
                if (!isBounded) {
                    cleanBleSensor(pandlet);
                }
            }
        } catch (BleException e) {
            FileLogger.logError(LOG_TAG, "bound(): " + e.getMessage());
            sendSystemEvent(new Session(EventCode.boundingFailed,
                    requestedPandlet, null, null, System.currentTimeMillis()));
            // requestedPandlet is non-null here, because the null branch only calls removeBond,
            // which throws no BleException.
            cleanBleSensor(requestedPandlet);
            return false;
        }
        return true;
    }

    /**
     * A known pandlet goes through setBound(false), which also triggers unbound and cleans it out
     * of the service; an unknown address is unbonded directly on the adapter. setBound calls back
     * here only when its lookup fails, and this lookup then fails too, so the two calls never
     * loop.
     */
    public boolean removeBond(String macAddress) {
        Pandlet pandlet = PandletLookup.findPandletByAddress(pandlets, macAddress);
        if (pandlet != null) {
            return setBound(pandlet, false);
        }
        return BleConnectionHelper.removeBond(macAddress, this.bluetoothStack.getAdapter());
    }

    /**
     * Asks the adapter directly, whether or not the address belongs to a known pandlet.
     */
    public boolean isBonded(String macAddress) {
        return BleConnectionHelper.isBonded(macAddress, this.bluetoothStack.getAdapter());
    }

    /**
     * Connects if needed, then runs three reads in sequence: status is parsed as the battery
     * level, info as the firmware string, and config is assembled into a 32-bit int. Each parse
     * uses bleDataReader's last read value right after its own read, so the reads must stay one
     * after another. A missing characteristic only leaves that field at its sentinel; a
     * BleException aborts, posts readFailed and removes the pandlet.
     */
    public Reading getPandletInfo(Pandlet pandlet) {
        Pandlet requestedPandlet = PandletLookup.findPandletByAddress(pandlets,
                pandlet.getAddress());
        if (requestedPandlet == null) {
            FileLogger.logError(LOG_TAG, "getPandletInfo(): Failed to read sensor pandlet info " +
                    "beacuse the pandlet is not valid!");
            return null;
        }
        // During link-loss negotiation the device is not touched, and null is returned.
        if (requestedPandlet.getConnection().isNegotiating()) {
            FileLogger.logError(LOG_TAG, "getPandletInfo() Failed to get sensor pandlet info" +
                    "because device is in Link Loss mode");
            return null;
        }
        try {
            // The pandlet is marked in use for the reads and unmarked before the disconnect check.
            requestedPandlet.setInUse(true);
            FileLogger.logDebug(LOG_TAG, "getPandletInfo(): Reading system info for Pandlet " +
                    requestedPandlet.getName() + " @ " + requestedPandlet.getAddress());
            if (!requestedPandlet.getConnection().isConnected()) {
                BleConnectionHelper.connect(requestedPandlet, false);
            }
            // Sentinels for fields that could not be read: Float.MAX_VALUE for battery, null for
            // firmware and Integer.MAX_VALUE for the int field.
            float battery = Float.MAX_VALUE;
            String firmware = null;
            int rssi = Integer.MAX_VALUE;
            try {
                requestedPandlet.readStatus();
                BatteryDataParser batteryParser = new BatteryDataParser();
                // A null last value leaves the battery sentinel in place.
                if (bleDataReader.getLastReadValue() != null) {
                    battery = (float) batteryParser.parseLevel(bleDataReader.getLastReadValue());
                }
            } catch (BleHelperException e) {
                FileLogger.logWarning(LOG_TAG, "getPandletInfo(): Battery characteristic not " +
                        "found at " + pandlet.getAddress());
            }

            try {
                requestedPandlet.readInfo();
                SystemDataParser systemDataParser = new SystemDataParser();
                if (bleDataReader.getLastReadValue() != null) {
                    firmware = (String)systemDataParser.parseSystemData(bleDataReader
                            .getLastReadValue());
                }
            } catch (BleHelperException e) {
                FileLogger.logWarning(LOG_TAG, "getPandletInfo(): Firmware characteristic not " +
                        "found at " + pandlet.getAddress());
            }

            try {
                requestedPandlet.readConfig();
                // Only an exact 4-byte value is decoded; any other length keeps Integer.MAX_VALUE.
                // Each byte is masked with 0xFF so a negative byte adds 0 to 255 instead of
                // sign-extending: bytes {0x01, 0x02, 0x00, 0x00} give 0x0201 = 513, and four 0xFF
                // bytes give -1.
                if(bleDataReader.getLastReadValue() != null &&
                        bleDataReader.getLastReadValue().length == 4) {
                    // little-endian 32-bit value
                    rssi = (int) (
                            (bleDataReader.getLastReadValue()[0] & 0x00FF) |
                                    (bleDataReader.getLastReadValue()[1] & 0xFF ) << 8 |
                                    (bleDataReader.getLastReadValue()[2] & 0xFF ) << 16 |
                                    (bleDataReader.getLastReadValue()[3] & 0xFF ) << 24
                    );
                }
            } catch (BleHelperException e) {
                FileLogger.logWarning(LOG_TAG, "getPandletInfo(): Last Error characteristic " +
                        "not found at " + pandlet.getAddress());
            }
            // After the reads the link is closed if the pandlet no longer reports being in use, so
            // a one-off info read does not leave it connected.
            requestedPandlet.setInUse(false);
            if (!requestedPandlet.isInUse()) {
                FileLogger.logDebug(LOG_TAG, "getPandletInfo(): Disconnecting from Pandlet " +
                        requestedPandlet.getName() + " @ " + requestedPandlet.getAddress() + " " +
                        "because it is not being used!");
                BleConnectionHelper.disconnect(requestedPandlet);
            }
            FileLogger.logDebug(LOG_TAG, "getPandletInfo(): Read system info for Pandlet " +
                    requestedPandlet.getName() + " @ " + requestedPandlet.getAddress());
            return new Reading(battery, firmware, rssi);
        } catch (BleException e) {
            FileLogger.logError(LOG_TAG, "getPandletInfo(): " + e.getMessage());
            // Listeners get readFailed with the pandlet's sensors and actuators before
            // cleanBleSensor removes it.
            sendSystemEvent(new Session(EventCode.readFailed,
                    requestedPandlet, requestedPandlet.getSensorList(),
                    requestedPandlet.getActuators(), System.currentTimeMillis()));
            cleanBleSensor(requestedPandlet);
            return null;
        }
    }

    /**
     * The first listener for an address sets up the device. It connects, selects the pandlet,
     * enables notifications and creates the listener list, then reads status once and posts that
     * reading so the new listener gets an early value. Later listeners are only appended, and a
     * listener already in the list returns false. A BLE failure posts
     * enableBatteryNotificationsFailed and removes the pandlet with its listeners.
     */
    public boolean registerBatteryListener(final ReadingListener listener, Pandlet pandlet) {
        // Refused at once when the lookup reports the notification limit reached, as the log says;
        // the failure event carries no pandlet.
        if (PandletLookup.hasEnoughEnabledSensors(pandlets)) {
            sendSystemEvent(new Session(EventCode.enableBatteryNotificationsFailed,
                    null, null, null, System.currentTimeMillis()));
            FileLogger.logError(LOG_TAG, "registerBatteryListener() Failed to enable battery " +
                    "notifications for " + pandlet.getAddress() + " because the " +
                    "notification limit was reached. Unregister sensors to continue.");
            return false;
        }
        Pandlet requestedPandlet = PandletLookup.findPandletByAddress(pandlets,
                pandlet.getAddress());
        if (requestedPandlet == null) {
            FileLogger.logError(LOG_TAG, "registerBatteryListener(): Failed to register a " +
                    "battery listener because the pandlet is not valid!");
            return false;
        }
        if (requestedPandlet.getConnection().isNegotiating()) {
            FileLogger.logError(LOG_TAG, "registerBatteryListener() Failed to register battery " +
                    "listener" + "because device is in Link Loss mode");
            return false;
        }

        // Keyed by the address of the caller's object, which equals requestedPandlet's address.
        if (batteryListeners.get(pandlet.getAddress()) != null) {
            if (batteryListeners.get(pandlet.getAddress()).contains(listener)) {
                FileLogger.logWarning(LOG_TAG, "registerBatteryListener(): Battery listener for " +
                        pandlet.getAddress() + " already registered.");
                return false;
            } else {
                batteryListeners.get(pandlet.getAddress()).add(listener);
            }
        } else {
            try {
                FileLogger.logDebug(LOG_TAG, "registerBatteryListener(): Registering listener " +
                        "for Pandlet " + requestedPandlet.getName() + " @ " +
                        requestedPandlet.getAddress());
                if (!requestedPandlet.getConnection().isConnected()) {
                    BleConnectionHelper.connect(requestedPandlet, false);
                }
                requestedPandlet.setSelected(true);
                requestedPandlet.setNotifications(true);
                // The list is created only after notifications are enabled, so a failure before
                // this leaves no entry; if readStatus then fails, cleanBleSensor removes the entry
                // again.
                batteryListeners.put(pandlet.getAddress(), new CopyOnWriteArrayList<ReadingListener>());
                batteryListeners.get(pandlet.getAddress()).add(listener);
                requestedPandlet.readStatus();
                if (bleDataReader.getLastReadValue() != null) {
                    // The parsed reading goes through the handler, so the listener callback runs
                    // later on the main looper.
                    sendBatteryEvent(BatteryDataParser.createReading(requestedPandlet, bleDataReader.getLastReadValue()));

                }
                FileLogger.logInfo(LOG_TAG, pandlet.getAddress() + ": Registered battery listener");
                return true;
            } catch (BleException | BleHelperException e) {
                FileLogger.logError(LOG_TAG, "registerBatteryListener(): " + e.getMessage());
                sendSystemEvent(new Session(EventCode.enableBatteryNotificationsFailed,
                        requestedPandlet, null, null, System.currentTimeMillis()));
                cleanBleSensor(requestedPandlet);
                return false;
            }
        }
        return true;
    }

    /**
     * Walks pandlets from the end because a failing unregister calls cleanBleSensor, which removes
     * that pandlet from the list. Returns true even when the listener was registered nowhere.
     */
    public boolean unregisterBatteryListenerFromAll(final ReadingListener listener) {
        for (int i = pandlets.size() -1; i >= 0; i --) {
            unregisterBatteryListener(listener, pandlets.get(i));
        }
        return true;
    }

    /**
     * Removes one listener. When the last listener for the address goes, the pandlet is
     * deselected, possibly disconnected, and its map entry is dropped. Returns false if the
     * listener was not registered for that address or the pandlet is unknown.
     */
    public boolean unregisterBatteryListener(ReadingListener listener, Pandlet pandlet) {
        // indexOf returns -1 when the listener is not in the list.
        if (batteryListeners.get(pandlet.getAddress()) == null || batteryListeners.get(pandlet
                .getAddress()).indexOf(listener) == -1) {
            FileLogger.logDebug(LOG_TAG, "unregisterBatteryListener(): Battery listener not " +
                    "registered for " + pandlet.getAddress());
            return false;
        }
        Pandlet requestedPandlet = PandletLookup.findPandletByAddress(pandlets,
                pandlet.getAddress());
        if (requestedPandlet == null) {
            FileLogger.logError(LOG_TAG, "unregisterBatteryListener(): Failed to unregister a" +
                    " battery listener beacuse the pandlet is not valid!");
            return false;
        }
        FileLogger.logDebug(LOG_TAG, "registerBatteryListener(): Removing listener for " +
                "Pandlet " + requestedPandlet.getName() + " @ " +
                requestedPandlet.getAddress());
        batteryListeners.get(pandlet.getAddress()).remove(listener);
        // The last listener is gone, so device-level teardown follows.
        if (batteryListeners.get(pandlet.getAddress()).size() == 0) {
            try {
                requestedPandlet.setSelected(false);
                // Disconnects only when the pandlet is not in use and its connection reports busy.
                if (!requestedPandlet.isInUse() && requestedPandlet.getConnection()
                        .isBusy()) {
                    FileLogger.logDebug(LOG_TAG, "unregisterBatteryListener(): Disconnecting from" +
                            " Pandlet " + requestedPandlet.getName() + " @ " +
                            requestedPandlet.getAddress() + " because it is not being used!");
                    BleConnectionHelper.disconnect(requestedPandlet);
                }
                batteryListeners.remove(pandlet.getAddress());
                FileLogger.logDebug(LOG_TAG, "unregisterBatteryListener(): Removed listener for " +
                        "Pandlet " + requestedPandlet.getName() + " @ " +
                        requestedPandlet.getAddress() + ". Noone is now listening " +
                        "for battery events on this Pandlet.");
                return true;
            } catch (BleException e) {
                // A failure here posts the same enableBatteryNotificationsFailed code that
                // registration uses, then cleans the pandlet.
                FileLogger.logError(LOG_TAG, "registerBatteryListener(): " + e.getMessage());
                sendSystemEvent(new Session(EventCode.enableBatteryNotificationsFailed,
                        requestedPandlet, null, null, System.currentTimeMillis()));
                cleanBleSensor(requestedPandlet);
                return false;
            }
        } else {
            FileLogger.logDebug(LOG_TAG, "registerBatteryListener(): Removed listener for " +
                    "Pandlet " + requestedPandlet.getName() + " @ " +
                    requestedPandlet.getAddress());
            return true;
        }
    }

    /**
     * Runs a full getPandletInfo, which connects, reads and disconnects, and returns the reading's
     * unit field. A null reading has already had its failure reported there, so only a missing
     * unit posts readFirmwareFailed here.
     */
    public String getFirmwareVersion(Pandlet pandlet) {
        Reading reading = getPandletInfo(pandlet);
        if (reading == null) {
            return null;
        }
        if (reading.unit == null) {
            sendSystemEvent(new Session(EventCode.readFirmwareFailed,
                    pandlet, pandlet.getSensorList(), pandlet.getActuators(),
                    System.currentTimeMillis()));
            return null;
        }
        return  reading.unit;
    }

    /**
     * Integer.MAX_VALUE is returned for an unknown pandlet, during link loss, on a BLE error, and
     * when the callback's remote RSSI holds that value. Only the BLE error path posts
     * readRssiFailed and removes the pandlet.
     */
    public int getRssi(Pandlet pandlet) {
        Pandlet requestedPandlet = PandletLookup.findPandletByAddress(pandlets,
                pandlet.getAddress());
        if (requestedPandlet == null) {
            FileLogger.logError(LOG_TAG, "getRSSI(): Failed to read RSSI beacuse the sensor " +
                    "pandlet is not valid!");
            return  Integer.MAX_VALUE;
        }
        if (requestedPandlet.getConnection().isNegotiating()) {
            FileLogger.logError(LOG_TAG, "getRSSI() Failed to get sensor pandlet RSSI" +
                    "because device is in Link Loss mode");
            return Integer.MAX_VALUE;
        }
        try {
            FileLogger.logDebug(LOG_TAG, "getRSSI(): Reading RSSI for Pandlet " +
                    requestedPandlet.getName() + " @ " + requestedPandlet.getAddress());

            requestedPandlet.setInUse(true);
            if (!requestedPandlet.getConnection().isConnected()) {
                BleConnectionHelper.connect(requestedPandlet, false);
            }

            // readRssi issues the request, and the value is then taken from the GATT callback.
            requestedPandlet.readRssi();
            int RSSI = bleDataReader.getRemoteRssi();
            if(RSSI == Integer.MAX_VALUE) {
                FileLogger.logError(LOG_TAG, "getRSSI(): Failed to read RSSI from " +
                        pandlet.getAddress());
            }

            requestedPandlet.setInUse(false);
            if (!requestedPandlet.isInUse()) {
                FileLogger.logDebug(LOG_TAG, "getRSSI(): Disconnecting from Pandlet " +
                        requestedPandlet.getName() + " @ " + requestedPandlet.getAddress() + " " +
                        "because it is not being used!");
                BleConnectionHelper.disconnect(requestedPandlet);
            }
            FileLogger.logDebug(LOG_TAG, "getRSSI(): Read RSSI for Pandlet " +
                    requestedPandlet.getName() + " @ " + requestedPandlet.getAddress());
            return RSSI;
        } catch (BleException e) {
            FileLogger.logError(LOG_TAG, "getRSSI(): " + e.getMessage());
            sendSystemEvent(new Session(EventCode.readRssiFailed,
                    requestedPandlet, requestedPandlet.getSensorList(),
                    requestedPandlet.getActuators(), System.currentTimeMillis()));
            cleanBleSensor(requestedPandlet);
            return Integer.MAX_VALUE;
        }
    }


    /**
     * Accepts update types 1, 2 and 4 only, allows one session at a time, and refuses while the
     * notification limit is reached. An address not in the pandlet list starts the DFU service at
     * once. A known pandlet must not be in link loss and must have no enabled sensors; it is put
     * into DFU, dropped from the service and unbonded, and the service starts after
     * BleConfig.retryDelayMs. Returns true once the update is started or scheduled.
     */
    public boolean startDfu(String deviceAddress, String path, int updateType, ResultListener dfuListener) {

        if (updateType != 4 &&
                updateType != 2 &&
                updateType != 1) {
            FileLogger.logError(LOG_TAG, "startDFU(): Failed to start DFU for " + deviceAddress +
                    " because the update type" + "is wrong!");
            return false;
        }

        // Only one dfuSession at a time; notifyResult clears it on completion or error.
        if (dfuSession != null) {
            sendSystemEvent(new Session(EventCode.startDfuFailed,
                    null, null, null, System.currentTimeMillis()));
            FileLogger.logError(LOG_TAG, "startDFU(): Failed to start DFU for " + deviceAddress +
                    " because there is already an update in progress.");
            return false;
        }

        if (PandletLookup.hasEnoughEnabledSensors(pandlets)) {
            sendSystemEvent(new Session(EventCode.startDfuFailed,
                    null, null, null, System.currentTimeMillis()));
            FileLogger.logError(LOG_TAG, "startDFU() Failed to start OTA update for " + deviceAddress +
                    " because the notification limit was reached. Unregister sensors to continue.");
            return false;
        }
        Pandlet pandlet = PandletLookup.findPandletByAddress(pandlets, deviceAddress);
        if(pandlet == null) {
            // The session exists before the service starts, because notifyResult drops every
            // broadcast result while dfuSession is null.
            dfuSession = BindingFactory.create(deviceAddress, dfuListener);
            final Intent service = new Intent(PandletsService.this, PandletsDfuService.class);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", deviceAddress);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", "DfuTarg");
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", updateType);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", path);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND", false);
            startService(service);
            FileLogger.logError(LOG_TAG, "startDFU(): Failed to find " + deviceAddress +
                    " but started the update service anyway!");
            return true;
        }
        if (pandlet.getConnection().isNegotiating()) {
            FileLogger.logError(LOG_TAG, "startDFU() Failed to start OTA update" +
                    "because device is in Link Loss mode");
            return false;
        }
        // Any enabled sensor blocks the update, so every listener has to be unregistered first.
        if (pandlet.countEnabledSensors() > 0) {
            sendSystemEvent(new Session(EventCode.startDfuFailed,
                    pandlet, null, null, System.currentTimeMillis()));
            FileLogger.logError(LOG_TAG, "startDFU(): Failed to start DFU for " + deviceAddress + " because" +
                    " it is being used. Unregister all listeners from the pandlet to continue.");
            return false;
        }

        try {
            // The order is: device into DFU, session created, pandlet removed from service state,
            // bond dropped, then the service start is delayed.
            BleConnectionHelper.startDfu(pandlet);
            dfuSession = BindingFactory.create(pandlet.getAddress(), dfuListener);
            // cleanBleSensor posts linkRemoved and closes the link, so listeners see the pandlet
            // leave before the update starts.
            cleanBleSensor(pandlet);
            if(isBonded(pandlet.getAddress())) {
                //unbound
                 BleConnectionHelper.removeBond(deviceAddress,
                    this.bluetoothStack.getAdapter());
                FileLogger.logInfo(LOG_TAG, "startDfu(): Unbounded");
            }
            final Intent service = new Intent(PandletsService.this, PandletsDfuService.class);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", pandlet.getAddress());
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", "DfuTarg");
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", updateType);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", path);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND", false);
            // The timer runs the start once after BleConfig.retryDelayMs and then cancels itself,
            // which lets its background thread end.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Starting is skipped if the timer thread has been interrupted.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    FileLogger.logInfo(LOG_TAG, "Timer.schedule(): Starting DFU service");
                    startService(service);
                    timer.cancel();
                }
            }, BleConfig.retryDelayMs);
            return true;
        } catch (BleHelperException | BleException e) {
            FileLogger.logError(LOG_TAG, "startDFU(): " + e.getMessage());
            sendSystemEvent(new Session(EventCode.startDfuFailed,
                    pandlet, null, null, System.currentTimeMillis()));
            cleanBleSensor(pandlet);
            return false;
        }
    }

    /**
     * Adds the queue to the handle's list, creating the list for the first queue. There is no
     * duplicate check: the same queue registered twice is stored twice, and each unregister
     * removes one copy. Always returns true.
     */
    public boolean registerQueue(final SensorQueue queue, final int sensorHandle) {
        // Check if that sensor is already being listened by at least one user
        if (sensorQueues.containsKey(sensorHandle)) {
            sensorQueues.get(sensorHandle).add(queue);
            FileLogger.logDebug(LOG_TAG, "registerQueue(): Added new sensor event queue " +
                    "for sensor with handle " + sensorHandle);
        } else {
            CopyOnWriteArrayList<SensorQueue> userList
                    = new CopyOnWriteArrayList<>();
            userList.add(queue);
            sensorQueues.put(sensorHandle, userList);
            FileLogger.logDebug(LOG_TAG, "registerQueue(): Added new sensor event " +
                    "queue for sensor with handle " + sensorHandle);
        }
        return true;
    }

    /**
     * For a registered handle, removes the queue and drops the list once it is empty, which lets
     * disableSensor proceed. Handle -1 removes the queue from every handle and returns true even
     * if it was found nowhere. Any other unknown handle returns false.
     */
    public boolean unregisterQueue(SensorQueue queue, int sensorHandle) {
        if (sensorQueues.containsKey(sensorHandle)) {
            if (!sensorQueues.get(sensorHandle).remove(queue)) {
                FileLogger.logWarning(LOG_TAG, "unregisterQueue(): Something went " +
                        "wrong, queue not registered for sensor with handle " + sensorHandle);
                return false;
            } else if (sensorQueues.get(sensorHandle).isEmpty()) {
                sensorQueues.remove(sensorHandle);
            }
            FileLogger.logDebug(LOG_TAG, "unregisterQueue(): Queue removed from sensor " +
                    "with handle " + sensorHandle);
            return  true;
        } else if (sensorHandle == -1) {
            // The ConcurrentHashMap key-set iterator allows removals during the loop, so empty
            // lists are dropped as they are found.
            for (int currentHandle : sensorQueues.keySet()) {
                if (sensorQueues.get(currentHandle).remove(queue)) {
                    FileLogger.logDebug(LOG_TAG, "unregisterQueue(): Queue removed from " +
                            "sensor with handle " + currentHandle);
                }
                if (sensorQueues.get(currentHandle).isEmpty()) {
                    sensorQueues.remove(currentHandle);
                }
            }
            return true;
        } else {
            FileLogger.logWarning(LOG_TAG, "unregisterQueue(): Something went " +
                    "wrong, the sensor with handle " + sensorHandle + " has no users registered.");
            return false;
        }
    }

    /**
     * Returns 0 on success and -1 on failure. Refuses when the notification limit is reached;
     * otherwise it enables the sensor on its pandlet and sets the sensor rate to value. A false
     * from the pandlet returns -1 without cleanup, while an exception posts enableSensorFailed and
     * removes the pandlet.
     */
    public int enableSensor(int sensorHandle, int value, int sensorTimeoutS,
                            int sensitivity) {
        if (PandletLookup.hasEnoughEnabledSensors(pandlets)) {
            sendSystemEvent(new Session(EventCode.enableSensorFailed,
                    null, null, null, System.currentTimeMillis()));
            FileLogger.logError(LOG_TAG, "enableSensor(): Failed to enable sensor with handle " +
                    sensorHandle + " because the notification limit was reached. Unregister sensors" +
                    " to continue.");
            return -1;
        }
        // Declared outside the try so the catch can tell whether the lookup got as far as a
        // pandlet.
        Pandlet pandlet = null;
        try {
            pandlet = PandletLookup.findPandletWithSensor(pandlets, sensorHandle);
            Sensor sensor = pandlet.getSensorByHandle(sensorHandle);
            FileLogger.logDebug(LOG_TAG, "enableSensor(): Enabling sensor " +
                    sensor.getName() + " @ " + sensor.getAddress());
            if (!pandlet.enableSensor(sensorHandle)) {
                return -1;
            }
            pandlet.setSensorRate(sensorHandle, value);
            FileLogger.logDebug(LOG_TAG, "enableSensor(): Enabled sensor " +
                    sensor.getName() + " @ " + sensor.getAddress());
            return 0;
        } catch (BleException | BleHelperException e) {
            FileLogger.logError(LOG_TAG, "enableSensor(): " + e.getMessage());
            if (pandlet != null) {
                sendSystemEvent(new Session(EventCode.enableSensorFailed,
                        pandlet, pandlet.getSensorList(), null,
                        System.currentTimeMillis()));
                cleanBleSensor(pandlet);
            }
            return -1;
        }
    }

    /**
     * Returns -1 while any queue is registered for the handle, because the entry only goes when
     * its last queue is removed. If the connection is not busy, only the stored sensor state
     * changes: the sensor is marked disabled and set to max rate. If it is busy, the pandlet's
     * disableSensor is called.
     */
    public int disableSensor(int sensorHandle) {
        if (sensorQueues.containsKey(sensorHandle)) {
            FileLogger.logWarning(LOG_TAG, "disableSensor(): The sensor with handle " +
                    sensorHandle + " is being used, can't disable");
            return -1;
        }
        Pandlet pandlet = null;
        try {
            pandlet = PandletLookup.findPandletWithSensor(pandlets, sensorHandle);
            Sensor sensor = pandlet.getSensorByHandle(sensorHandle);
            FileLogger.logDebug(LOG_TAG, "disableSensor(): Disabling sensor " +
                    sensor.getName() + " @ " + sensor.getAddress());
            if (!pandlet.getConnection().isBusy()) {
                pandlet.setSensorEnabled(sensorHandle, false);
                pandlet.setSensorMaxRate(sensorHandle);
            } else {
                pandlet.disableSensor(sensorHandle);
            }
            FileLogger.logDebug(LOG_TAG, "disableSensor(): Disabled sensor " +
                    sensor.getName() + " @ " + sensor.getAddress());
            return 0;
        } catch (BleException | BleHelperException e) {
            FileLogger.logError(LOG_TAG, "disableSensor(): " + e.getMessage());
            if (pandlet != null) {
                sendSystemEvent(new Session(EventCode.disableSensorFailed,
                        pandlet, pandlet.getSensorList(), null, System.currentTimeMillis()));
                cleanBleSensor(pandlet);
            }
            return -1;
        }
    }

    /**
     * Collects actuators from bonded pandlets only; pandlets without actuators, or unbonded ones,
     * are logged and skipped. Returns a new list, which may be empty.
     */
    public List<Actuator> getFullActuatorList() {
        List<Actuator> actuators = new ArrayList<>();
        for (Pandlet pandlet : pandlets) {
            if (!pandlet.hasActuators()) {
                FileLogger.logInfo(LOG_TAG, "getFullActuatorList(): Pandlet with " +
                        "address " + pandlet.getAddress() + " doesn't have actuators.");
            } else if(!pandlet.getConnection().isBonded()) {
                FileLogger.logWarning(LOG_TAG, "getFullActuatorList(): Pandlet with " +
                        "address " + pandlet.getAddress() + " has actuators but is not bonded!");
            } else {
                actuators.addAll(pandlet.getActuators());
                FileLogger.logDebug(LOG_TAG, "getFullActuatorList(): Added all " +
                        "actuators from pandlet with address " + pandlet.getAddress());
            }
        }
        return actuators;
    }

    /**
     * Finds the pandlet by the actuator's index, writes the commands, then triggers. Either step
     * returning false gives false without cleanup; an exception posts triggerActuatorFailed and
     * removes the pandlet.
     */
    public boolean triggerActuator(Actuator actuator, List<Integer> commands) {
        Pandlet pandlet = null;
        try {
            pandlet = PandletLookup.findActuator(pandlets, actuator.getIndex());
            if(!pandlet.updateActuator(actuator.getIndex(), commands)) {
                return false;
            }
            if (!pandlet.triggerActuatorByHandle(actuator.getIndex())) {
                return false;
            }
        } catch (BleException | BleHelperException e) {
            FileLogger.logError(LOG_TAG, "triggerActuator(): " + e.getMessage());
            if (pandlet != null) {
                sendSystemEvent(new Session(EventCode.triggerActuatorFailed,
                        pandlet, null, pandlet.getActuators(), System.currentTimeMillis()));
                cleanBleSensor(pandlet);
            }
            return false;
        }
        return true;
    }

    /**
     * API 26 and later need a notification channel, so that path creates one first; both paths use
     * notification id 1.
     */
    public void setForegroundMode(boolean isForeground) {
        if (isForeground) {
            if (Build.VERSION.SDK_INT < 26) {
                    startForegroundLegacy();
            } else {
                startForegroundOreo();
            }
        } else {
            stopForegroundMode();
        }
    }


    /**
     * Builds a plain notification without a channel, for versions below API 26.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void startForegroundLegacy() {
        Notification notification =
                new Notification.Builder(getApplicationContext()).setContentTitle("GLW Service")
                        .setContentText("Service is running.").setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                        .build();
        startForeground(1, notification);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void startForegroundOreo() {
        // Recreating a channel with the same id and values does nothing, so repeat calls do not
        // add channels.
        final String CHANNEL_ID = "service_status_id";

        String channel = "Service Status";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channel, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(notificationChannel);

        Notification notification =
                new Notification.Builder(getApplicationContext()).setContentTitle("GLW Service")
                        .setContentText("Service is running.")
                        .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                        .setChannelId(CHANNEL_ID).build();
        startForeground(1, notification);
    }

    /**
     * Passing true also removes the notification.
     */
    public void stopForegroundMode() {
        stopForeground(true);
    }

    /**
     * Writes static BleConfig fields, so the new timing applies across the service; listeners
     * learn of it through scanTimeChanged.
     */
    public void setScanTiming(int millisBetweenScans, int millisConnectionTimeout) {
        BleConfig.scanIntervalMs = millisBetweenScans;
        BleConfig.connectTimeoutMs = millisConnectionTimeout;
        sendSystemEvent(new Session(EventCode.scanTimeChanged,
                null, null, null, System.currentTimeMillis()));
    }

    /**
     * Replaces the filter. A null or empty list leaves it empty, which isAddressAllowed treats as
     * allowing every address; only a non-empty list prompts the scanner to update its MAC filter.
     */
    public void setAddressFilter(List<String> addresses) {
        addressFilter.clear();
        if (addresses == null || addresses.size() == 0) {
            return;
        }
        addressFilter.addAll(addresses);
        scanner.requestMacFilterUpdate();
    }

    /**
     * Uses an exact, case-sensitive match: with the filter ["A1"], "A1" passes and "a1" is
     * rejected.
     */
    protected boolean isAddressAllowed(String address) {
        List<String> list = addressFilter;
        if (list.size() == 0) {
            return true;
        }
        for (String current : list) {
            if (address.equals(current)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Level 1 listeners receive every system event, while level 0 listeners receive only type-0
     * events, as handleSystemEvent routes them. Adding a listener at one level removes it from the
     * other, so registering at the other level moves it. Registering again at the same level
     * returns false.
     */
    public boolean registerSystemListener(SessionListener listener, int eventLevel) {
        if (eventLevel != 0 &&
                eventLevel != 1) {
            FileLogger.logError(LOG_TAG, "registerSystemListener(): System listener eventLevel " +
                    eventLevel + " invalid.");
            return false;
        }
        if(systemListeners.get(eventLevel).contains(listener)) {
            FileLogger.logWarning(LOG_TAG, "registerSystemListener(): System listener " +
                    "already registered.");
            return false;
        }
        systemListeners.get(eventLevel).add(listener);
        if (eventLevel == 1) {
            systemListeners.get(0).remove(listener);
        } else {
            systemListeners.get(1).remove(listener);
        }
        FileLogger.logDebug(LOG_TAG, "registerSystemListener(): System listener registered.");
        return true;
    }

    /**
     * A listener is kept at one level only, so removing it from the first list that holds it is
     * enough.
     */
    public boolean unregisterSystemListener(SessionListener listener) {
        for (List<SessionListener> listeners : systemListeners.values()) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
                FileLogger.logDebug(LOG_TAG, "unregisterSystemListener(): System " +
                        "listener unregistered.");
                return true;
            }
        }
        return false;
    }

    // it is valid to run this method if the pandlet class is still outdated and not cleaned
    protected void cleanBleSensor(Pandlet pandlet) {
        // Resolves the pandlet by address, so a stale object works, and a second call finds
        // nothing and returns. It then detaches each sensor from its queues and drops its queue
        // entry, and drops the battery listeners. linkRemoved is posted while the sensor and
        // actuator lists are still available, and then the pandlet is removed and its link closed.
        Pandlet matchingPandlet = PandletLookup.findPandletByAddress(pandlets, pandlet.getAddress());
        if (matchingPandlet == null) {
            // Already cleaned
            return;
        }

        for (Sensor sensor : matchingPandlet.getSensorList()) {
            List<SensorQueue> queues = sensorQueues.get(sensor.getHandle());
            if (queues != null) {
                for (SensorQueue queue : queues) {
                    queue.removeSensor(sensor, false);
                    FileLogger.logDebug(LOG_TAG, "cleanBLESensor(): " + sensor.getAddress()
                            + " - Removed sensor " + sensor.getName() + " from event queue list.");
                }
            }
            sensorQueues.remove(sensor.getHandle());
            FileLogger.logDebug(LOG_TAG, "cleanBLESensor(): " + sensor.getAddress()
                    + " - Removed sensor " + sensor.getName() + " entry from event queue service list.");
        }

        if (batteryListeners.get(matchingPandlet.getAddress()) != null) {
            batteryListeners.get(matchingPandlet.getAddress()).clear();
            batteryListeners.remove(matchingPandlet.getAddress());
            FileLogger.logDebug(LOG_TAG, "cleanBLESensor(): " + matchingPandlet.getAddress()
                    + " - Removed sensor pandlet with address " + matchingPandlet.getAddress()
                    + " entry from battery events list.");
        }
        sendSystemEvent(new Session(EventCode.linkRemoved, matchingPandlet,
                matchingPandlet.getSensorList(), matchingPandlet.getActuators(),
                System.currentTimeMillis()));
        pandlets.remove(matchingPandlet);
        // markReady runs before closing. A busy connection is disconnected through the connection;
        // otherwise the link-loss thread for the address is cancelled and the pandlet is
        // disconnected directly.
        matchingPandlet.getConnection().markReady();
        if (matchingPandlet.getConnection().isBusy()) {
            FileLogger.logDebug(LOG_TAG, "cleanBLESensor(): " + matchingPandlet.getAddress() +
                    " - Disconnecting from device.");
            matchingPandlet.getConnection().disconnect();
        } else {
            bleDataReader.cancelLinkLossThread(matchingPandlet.getAddress());
            matchingPandlet.disconnect();
            FileLogger.logDebug(LOG_TAG, "cleanBLESensor(): " + matchingPandlet.getAddress() +
                    " - Closed GATT object.");
        }
    }

    /**
     * Codes 0 to 3 select the branch in handleMessage and are the codes onUnbind purges;
     * Message.obtain reuses pooled messages.
     */
    protected void sendSensorData(int handle, float[] values, long timestamp, int accuracy) {
        Message newMessage = Message.obtain();
        newMessage.what = 0;
        newMessage.obj = new PandletsService.SensorEventMessage(handle, values, timestamp, accuracy);
        eventHandler.sendMessage(newMessage);
    }

    /**
     * Code 1: delivered by handleSystemEvent according to the event's status type.
     */
    protected void sendSystemEvent(Session status) {
        Message newMessage = Message.obtain();
        newMessage.what = 1;
        newMessage.obj = status;
        eventHandler.sendMessage(newMessage);
    }

    /**
     * Code 2: delivered by handleCalibrationEvent to the listener for the event's sensor handle.
     */
    protected void sendCalibrationEvent(StatusEvent progress) {
        Message newMessage = Message.obtain();
        newMessage.what = 2;
        newMessage.obj = progress;
        eventHandler.sendMessage(newMessage);
    }

    /**
     * Code 3: delivered by handleBatteryEvent to the listeners for the reading's device address.
     */
    protected void sendBatteryEvent(SensorReading batteryReading) {
        Message newMessage = Message.obtain();
        newMessage.what = 3;
        newMessage.obj = batteryReading;
        eventHandler.sendMessage(newMessage);
    }

    /**
     * Runs on the main looper, like the handler callbacks, and drops results when no session is
     * active. A code 0 result with id -6 or -7 ends the session, as does any code -1 error, while
     * code 1 log results keep it open. The cast holds because the receiver builds every code-0
     * result as a ThresholdResult.
     */
    private void notifyResult(final CodedResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(dfuSession != null) {
                    dfuSession.getListener().onResult(result);
                    if (result.code == 0 && (((ThresholdResult) result).id == -6 || ((ThresholdResult) result).id == -7)) {
                        FileLogger.logInfo(LOG_TAG, "DFU update finished for device with address " + result.message);
                        dfuSession = null;
                   } else if(result.code == -1) {
                        dfuSession = null;
                    }
                }

            }
        });

    }

    /**
     * A static class that holds the service explicitly. It is bound to the main looper, so every
     * listener callback runs on the main thread.
     */
    static class PandletsHandler extends Handler {
        private PandletsService service;

        public PandletsHandler(PandletsService pandletsService) {
            super(Looper.getMainLooper());
            this.service = pandletsService;
        }

        @Override
        public void handleMessage(Message newMessage) {
            switch (newMessage.what) {
                case 0:
                    this.handleSensorData((SensorEventMessage) newMessage.obj);
                    break;
                case 1:
                    this.handleSystemEvent((Session) newMessage.obj);
                    break;
                case 2:
                    this.handleCalibrationEvent((StatusEvent) newMessage.obj);
                    break;
                case 3:
                    handleBatteryEvent((SensorReading) newMessage.obj);
                    break;
            }
        }

        /**
         * Delivers to every queue on the message's handle; readings for handles with no queue are
         * dropped.
         */
        private void handleSensorData(SensorEventMessage sensorMessage) {
            if (service.sensorQueues.size() == 0) {
                return;
            }
            List<SensorQueue> queues = service.sensorQueues.get(sensorMessage.handle);
            if (queues != null) {
                for (SensorQueue queue : queues) {
                    queue.dispatchSensorData(sensorMessage.handle, sensorMessage.values,
                            sensorMessage.accuracy, sensorMessage.timestamp);
                }
            }
            return;
        }

        /**
         * Type-0 events go to both levels by walking keys 0 and 1; type-1 events go to level 1
         * only; other types reach no one. For example, a level-0 listener receives a type-0 event
         * but not a type-1 event.
         */
        private void handleSystemEvent(Session status) {
            FileLogger.logDebug(LOG_TAG, "Sending system event: " + status);
            if (status.status.type == 0) {
                int size = service.systemListeners.size();
                for (int i = 0; i < size; i ++) {
                    List<SessionListener> listeners = service.systemListeners.get(i);
                    if (listeners != null) {
                        for (SessionListener listener : listeners) {
                            listener.onSession(status);
                        }
                    } else {
                        FileLogger.logWarning(LOG_TAG, "handleSystemEvent(): There is no " +
                                "list for system listeners with Type " + i);
                    }
                }
            } else if (status.status.type == 1) {
                List<SessionListener> listeners =
                        service.systemListeners.get(1);
                if (listeners != null) {
                    for (SessionListener listener : listeners) {
                        listener.onSession(status);
                    }
                } else {
                    FileLogger.logWarning(LOG_TAG, "handleSystemEvent(): There is no " +
                            "list for system listeners with Type 1");
                }
            }
        }

        /**
         * Looks up the handles by the event's sensor handle; a missing registration or a null
         * hardware listener is only logged. Statuses above 254 keep the listener registered for
         * later events.
         */
        private void handleCalibrationEvent(StatusEvent status) {
            ServiceHandles serviceHandles =
                    service.calibrationListeners.get(status.sensor.getHandle());
            StatusListener listener = null;
            if (serviceHandles != null) {
                listener = serviceHandles.hardware;
            }
            if (listener != null) {
                listener.onStatus(status);
                // the listener is dropped once the status is 254 or lower
                if (status.status <= 254) {
                    service.calibrationListeners.remove(status.sensor.getHandle());
                }
            }
            else {
                FileLogger.logError(LOG_TAG, "sendCalibrationEventMessage No " +
                        "calibration listener registered for sensor with handle " +
                        status.sensor.getHandle());
            }
        }

        /**
         * Routes by the address of the reading's device; with no listeners for that address the
         * reading is dropped.
         */
        private void handleBatteryEvent(SensorReading batteryReading) {
            CopyOnWriteArrayList<ReadingListener> listeners =
                    service.batteryListeners.get(batteryReading.device.getAddress());
            if (listeners != null) {
                for (ReadingListener listener : listeners) {
                    listener.onReading(batteryReading);
                }
            }
        }
    }

    /**
     * Gives bound clients the service instance and two setters.
     */
    public class PandletsBinder extends Binder {
        public PandletsService getService() {
            return PandletsService.this; 
        }

        /**
         * Stores the device listener on the service.
         */
        public void setDeviceListener(DeviceListener deviceListener) {
            PandletsService.this.deviceListener = deviceListener;
        }

        /**
         * Appends to the filter without clearing it or prompting the scanner, unlike
         * setAddressFilter; null or empty input changes nothing.
         */
        public void addAddressFilter(List<String> addresses) {
            if (addresses == null || addresses.size() == 0) {
                return;
            }
            addressFilter.addAll(addresses);
        }
    }

    /**
     * Payload for code-0 messages; the values array is stored by reference.
     */
    static class SensorEventMessage {
        int handle;
        float[] values;
        long timestamp;
        int accuracy;

        SensorEventMessage(int handle, float[] values, long timestamp, int accuracy) {
            this.handle = handle;
            this.values = values;
            this.timestamp = timestamp;
            this.accuracy = accuracy;
        }
    }
}
