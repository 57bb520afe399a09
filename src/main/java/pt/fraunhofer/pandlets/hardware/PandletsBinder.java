package pt.fraunhofer.pandlets.hardware;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.PandletsDfuService;

import pt.fraunhofer.core.FileLogger;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.hardware.listeners.ReadingListener;
import pt.fraunhofer.pandlets.hardware.listeners.ResultListener;
import pt.fraunhofer.pandlets.hardware.listeners.SessionListener;
import pt.fraunhofer.pandlets.service.BleConfig;
import pt.fraunhofer.pandlets.service.PandletsService;

public abstract class PandletsBinder implements DeviceListener {
    protected static final String TAG = "h";
    /**
     * Static and overwritten by every constructor, so all binders share the context passed most
     * recently.
     */
    protected static Context appContext;
    protected PandletsService service;
    /**
     * False until onServiceConnected runs; the public methods check it and refuse or return a
     * default while it is false.
     */
    protected boolean bound = false;
    protected List<String> requestedServices = null;

    protected PandletsBinder(Context applicationContext) {
        appContext = applicationContext;
    }

    /**
     * Bind to Pandlets service.
     *
     * @return true if binding request was submitted successfully
     * @throws RemoteException if a required service is not declared in manifest
     * @throws BleException    if the phone does not support BLE
     */
    protected boolean bindService(String service) throws RemoteException, BleException {
        // Checks run in order: both services declared in the manifest, then BLE support and API 18
        // or higher, before any bind is attempted.
        boolean rc;
        // Only "pandlets" is accepted, in any letter case; any other name throws
        // ExceptionInInitializerError, which is an Error and not caught by the RemoteException or
        // BleException handlers.
        if (service.equalsIgnoreCase("pandlets")) {
            if (!isServiceDeclared(appContext, PandletsService.class)) {
                FileLogger.logError(TAG, "getService(): pt.fraunhofer.pandlets.service.PandletsService not declared in manifest.");
                throw new RemoteException("pt.fraunhofer.pandlets.service.PandletsService not declared in manifest");
            }
            if (!isServiceDeclared(appContext, PandletsDfuService.class)) {
                FileLogger.logError(TAG, "getService(): no.nordicsemi.android.dfu.PandletsDfuService not declared in manifest.");
                throw new RemoteException("no.nordicsemi.android.dfu.PandletsDfuService not declared in manifest");
            }
            if (!appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                FileLogger.logError(TAG, "getService(): BLE not supported in this phone");
                throw new BleException("BLE not supported in this phone");
            }
            Intent serviceIntent = new Intent(appContext, PandletsService.class);
            // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives
            // later, so callers must not assume bound right after this returns.
            rc = appContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } else {
            throw new ExceptionInInitializerError("Service '" + service + "' does not exist");
        }
        return rc;
    }

