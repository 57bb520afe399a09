package pt.fraunhofer.golivewear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.golivewear.alerts.GoLiveWearAlertManager;
import pt.fraunhofer.golivewear.sensors.SensorFactory;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsRepository;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGoLiveWearSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.mover.MoverManager;
import pt.fraunhofer.mover.algorithms.fall.FallService;
import pt.fraunhofer.mover.sensors.DefaultSensorFactory;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.pandlets.hardware.BleHardwareManager;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.pandlets.hardware.listeners.SessionListener;
import pt.fraunhofer.pandlets.hardware.listeners.event.EventCode;
import pt.fraunhofer.pandlets.hardware.listeners.event.Session;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Handles operations related with the GoLiveWear, from connection / disconnection / to notify
 * the listeners to the features.
 */
public class GlwManager {

    /** Tag for the logs. */
    private static final String logTag = "f";

    /**
     * These four timeouts go to setTimeouts once the sensor service reports it is ready. The int
     * casts are safe here: 30 s is 30,000 ms and 5 min is 300,000 ms, both far below
     * Integer.MAX_VALUE.
     */
    private static final int SCAN_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30);
    private static final int RECONNECT_PERIOD_MS = (int) TimeUnit.MINUTES.toMillis(5);
    private static final int SENSOR_PERIOD_MS = (int) TimeUnit.SECONDS.toMillis(20);
    private static final int SHORT_DELAY_MS = (int) TimeUnit.SECONDS.toMillis(10);

    // ------------------------------------------------------------------------
    // Interfaces
    // ------------------------------------------------------------------------

    /** Interface for UI operations. */
    public interface UiListener {
        void onDeviceConnected();
        void onDeviceDisconnected();
        void onConnectionReboot();
        void onScanStopped();
        void onScanStarted();
    }

    /** Provides the glw hardware manager. */
    public interface HardwareProvider {
        SensorListenerBase getHardwareManager();
        BleHardwareManager getSensorProvider();
    }

    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------

    /** The context. */
    private Context context;

    /** Handles the glw hardware interface. */
    private SensorListenerBase hardwareManager;

    /** Sensor provider, released on stop. */
    private BleHardwareManager sensorProvider;

    /** Provides connection to the hardware manager. */
    private final HardwareProvider provider;

    /** Provides access to the configurations. */
    private final SettingsRepository settings;

    /** UI listener. */
    private UiListener uiListener;

    /** Handles the alerts to the user.*/
    private GoLiveWearAlertManager alertsManager;

    /** Schedules the Glw scans. */
    private ScanScheduler scanScheduler;

    /** Checks and schedules the update of the glw. */
    private FirmwareUpdater updateChecker;

    /** Notified when the device connects and disconnects. */
    private LedNotifier linkMonitor;

    /** Handles the glw buttons. */
    private ButtonHandler glwButtons;

    /** Monitors RSSI from the glw device. */
    private RssiMonitor rssiMonitor;

    /** Monitors the glw battery state. */
    private BatteryAlertHandler batteryManager;

    /** Executor responsible for handling any long operation. */
    private ExecutorService executor;

    /**
     * Kept locally so isConnected() and similar checks need no query to the hardware manager. It
     * is changed through setState(), except in the stop() teardown, which assigns it directly.
     */
    private int state = DISCONNECTED;
    private static final int DISCONNECTED = 0;
    // A device is paired but not connected
    private static final int PAIRED = 1;
    /**
     * Set only by onLinkLoss(). onLinkRecovered() acts only from this state, and onScanStopped()
     * does not try to reconnect while in it.
     */
    private static final int LINK_LOST = 2;
    private static final int CONNECTED = 3;

    /** Flag to check that we were initiated. Controls when some actions should be accepted. */
    private boolean started = false;

    /** Flag to check when the receiver has been registered. */
    private boolean receiverRegistered = false;

    /**
     * Construct and handle the operations of the GLW.
     *
     * @param provider provides a way to access the GLW hardware through an interface.
     */
    public GlwManager(HardwareProvider provider) {
        this.provider = provider;
        this.settings = SettingsManager.getInstance().getRepository();
    }

    public boolean isStarted() {
        return started;
    }

    // ------------------------------------------------------------------------
    // General Logic Operations
    // ------------------------------------------------------------------------

    /**
     * Starts the GLW manager.
     */
    public void start() {
        AppLog.logDebugWithTag(logTag, "#Init");
        // The same lock guards the teardown task queued by stop(). That task checks started under
        // this lock, so a start() that comes right after a stop keeps the components it has just
        // created.
        synchronized (lock) {
            this.context = SmartCompanionApplication.getAppContext();

            // Initialize all components
            alertsManager = new GoLiveWearAlertManager(context);
            glwButtons = new ButtonHandler();
            rssiMonitor = new RssiMonitor();
            batteryManager = new BatteryAlertHandler();
            scanScheduler = new ScanScheduler();
            updateChecker = new FirmwareUpdater();

            // We are starting
            this.started = true;

            // Create worker thread
            if (executor != null && !executor.isShutdown()) {
                executor.shutdown();
            }
            // Single thread: connect, disconnect and refresh tasks run one at a time, in the order
            // they were submitted.
            this.executor = Executors.newSingleThreadExecutor(createThreadFactory());

            // A null or empty saved address counts as not paired.
            if (hasPairedDevice()) {
                setState(PAIRED);
            } else {
                setState(DISCONNECTED);
            }

            // The receiver returns early while hardwareManager is null and then stays registered
            // for a later broadcast. The assignments below therefore do not have to come first.
            registerReadyReceiver();
            this.hardwareManager = provider.getHardwareManager();
            this.sensorProvider = provider.getSensorProvider();
            this.linkMonitor = new LedNotifier(this.sensorProvider);
        }
    }

    /**
     * Stops the GLW manager. Release all it's resources.
     */
    public void stop() {
        // The UI is notified first. started is cleared before the teardown task is queued, so the
        // task sees it false unless start() runs again in between.
        AppLog.logDebugWithTag(logTag, "stop() called");

        // Tell the UI that the connection is rebooting.
        if (uiListener != null) {
            AppLog.logDebugWithTag(logTag, "UiListener#onConnectionReboot");
            uiListener.onConnectionReboot();
        }

        unregisterReadyReceiver();

        // Mark as stopped
        this.started = false;

        // With no live executor, nothing is torn down here, and the components and hardware
        // manager stay as they are.
        if (executor != null && !executor.isShutdown()) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // If we have been started in the meantime, this was a fast stop/start
                        if (isStarted()) {
                            return;
                        }

                        // Delete all components
                        disconnectDevice();
                        alertsManager = null;
                        glwButtons.destroy();
                        glwButtons = null;
                        rssiMonitor.clearListeners();
                        rssiMonitor = null;
                        batteryManager.destroy();
                        batteryManager = null;
                        scanScheduler = null;
                        updateChecker = null;

                        // Released only after the device is disconnected. The system listener is
                        // removed before the hardware manager is released.
                        sensorProvider.release();
                        sensorProvider = null;
                        hardwareManager.unregisterSystemListener(systemEventListener);
                        hardwareManager.release();
                        hardwareManager = null;

                        state = DISCONNECTED;
                    }
                }
            });

            executor.shutdown();
        }
    }
    
    /**
     * Guarded by the flag because registering twice would deliver the broadcast twice.
     */
    private void registerReadyReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("pt.fraunhofer.pandlets.service.SENSOR_STATE_CONNECTED");
        context.registerReceiver(readyReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Android throws if an unregistered receiver is unregistered, so the flag is checked first.
     */
    private void unregisterReadyReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(readyReceiver);
            receiverRegistered = false;
        }
    }

    /** Creates the factory for the worker thread. */
    private static ThreadFactory createThreadFactory() {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // With logTag "f", the worker thread is named "f.exec" in thread dumps and logs.
                return new Thread(r, logTag + ".exec");
            }
        };
    }

    /** Returns the devices known to the hardware manager, or an empty list if there is none. */
    public List<Pandlet> getConnectedDevices() {
        // hardwareManager is null before start() and after the stop() teardown.
        if (hardwareManager == null) {
            AppLog.logDebugWithTag(logTag, "ExternalManager null. Returning empty list");
            return Collections.emptyList();
        }
        return hardwareManager.getPandlets();
    }

    /** Pandlet handling. */
    public SensorListenerBase getHardwareManager() {
        return hardwareManager;
    }

    public ButtonHandler getGlwButtons() {
        return glwButtons;
    }

    public RssiMonitor getRssiMonitor() {
        return rssiMonitor;
    }

    public BatteryAlertHandler getBatteryManager() {
        return batteryManager;
    }

    /** Device with the given address, or null if there is no hardware manager. */
    public Pandlet getPandlet(String address) {
        // Returns null in the same two cases: before start() and after teardown.
        if (hardwareManager == null) {
            AppLog.logWarnWithTag(logTag, "ExternalManager null. Returning empty list");
            return null;
        }
        return hardwareManager.getPandlet(address);
    }

    /** Connected Device. */
    public Pandlet getPairedDevice() {
        return getPandlet(settings.getGoLiveWearSettings().getPairedDevice());
    }

    /** Pairing and Management */
    public String getPairedDeviceAddress() {
        return settings.getGoLiveWearSettings().getPairedDevice();
    }

    /** Phone Usage Settings */
    public MoverConstants.PhoneUsage getPhoneUsage() {
        return settings.getGoLiveWearSettings().getPhoneUsage();
    }

    /** Returns boolean for if a device is saved in preferences */
    private boolean hasPairedDevice() {
        // TextUtils.isEmpty treats null as empty, so a missing setting means not paired.
        return !TextUtils.isEmpty(settings.getGoLiveWearSettings().getPairedDevice());
    }

    /** Checks if is paired with a certain device. */
    public boolean isPairedWith(String address) {
        String savedDevice = settings.getGoLiveWearSettings().getPairedDevice();
        // A null or empty saved address never matches, even when address is also null.
        return !TextUtils.isEmpty(savedDevice) && savedDevice.equals(address);
    }

    private void setState(int state) {
        AppLog.logDebugWithTag(logTag, "Updating state: " + state);
        this.state = state;
    }

    /**
     * Checks if the GoLiveWear is connected. This removes the overhead of having to make looping queries
     * to the Pandlet manager underneath.
     *
     * @return True if is connected and ready.
     */
    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isLinkLost() { return state == LINK_LOST; }

    public boolean isDisconnected() { return state == DISCONNECTED; }

    /** Checks if the Glw is updating. */
    public boolean isUpdating() {
        // updateChecker exists only between start() and the stop() teardown.
        return updateChecker.isUpdating();
    }

    /**
     * Pairs with the given device.
     *
     * @param device device to pair with.
     * @return True if pairing went well.
     */
    public boolean pair(final Pandlet device) {
        // device must be non-null; its address is read here before any check.
        AppLog.logDebugWithTag(logTag, "Pair device: " + device.getAddress());

        IGoLiveWearSettings settings = this.settings.getGoLiveWearSettings();

        // Ignore repeated call
        if (isConnected() && device.getAddress().equals(settings.getPairedDevice())) {
            AppLog.logErrorWithTag(logTag, "We are already paired with this device!");
            return true;
        }

        // Paired before the address is saved, so the settings' updater, told of the new device,
        // leaves this connection alone rather than restarting the manager under it.
        setState(PAIRED);

        // Update pairing settings
        settings.saveDevice(device.getAddress());

        // Pre-emptively restrict scans
        hardwareManager.updateMacFilterList(Collections.singletonList(device.getAddress()));

        // Connect and wait for response
        Callable<Boolean> connect = new ConnectTask(true, device);
        // Blocks the caller until the task finishes. Calling this from the executor thread would
        // never return, because the task would queue behind the call that waits for it.
        Future<Boolean> response = executor.submit(connect);

        try {
            return response.get();
        } catch (InterruptedException | ExecutionException | RejectedExecutionException e ) {
            e.printStackTrace();
        }

        // Reached when the wait is interrupted or the task throws. The address stays saved either
        // way.
        return false;
    }

    /** Performs the action of forgetting the device. Note: this call is blocking! */
    public void forgetDevice() {
        // The address is read before the setting is cleared, and the setting is cleared before the
        // unbind, so the link loss that the unbind causes is ignored as another device's.
        String address = getPairedDeviceAddress();

        // Forget Device through Settings
        settings.getGoLiveWearSettings().forgetDevice();
        hardwareManager.unbindFromPandlet(address);

        // Disconnect
        Callable<Boolean> disconnect = new ConnectTask(false, null);
        // Blocks like pair(), so it must not run on the executor thread.
        Future<Boolean> response = executor.submit(disconnect);

        try {
            // Block until disconnected
            response.get();
        } catch (InterruptedException | ExecutionException e ) {
            e.printStackTrace(); // Ignore
        }

        // Update Filter
        hardwareManager.updateMacFilterList(null);

        // disconnectDevice() leaves the state PAIRED, so DISCONNECTED has to be set after the
        // disconnect task has finished.
        setState(DISCONNECTED);
    }

    /**
     * Refresh the connected {@link Pandlet}
     * This means to check if the firmware is up to date and if needed
     * trigger the update and get the version
     */
    public void refreshDevice(final boolean force) {

        // Runs behind any queued connect task. When connectToDevice() calls this, the check
        // happens only after the connection has completed.
        executor.submit(new Runnable() {
            @Override
            public void run() {

                Pandlet pandlet = getPairedDevice();
                if(pandlet == null) {
                    AppLog.logErrorWithTag(logTag, "Pandlet == null");
                    return;
                }

                String version = hardwareManager.getFirmwareVersion(pandlet);

                // force skips the version check. Either way the device is disconnected before the
                // update starts.
                if(force || updateChecker.shouldUpdateDevice(pandlet.getAddress(), version)) {
                    // Disconnect the device
                    disconnectDevice();

                    updateChecker.startUpdate(hardwareManager, pandlet.getAddress(), context);
                }
                else {
                    // No need for update and saving
                    IGoLiveWearSettings specificSettings = settings.getGoLiveWearSettings();
                    // The version is saved only when no update is started.
                    specificSettings.saveDeviceVersion(version);
                }
            }
        });
    }

    /**
     * Connect with the given device.
     *
     * @param device desired device to connect.
     * @return True if connected as expected.
     */
    private boolean connectToDevice(Pandlet device) {
        // Runs on the executor, either from ConnectTask or from a scan that finds the paired
        // device.
        AppLog.logDebugWithTag(logTag, "Connecting to " + device.getAddress());
        // Ignore repeated call.
        if (isConnected()) {
            AppLog.logErrorWithTag(logTag, "We are already connected! Ignoring call to #connectToDevice");
            // Returns true without touching the components when the state is already CONNECTED.
            return true;
        }

        // Notify the scan scheduler of the connection attempt
        scanScheduler.onConnectionAttempt(hardwareManager);

        // Attempts to connect with mover
        if (!connectMover(device)) {
            // Each failure path calls disconnectDevice(), which unwinds whatever was registered
            // so far and leaves the state PAIRED.
            AppLog.logDebugWithTag(logTag, "Failed to connect with mover");
            // Disconnect and return
            disconnectDevice();
            return false;

        } else {
            // Bond first: an unbonded wearable drops the link after each discovery, and the
            // button and battery registrations below need the link and its services.
            hardwareManager.bindToPandlet(device, true);

            // Register device alerts
            alertsManager.register(this);

            // Register button handler onto this device
            if (!glwButtons.register(hardwareManager, device)) {
                AppLog.logDebugWithTag(logTag, "Glw buttons manager failed to connect to device...");
                // Disconnect and return
                disconnectDevice();
                return false;
            }

            // Register battery manager and bind to notification
            if (!batteryManager.attachTo(hardwareManager, device)) {
                AppLog.logDebugWithTag(logTag, "Glw battery manager failed to connect to device... disconnecting");
                // Disconnect and return
                disconnectDevice();
                return false;
            }

            // Start RSSI monitor
            rssiMonitor.startMonitoring(hardwareManager, device);

            // Update scan scheduler
            scanScheduler.onDeviceConnected(hardwareManager);
            
            // The LED notifier is told about the connection only once the wearable is bonded.
            linkMonitor.onDeviceConnected(context);
            
            // Update the interface.
            if (uiListener != null) {
                uiListener.onDeviceConnected();
            }

            // Paired with unregisterSettingsObserver() in disconnectDevice(), so the observer is
            // active only while connected.
            registerSettingsObserver();

            // Change state
            setState(CONNECTED);

            // Queued behind this task on the single executor, so it runs after this method
            // returns.
            refreshDevice(false);
            return true;
        }
    }

    /**
     * Disconnects from the device.
     * Must be called from the executor!
     */
    private void disconnectDevice() {
        // Does nothing before start() or after teardown. Otherwise the state becomes PAIRED even
        // when no address is saved.
        AppLog.logDebugWithTag(logTag, "disconnectDevice()");
        if (hardwareManager == null) {
            return;
        }

        // Unregister for settings
        unregisterSettingsObserver();

        // Disconnect flag
        setState(PAIRED);

        // Stop using Glw Data.
        useSmartphoneSensor();

        // Each component is null-checked because the stop() teardown calls this while nulling
        // them.
        if (linkMonitor != null) {
            linkMonitor.onDeviceDisconnected(context);
        }
        // Cancel any alerts
        if (alertsManager != null) {
            alertsManager.unregister(this);
        }

        // Disconnect Buttons
        if (glwButtons != null) {
            glwButtons.unregister(hardwareManager);
        }

        // Stop RSSI monitor
        if (rssiMonitor != null) {
            rssiMonitor.stopMonitoring();
        }

        // Stop battery monitor
        if (batteryManager != null) {
            batteryManager.detachFrom(hardwareManager);
        }

        // Notify disconnection and schedule exponential backoff
        if (scanScheduler != null) {
            scanScheduler.onDeviceDisconnect(hardwareManager);
        }

        AppLog.logDebugWithTag(logTag, "Device disconnected.");
    }

    /**
     * Feeds the Mover with the sensor data of the device and starts its fall services.
     *
     * @param device device to connect.
     * @return True if the connection goes ok and the mover is set up properly.
     */
    private boolean connectMover(final Pandlet device) {
        // When the mover is not running, the device connects without feeding it. A
        // MoverNotCreatedException also yields true.
        if (!MoverManager.getInstance().isMoverRunning()) {
            return true;
        }
        try {
            Mover mover = Mover.getInstance();
            if (mover.getSensorManager().switchSensorFactory(new SensorFactory(executor, hardwareManager, device))) {
                // Trigger the services
                if (mover.getFallDetection() != null)
                    mover.getFallDetection().start();
                if (SettingsManager.getInstance().getRepository().getActivityMonitoringSettings().isFallRiskEnable())
                    mover.getFallRisk().start();
            } else {
                // The only false result, when the mover rejects the new sensor factory.
                return false; // Fail to insert glw data
            }
        } catch (MoverNotCreatedException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    /**
     * Undo the action taken in the {@link #connectMover}.
     */
    private void useSmartphoneSensor() {
        // Restores the phone's own sensors. Fall detection is stopped only if it is running.
        if (!MoverManager.getInstance().isMoverRunning()) {
            return;
        }
        try {
            Mover mover = Mover.getInstance();
            mover.getSensorManager().switchSensorFactory(new DefaultSensorFactory(context));
            AppLog.logDebugWithTag(logTag, "["+Thread.currentThread().getName()+"] Using smartphone sensor now!");
            FallService fallService = mover.getFallDetection();
            if(fallService != null && fallService.isRunning()) {
                mover.getFallDetection().stop();
            }

            if(SettingsManager.getInstance().getRepository().getActivityMonitoringSettings().isFallRiskEnable()) {
                mover.getFallRisk().start();
            }

        } catch (MoverNotCreatedException e1) {
            e1.printStackTrace();
        }
    }

    /** Request restart */
    private void onCleanupOk() {
        // Cleanup succeed, restart
        AppLog.logDebugWithTag(logTag, "On cleanup ok, restart system");
        // start() builds new components and replaces the executor, shutting down the old one after
        // its queued work.
        start();

        if (uiListener != null) {
            uiListener.onDeviceConnected();
        }
    }

    private void onCleanupFailed() {
        // Not attempting to restart
        AppLog.logDebugWithTag(logTag, "On cleanup failed, stop the system");
        // The UI has already been told through stop(), which calls onConnectionReboot().
        stop();
    }

    /**
     * Handles what to do when the link is renewed with the device.
     *
     * @param session contains information on the link that is alive.
     */
    private void onLinkRecovered(final Session session) {
        AppLog.logDebugWithTag(logTag, "Link recovered");
        // After stop(), events are dropped rather than submitted to an executor that no longer
        // takes work.
        if (executor.isShutdown()) {
            AppLog.logVerbose(logTag, "Executor was already shutdown, ignoring.");
            return;
        }
        // Only expected after a link loss
        if (!isLinkLost()) {
            AppLog.logWarnWithTag(logTag, "We are not paired, so we should not be receiving: " + session.toString());
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {

                // Attempts to connect with mover
                if (!connectMover(session.device)) {
                    AppLog.logDebugWithTag(logTag, "[" + Thread.currentThread().getName() + "] Error using GLW Sensor data!");
                    setState(PAIRED);
                    useSmartphoneSensor();

                } else {
                    AppLog.logDebugWithTag(logTag, "onLinkRecovered useGlwData success");
                    setState(CONNECTED);
                    // The state moves only on the executor, so a queued disconnect or connect is
                    // not overtaken.
                    alertsManager.cancelLinkLossAlert();
                    scanScheduler.onDeviceConnected(hardwareManager);

                    // Issue UiListener#onDeviceConnected
                    if (uiListener != null) {
                        AppLog.logDebugWithTag(logTag, "[" + Thread.currentThread().getName() + "] LinkRecovered triggers #onDeviceConnected [" + uiListener.getClass().getSimpleName() + "]");
                        uiListener.onDeviceConnected();
                    } else {
                        AppLog.logDebugWithTag(logTag, "[" + Thread.currentThread().getName() + "] No ui listener to notify #onDeviceConnected");
                    }
                }
            }
        });
    }

    /**
     * Handles what to do on a link loss.
     */
    private void onLinkLoss() {
        // The alert and LINK_LOST are set on the calling thread at once. The sensor swap and the
        // scan change wait for the executor.
        AppLog.logDebugWithTag(logTag, "Link loss detected");

        // Invoke alerts to user.
        alertsManager.startLinkLossAlert();

        // Change state
        setState(LINK_LOST);

        // Alert any listeners from UI.
        if (uiListener != null) {
            AppLog.logDebugWithTag(logTag, "LinkLoss triggers UiListener#onDeviceDisconnected [" + uiListener.getClass().getSimpleName() + "]");
            uiListener.onDeviceDisconnected(); // Uses the disconnect listener.
        } else {
            AppLog.logDebugWithTag(logTag, "No ui listener to notify #onDeviceDisconnected");
        }

        // Execute the rest on the executor
        if (executor.isShutdown()) {
            AppLog.logVerbose(logTag, "Executor was already shutdown, ignoring.");
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Disconnect from the mover since we need to use smartphone sensors
                useSmartphoneSensor();

                // Reschedule scans
                scanScheduler.onLinkLoss(hardwareManager);
            }
        });
    }

    /** Actions when a scan is stopped */
    private void onScanStopped() {
        AppLog.logErrorWithTag(logTag, "onScanStopped");

        // Returns before the scan schedule changes once stopped.
        if (executor.isShutdown()) {
            AppLog.logVerbose(logTag, "Executor was already shutdown, ignoring.");
            return;
        }

        // Update schedule
        scanScheduler.updateScanFrequency(hardwareManager);

        // alert the listeners
        if (uiListener != null) {
            uiListener.onScanStopped();
        }

        // Issue onDeviceConnectedEvent after a scan if paired and not connected
        executor.submit(new Runnable() {
            @Override
            public void run() {

                // Skipped while connected, and while the link is lost, since a recovery event is
                // expected then.
                if (!isConnected() && !isLinkLost()) {

                    Pandlet pairedDevice = getPairedDevice();
                    if (pairedDevice != null) {
                        AppLog.logErrorWithTag(logTag, "Connecting to device since we found it in a scan");
                        // Trigger connection with device.
                        final boolean result = connectToDevice(pairedDevice);
                        AppLog.logDebugWithTag(logTag, "[" + Thread.currentThread().getName() + "] Automatically connecting to pandlet device success: " + result);

                        // Report that we got connection to device.
                        if (result && uiListener != null) {
                            AppLog.logDebugWithTag(logTag, "[" + Thread.currentThread().getName() + "] ScanStopped triggers #onDeviceConnected [" + uiListener.getClass().getSimpleName() + "]");
                            alertsManager.cancelLinkLossAlert();
                            uiListener.onDeviceConnected();
                        } else {
                            // Also reached when the connection failed and a listener is set.
                            AppLog.logDebugWithTag(logTag, "[" + Thread.currentThread().getName() + "] No ui listener to notify #onDeviceConnected  1");
                        }

                    } else {
                        AppLog.logDebugWithTag(logTag, "Not paired, do nothing.");
                    }
                } else {
                    AppLog.logDebugWithTag(logTag, "Already connected, ignore scan stop.");
                }
            }
        });
    }

    private void onDisconnectRequested() {
        if (executor.isShutdown()) {
            AppLog.logVerbose(logTag, "Executor was already shutdown, ignoring.");
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // linkRemoved disconnects only when an address is still saved.
                if (hasPairedDevice()) {
                    AppLog.logDebugWithTag(logTag, "[" + Thread.currentThread().getName() + "] Disconnecting device.");
                    disconnectDevice();
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // UI Related Logic
    // ------------------------------------------------------------------------

    /** Guards start and teardown of the components. */
    private final Object lock = new Object();

    /* Defines a callback method from some UI elements, if requested. */
    public void setUiListener(UiListener uiListener) {
        AppLog.logDebugWithTag(logTag, "setUiListener() called with: uiListener = [" + uiListener + "]");
        this.uiListener = uiListener;

        // Do not update frequency when we are connected or have lost the link.
        if (isConnected() || isLinkLost() || !isStarted()) {
            return;
        }

        // Handle the Scan frequency.
        if (uiListener == null) {
            // A null listener moves FREQUENT scans to exponential backoff. A non-null one asks for
            // frequent scans.
            scanScheduler.onDeviceListUpdateDismiss(hardwareManager);

        } else {
            scanScheduler.onDeviceListUpdateRequest(hardwareManager);
        }
    }
    
    /**
     * One-shot: after configuring the hardware manager it unregisters itself.
     */
    private final BroadcastReceiver readyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebugWithTag(logTag, "GlwManager is now ready!");

            if (hardwareManager == null) {
                return;
            }

            // Listen to system events and start scanning with exponential backoff
            hardwareManager.registerSystemListener(systemEventListener, 1);
            hardwareManager.setPandletsLogLevel(0, false);
            hardwareManager.setPandletsNotification(false);
            // The two trailing arguments both get SHORT_DELAY_MS (10,000 ms).
            hardwareManager.setTimeouts(SCAN_TIMEOUT_MS, RECONNECT_PERIOD_MS, SENSOR_PERIOD_MS,
                    SHORT_DELAY_MS, SHORT_DELAY_MS);
            scanScheduler.startExponentialBackoff(hardwareManager);

            String pairedDevice = settings.getGoLiveWearSettings().getPairedDevice();
            // With no saved address, the MAC filter is left unchanged.
            if (!TextUtils.isEmpty(pairedDevice)) {
                AppLog.logDebugWithTag(logTag, "Update mac filter to: " + pairedDevice);
                hardwareManager.updateMacFilterList(Collections.singletonList(pairedDevice));
            } else {
                AppLog.logDebugWithTag(logTag, "Paired address is: " + pairedDevice);
            }

            unregisterReadyReceiver();
        }
    };

    private final SessionListener systemEventListener = new SessionListener() {

        @Override
        public void onSession(Session session) {
            AppLog.logDebugWithTag(logTag, "Glw system Event [" + session + "]");

            // Read once per event, so every branch below compares against the same address.
            final String pairedAddress = settings.getGoLiveWearSettings().getPairedDevice();
            // A saved address moves the state from DISCONNECTED to PAIRED on any event.
            if (isDisconnected() && hasPairedDevice())
                setState(PAIRED);


            // Process by EventCode
            if (session.device == null) {
                // null device, must handle as manager events.
                if (session.status.equals(EventCode.scanStopped)) {
                    // Scan completed, maybe issue reconnect.
                    onScanStopped();

                } else if (session.status.equals(EventCode.scanStarted)) {
                    if (uiListener != null) {
                        uiListener.onScanStarted();
                    }

                } else if (session.status.equals(EventCode.stackCleanupStarted)) {
                    if (uiListener != null) {
                        uiListener.onDeviceDisconnected();
                    }

                } else if (session.status.equals(EventCode.stackCleanupDone)) {
                    // Cleanup finished, restart
                    onCleanupOk();

                } else if (session.status.equals(EventCode.stackCleanupFailed)) {
                    // We could not stop the Bluetooth stack cleanly.
                    onCleanupFailed();
                }

            } else if (session.device.getAddress().equals(pairedAddress)) {
                // Must handle differently as they pertain to the paired device.
                if (session.status.equals(EventCode.linkLoss)) {
                    // Handle linkLoss.
                    onLinkLoss();

                } else if (session.status.equals(EventCode.linkRecovered)) {
                    // Handle linkRecovery
                    onLinkRecovered(session);

                } else if (session.status.equals(EventCode.linkRemoved)) {
                    onDisconnectRequested();

                } else {
                    AppLog.logDebugWithTag(logTag, "Ignored event");
                }
            } else {
                AppLog.logDebugWithTag(logTag, "Ignored since we are not paired with this device");
            }
        }
    };

    /** Connects to or disconnects from a device on the executor. */
    class ConnectTask implements Callable<Boolean> {

        final boolean connect;
        final Pandlet device;

        ConnectTask(boolean connect, Pandlet device) {
            this.connect = connect;
            this.device = device;
        }

        @Override
        public Boolean call() {
            return runConnect();
        }

        public Boolean runConnect() {
            if (connect) {
                return connectToDevice(device);
            } else {
                disconnectDevice();
                return true;
            }
        }
    }

    private void registerSettingsObserver() {
        settings.getActivityMonitoringSettings().registerObserver(settingsObserver);
    }

    private void unregisterSettingsObserver() {
        settings.getActivityMonitoringSettings().removeObserver(settingsObserver);
    }

    private final DatabaseObserver settingsObserver = new DatabaseObserver() {
        @Override
        public void onLoadingChanged(final boolean isLoading) {
            // Submitted to the executor even when the loading flag is false. The checks run inside
            // the task.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // The sensor source goes back to the glw only while connected or after a link
                    // loss. If that fails, the device is disconnected.
                    if (settings.getActivityMonitoringSettings().isActivityMonitoringEnable() && (isConnected() || isLinkLost())) {
                        AppLog.logDebugWithTag(logTag, "Updating sensor source to GLW");
                        if (!connectMover(getPairedDevice())) {
                            AppLog.logDebugWithTag(logTag, "[" + Thread.currentThread().getName() + "] Error using GLW Sensor data!");
                            disconnectDevice();
                        }
                    }
                }
            });
        }

        @Override
        public boolean isLoading() {
            return true;
        }
    };

    /** Marks the paired device as not connected, without disconnecting it. */
    public void markPaired() {
        setState(PAIRED);
    }

}