    protected final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Any other binder type is ignored, so bound stays false and service stays unset.
            if (!(iBinder instanceof PandletsService.PandletsBinder)) {
                return;
            }
            PandletsService.PandletsBinder binder = (PandletsService.PandletsBinder) iBinder;
            service = binder.getService();
            // The listener and address filter are set before bound turns true, so no caller sees a
            // bound binder without them.
            binder.setDeviceListener(PandletsBinder.this);
            if (PandletsBinder.this.requestedServices != null)
                binder.addAddressFilter(requestedServices);
            if (service == null) {
                FileLogger.logError(TAG, "pService is null");
            }
            bound = true;
            // Runs after bound is set, so subclasses may call bound-checked methods from
            // onConnected.
            onConnected();
            FileLogger.logDebug(TAG, "onServiceConnected()");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls this when the connection is lost, for example if the service process
            // dies; the service field is kept, and the bound check is what stops further use.
            bound = false;
            FileLogger.logDebug(TAG, "onServiceDisconnected()");
        }
    };

    protected abstract void onConnected();

    /**
     * {@hide}
     * Determine if a service is declared in app's configuration file (manifest.xml).
     *
     * @param context this app's context
     * @param service service class to be searched for
     * @return true if service is declared
     */
    protected boolean isServiceDeclared(Context context, Class<?> service) {
        PackageManager pm = context.getPackageManager();
        Intent tempIntent = new Intent(context, service);
        // An empty match list means the service is not declared.
        List<ResolveInfo> list = pm.queryIntentServices(tempIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Set or update the interval between scans.
     * During scanPeriod the BLE scans for peripherals/pandlets.
     *
     * @param scanPeriod time in ms of scan period -> scan time
     * @param pauseTime  time in ms between scans -> pause time
     */
    public void setScanPeriod(int scanPeriod, int pauseTime) {
        // Zero is accepted for either time; failures are only logged, since nothing is returned to
        // the caller.
        if (!this.bound) {
            FileLogger.logError(TAG, "setScanPeriod(): Service not bound");
        } else if (scanPeriod < 0 || pauseTime < 0) {
            FileLogger.logError(TAG, "setScanPeriod(): Time must not be negative!");
        } else {
            service.setScanTiming(scanPeriod, pauseTime);
        }
    }

    /**
     * Updates the device address/MAC filter list in the service.
     *
     * @param addressFilterList A {@link List} of MAC addresses as {@link String}.
     */
    public void updateMacFilterList(List<String> addressFilterList) {
        if (!this.bound) {
            FileLogger.logError(TAG, "updateMacFilterList(): Service not bound");
        } else {
            // The list is passed on as given, including null or empty.
            service.setAddressFilter(addressFilterList);
        }
    }

    /**
     * Enables notification bar update
     *
     * @param enable whether to enable to notification or not
     * @return true if successful
     */
    public boolean setPandletsNotification(boolean enable) {
        if (!this.bound) {
            FileLogger.logError(TAG, "setPandletsNotification(): Service not bound.");
            return false;
        }
        service.setForegroundMode(enable);
        return true;
    }

    /**
     * Set the service's logging and behaviour flags from a level.
     * debugLvl greater 0 = debug logging
     * debugLvl greater 1 = reconnection
     * debugLvl greater 2 = service discovery
     * debugLvl greater 3 = background scanning mode
     *
     * @param debugLvl   level selecting which flags are enabled
     * @param cleanStack flag enabling cleanup of the local stack
     * @return true if successful
     */
    public boolean setPandletsLogLevel(int debugLvl, boolean cleanStack) {
        if (!bound) {
            FileLogger.logError(TAG, "setPandletsLogLevel(): Service not bound.");
            return false;
        }
        // Levels are cumulative: debugLvl 2 enables debugLogging and autoReconnect but not
        // autoDiscover or backgroundScan; 0 or less turns all four off. The flags are static and
        // affect the whole service.
        BleConfig.debugLogging = (debugLvl > 0);
        BleConfig.autoReconnect = (debugLvl > 1);
        BleConfig.autoDiscover = (debugLvl > 2);
        BleConfig.backgroundScan = (debugLvl > 3);
        BleConfig.stackCleanupEnabled = cleanStack;
        return true;
    }

    /**
     * Set the timeout values used to detect timeout issues and recover
     * the connection(s). Use Integer.MAX_VALUE to disable timeouts.
     *
     * @param discoveryTimeout  maximum allowed time in milliseconds from connection to
     *                          service discovery
     * @param readWriteTimeout  maximum allowed time in milliseconds between GATT read and
     *                          write operation calls
     * @param linkLossTimeout   maximum allowed time in milliseconds between link loss
     *                          indication and recovery reconnection issued to the OS
     * @param rssiUpdateTimeout maximum allowed time without requesting an RSSI update
     * @param batteryTimeout    maximum allowed time without requesting a battery update
     * @return true if all values are greater than or equal to 1000,
     * otherwise false
     */
    public boolean setTimeouts(int discoveryTimeout, int readWriteTimeout,
                                int linkLossTimeout, int rssiUpdateTimeout, int batteryTimeout) {
        if (!bound) {
            FileLogger.logError(TAG, "setTimeouts(): Service not bound.");
            return false;
        }
        // All-or-nothing: if any value is below 1000, none of the timeouts change.
        // Integer.MAX_VALUE passes this check, which is how a timeout is disabled.
        if (discoveryTimeout >= 1000 && readWriteTimeout >= 1000 &&
                linkLossTimeout >= 1000 && rssiUpdateTimeout >= 1000 &&
                batteryTimeout >= 1000) {
            BleConfig.discoveryTimeoutMs = discoveryTimeout;
            BleConfig.readTimeoutMs = readWriteTimeout;
            BleConfig.linkLossTimeoutMs = linkLossTimeout;
            BleConfig.rssiIntervalMs = rssiUpdateTimeout;
            BleConfig.batteryIntervalMs = batteryTimeout;
            return true;
        } else {
            FileLogger.logError(TAG, "setTimeouts(): Some of the values are invalid. " +
                    "They must be >= 1000. " +
                    "Use Integer.MAX_VALUE to disable timeout.");
            return false;
        }
    }

    // ------------ SYSTEM LISTENER --------------

    /**
     * Register a {@link SessionListener} with the given mode.
     *
     * @param listener the listener receiving the callbacks
     * @param mode     the level of detail to run listener at
     * @return true if successful
     */
    public boolean registerSystemListener(SessionListener listener, int mode) {
        // A null listener is refused here before it reaches the service.
        if (!bound || listener == null) {
            FileLogger.logError(TAG, "registerSystemListener(): " +
                    "Listener is null or service not bound.");
            return false;
        }
        return service.registerSystemListener(listener, mode);
    }

    /**
     * De-register the system listener.
     *
     * @param listener {@link SessionListener} instance in use
     */
    public void unregisterSystemListener(SessionListener listener) {
        if (!bound || listener == null) {
            FileLogger.logError(TAG, "unregisterSystemListener(): " +
                    "Listener is null or service not bound.");
            return;
        }
        service.unregisterSystemListener(listener);
    }

    // ------------ PANDLETS ---------------

    /**
     * Get a list of connected pandlets from the Pandlets Service.
     *
     * @return {@link List} of connected {@link Pandlet} objects, empty if the service is not bound
     */
    public List<Pandlet> getPandlets() {
        if (!bound) {
            // A new empty list on each call while unbound, so the caller may modify it.
            return new ArrayList<>();
        }
        return service.getConnectedPandlets();
    }

    /**
     * Get the instance of a connected pandlet from the PandletsService using the given address.
     *
     * @param address the Bluetooth MAC address of the Pandlet requested
     * @return instance of {@link Pandlet} or null
     */
    public Pandlet getPandlet(String address) {
        if (!bound) {
            return null;
        }
        return service.findPandlet(address);
    }

    /**
     * Bind pandlet with session layer
     *
     * @param pandlet {@link Pandlet} object to bind with the session layer
     * @param enable flag to enable or not
     * @return true if successful
     */
    public boolean bindToPandlet(Pandlet pandlet, boolean enable) {
        if (!this.bound || pandlet == null) {
            FileLogger.logError(TAG, "boundToPandlet(): Service not bound or sensor is null.");
            return false;
        }
        return service.setBound(pandlet, enable);
    }

    /**
     * Unbind pandlet with session layer
     *
     * @param address {@link String} of MAC address in the Bluetooth domain
     * @return true if successful
     */
    public boolean unbindFromPandlet(String address) {
        if (!this.bound || address == null) {
            FileLogger.logError(TAG, "unboundFromPandlet(): Service not bound or address is null.");
            return false;
        }
        return service.removeBond(address);
    }

// ------------ BATTERY ----------------

    /**
     * Get battery level updates from a Pandlet in the service.
     *
     * @param listener object implementing the value listener interface
     * @param pandlet pandlet from which battery updates will be received if available
     * @return true if successful
     */
    public boolean registerBatteryListener(ReadingListener listener, Pandlet pandlet) {
        if (!this.bound || listener == null || pandlet == null) {
            FileLogger.logError(TAG, "registerBatteryListener(): " +
                    "Listener or pandlet is null or service not bound.");
            return false;
        }
        return service.registerBatteryListener(listener, pandlet);
    }

    /**
     * De-register battery listener
     *
     * @param listener object implementing the value listener interface
     * @return true if successful
     */
    public boolean unregisterBatteryListener(ReadingListener listener) {
        if (!bound || listener == null) {
            FileLogger.logError(TAG, "unregisterBatteryListener(): " +
                    "Listener is null or service not bound.");
            return false;
        }
        return service.unregisterBatteryListenerFromAll(listener);
    }

// ------------ FIRMWARE / DFU --------------

    /**
     * Get the firmware version reported by a pandlet.
     *
     * @param pandlet pandlet to be queried about its firmware version
     * @return {@link String} firmware version, or null if error or not found.
     */
    public String getFirmwareVersion(Pandlet pandlet) {
        if (!bound || pandlet == null) {
            FileLogger.logError(TAG, "getFirmwareVersion(): " +
                    "Service not bound or pandlet is null.");
            return null;
        }
        return service.getFirmwareVersion(pandlet);
    }

    /**
     * Get the pandlet's signal strength.
     *
     * @return rssi Signal strength, or Integer.MIN_VALUE if the service is not bound or pandlet is null.
     */
    public int getRssi(Pandlet pandlet) {
        if (!bound || pandlet == null) {
            FileLogger.logError(TAG, "getRSSI(): Service not bound or pandlet is null.");
            // Integer.MIN_VALUE marks "no reading" for callers.
            return Integer.MIN_VALUE;
        }
        return service.getRssi(pandlet);
    }

    /**
     * Initialize a DFU on the device with the given address and file path.
     *
     * @param targetAddress {@link String} of MAC address of the peripheral to be used in the DFU
     * @param filePath      {@link String} of the path of the file to be sent to the peripheral.
     * @param checkPointDel checkpoint delay passed to the service
     * @param listener      Instance of an {@link ResultListener} to be called in case of error or update.
     * @return {@link Boolean} a flag indicating whether the operation was successful or not.
     */
    public boolean startDfu(String targetAddress, String filePath,
                            int checkPointDel, ResultListener listener) {
        // All three references must be present; checkPointDel is passed on without range checks.
        if (!bound || targetAddress == null || filePath == null || listener == null) {
            FileLogger.logError(TAG, "startDFU(): Service not bound or targ, filePath or dfuListener is null.");
            return false;
        }
        return service.startDfu(targetAddress, filePath, checkPointDel, listener);
    }
}
