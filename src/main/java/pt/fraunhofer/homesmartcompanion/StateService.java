/*
 * Long-running started service, foregrounded on API 26 and above and returned as START_STICKY,
 * that turns system broadcasts into app state. It listens for phone service state, Wi-Fi on/off,
 * battery, connectivity and media mounting, and passes them on to settings, alerts and GuideMe's
 * GpsManager state. Connectivity is kept in static NetworkInfo fields, seeded by
 * updateConnectivityState and updated by connectivityReceiver, which finds transitions by
 * comparing isDataConnected before and after applying each broadcast. Delayed work runs on one
 * main-looper Handler: the Wi-Fi-loss checks, the connectivity-loss alert and the PoI refresh. If
 * READ_PHONE_STATE is missing, onCreate stops the service before registering anything.
 */
package pt.fraunhofer.homesmartcompanion;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.camera.drive.DriveSyncManager;
import pt.fraunhofer.golivewear.dialogs.CancelableInformDialogActivity;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.location.utils.POIHelper;
import pt.fraunhofer.guide_me.location.utils.PoiTextLogger;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.homesmartcompanion.util.NetworkUtils;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationUtils;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Service responsible for monitoring changes in the device states like
 *      - Wi-Fi connectivity
 *      - Data connection status
 *      - Phone service state (i.e. flight mode)
 *      - Battery level
 * <p/>
 * It gathers information about those states and passes them to GuideMe to choose what method to use
 *     to calculate the user's location.
 */
public class StateService extends Service {

    private static final String TAG = StateService.class.getSimpleName();
    private TelephonyManager telephonyManager = null;
    private ConnectivityManager connectivityManager = null;
    /**
     * Bound to the main looper, so every delayed runnable here and the phone listener registration
     * run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no loss is pending. A loss sets it and every regain resets it, which is why a
     * service that starts disconnected never reports a loss interval.
     */
    private long lastConnectionLostTime = -1;

    /**
     * Sent both as the battery dialog's dismiss action and as a broadcast when charging begins,
     * which links the two.
     */
    private static final String dismissBatteryAlertAction = TAG + ".dismiss_battery_alert";
    /**
     * A regain counts as a reportable outage only if the gap was at least 15 s.
     */
    private static final long connectivityLossThresholdMillis = TimeUnit.SECONDS.toMillis(15);
    /**
     * Wait of 2 minutes before the Wi-Fi-loss runnables act.
     */
    private static final long wifiLostDelayMillis = Utils.minutesToMillis(2.0);

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logInfo(TAG, "== STATE SERVICE INIT ==");
        // Enters the foreground with NotificationHelper's notification before any other setup.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(this));
        }

        // Stops before any receiver is registered. onDestroy then skips the telephony call,
        // because telephonyManager is null, and its first unregisterReceiver throws the
        // IllegalArgumentException it catches.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AppLog.logInfo(TAG, "READ_PHONE_STATE permission missing. Can't init StateService.");
            stopSelf();
            return;
        }

        // register to phone state manager to track flight mode changes
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }
        registerPhoneStateListener();

        // register to wifi manager to track wifi changes
        registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

        // register to battery manager to update battery
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // register to connectivity manager to track data connection changes
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // Seeds the static NetworkInfo fields before the receiver is registered, so the first
        // connectivity broadcast is compared against real state and not against nulls.
        updateConnectivityState();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // register for media mount events
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI, and an intent with data only matches a filter that
        // lists its scheme.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, new IntentFilter(filter));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed. The intent is
        // never read, so a null restart intent is harmless.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (telephonyManager != null) {
            telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
        }
        try {
            unregisterReceiver(wifiStateReceiver);
            unregisterReceiver(batteryReceiver);
            unregisterReceiver(mediaReceiver);
            unregisterReceiver(connectivityReceiver);
        } catch (final IllegalArgumentException e) {
            // receivers were not registered
        }
        AppLog.logInfo(TAG, "== STATE SERVICE DESTROYED ==");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Only onServiceStateChanged is overridden, so of the two events subscribed here only service
     * state changes are acted on.
     */
    private void registerPhoneStateListener() {
        // register the listener on the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                telephonyManager.listen(serviceStateListener,
                        PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR);
            }
        });
    }

    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The fallback value matches neither case. Intermediate states such as ENABLING and
            // DISABLING are ignored, so only the final on or off state is written to settings.
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 9)) {
                case WifiManager.WIFI_STATE_DISABLED:
                    SettingsManager.getInstance().getRepository().getNetworkSettings().updateWiFiSettings(false);
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    SettingsManager.getInstance().getRepository().getNetworkSettings().updateWiFiSettings(true);
                    break;
            }
        }
    };

    public enum BatteryStatus {
        UNKNOWN,
        DYING,
        LOW,
        OK,
        CHARGED
    }

    /**
     * Static, so the values outlive the receiver. Because batteryLevel starts at 0, the first
     * reading (say 80%) always counts as a change, and as a rise it never triggers alertForLevel.
     */
    private static int batteryLevel = 0;
    public static BatteryStatus batteryStatus = BatteryStatus.UNKNOWN;
    private static boolean charging = false;
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        private int level;
        private int scale;

        @Override
        public void onReceive(Context ctx, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery on the charger counts as charging.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            // Fires on each false-to-true edge, including the first broadcast, since charging
            // starts false. An open battery dialog registered with this action can then close.
            if (!charging && isCharging) {
                // just started charging, so lets dismiss the battery alert
                sendBroadcast(new Intent(dismissBatteryAlertAction));
            }
            charging = isCharging;
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level != -1 && scale != -1) {
                final int oldLevel = batteryLevel;
                // Integer percent, truncated: level 45 of scale 50 gives 90, and 149 of 200 gives
                // 74.
                batteryLevel = (level * 100) / scale;
                if (oldLevel != batteryLevel) {
                    // Dialogs and sounds happen only while discharging and only on a drop.
                    if (!charging && batteryLevel < oldLevel) {
                        // only alert if battery is going down
                        alertForLevel(batteryLevel);
                    }
                    BatteryStatus oldState = batteryStatus;
                    // Less than 15 is DYING, 15 to 35 is LOW, 36 to 99 is OK, and 100 is CHARGED.
                    // For example, 15 maps to LOW and 14 to DYING.
                    if (batteryLevel < 15) {
                        batteryStatus = BatteryStatus.DYING;
                    } else if (batteryLevel <= 35) {
                        batteryStatus = BatteryStatus.LOW;
                    } else if (batteryLevel < 100) {
                        batteryStatus = BatteryStatus.OK;
                    } else {
                        batteryStatus = BatteryStatus.CHARGED;
                    }
                    if (batteryStatus != oldState) {
                        AppLog.logDebugWithTag(TAG, "BatteryManager: new battery state is " + batteryStatus.name() + " (" + batteryLevel + "%)");

                        // Runs only when the status bucket changes. Returning here on a missing
                        // GpsManager also skips the saved alert below.
                        GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();
                        if (gpsManager == null) {
                            AppLog.logWarnWithTag(TAG, "GpsManager can't be null!");
                            return;
                        }

                        GuideMeState guideMeState = gpsManager.getGuideMeState();
                        GuideMeState.Status state = guideMeState.getStatus();
                        // Re-applies the current GuideMe status with the second argument true,
                        // except while NOT_LISTENING or NEED_FIX.
                        if (batteryStatus != BatteryStatus.UNKNOWN && state != GuideMeState.Status.NOT_LISTENING && state != GuideMeState.Status.NEED_FIX) {
                            guideMeState.changeStatus(state, true);
                        }
                    }
                    // Saves an alert at 5, at 15 and at every multiple of 10 from 0 to 100,
                    // whether rising or falling. For example, a charge reaching 70 saves one with
                    // charging true.
                    if (batteryLevel == 5 || batteryLevel == 15 || batteryLevel % 10 == 0) {
                        // Only alert in particular levels
                        AlertManager.getInstance().getModelFactory().createBatteryAlert("BATTERY", batteryLevel, batteryStatus, charging).saveAsync();
                    }
                }
            } else {
                batteryStatus = BatteryStatus.UNKNOWN;
                AppLog.logWarnWithTag(TAG, "BatteryManager: Battery level is UNKNOWN");
            }
        }

        // Only exact hits on 15, 10 and 5 trigger anything, so a drop from 16 straight to 14 is
        // silent. The sound escalates from mild to loud to harsh, and each call passes 5.
        private void alertForLevel(int level) {
            switch (level) {
                case 15:
                    showBatteryDialog(getApplicationContext());
                    SoundVibrationUtils.notifyUser(getApplicationContext(), 5, SoundVibrationUtils.NotificationType.MILD_SOUND);
                    break;
                case 10:
                    showBatteryDialog(getApplicationContext());
                    SoundVibrationUtils.notifyUser(getApplicationContext(), 5, SoundVibrationUtils.NotificationType.LOUD_SOUND);
                    break;
                case 5:
                    SoundVibrationUtils.notifyUser(getApplicationContext(), 5, SoundVibrationUtils.NotificationType.HARSH_SOUND);
                    showBatteryDialog(getApplicationContext());
                    break;
            }
        }

        private void showBatteryDialog(Context context) {
            // SINGLE_TOP reuses a battery dialog already on top rather than stacking another.
            Intent intent = DeviceInfo.buildIntent(context, CancelableInformDialogActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(CancelableInformDialogActivity.EXTRA_MESSAGE, R.string.dialog_message_battery_alert);
            intent.putExtra(CancelableInformDialogActivity.EXTRA_DISMISS_ACTION, dismissBatteryAlertAction);
            intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 2);
            context.startActivity(intent);
        }
    };

    // Data connectivity status
    private static NetworkInfo wifiNetworkInfo = null;
    private static NetworkInfo mobileNetworkInfo = null;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        private NetworkInfo networkInfo = null;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                AppLog.logWarnWithTag(TAG, "Intent shouldn't be null!");
                return;
            }
            networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null) {
                AppLog.logWarnWithTag(TAG, "NetworkInfo shouldn't be null!");
                return;
            }
            SmartCompanionApplication.emailManager.onConnectivityChanged();
            SettingsManager.getInstance().getRepository().getNetworkSettings().updateMobileDataSettings(NetworkUtils.isMobileDataEnabled());

            // disconnectChange holds whether data was connected before this broadcast is applied.
            // The two lines below snapshot the per-type state at the same moment.
            boolean disconnectChange = StateService.isDataConnected();

            boolean wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
            boolean mobileConnected = mobileNetworkInfo != null && mobileNetworkInfo.isConnected();

            // Only Wi-Fi and mobile are stored. A broadcast for any other type leaves the state
            // unchanged, so none of the transition branches below match.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    wifiNetworkInfo = networkInfo;
                    AppLog.logVerbose(TAG, "WIFI status: " + (wifiNetworkInfo.isConnected() ? "Connected" : "No connection"));
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    mobileNetworkInfo = networkInfo;
                    AppLog.logVerbose(TAG, "MOBILE DATA status: " + (mobileNetworkInfo.isConnected() ? "Connected" : "No connection"));
            }

            // Connected-to-disconnected edge. For example, with Wi-Fi connected and mobile null, a
            // Wi-Fi-disconnected broadcast turns true into false, and because wifiConnected was
            // true, the home check runs.
            if (disconnectChange && !StateService.isDataConnected()) {
                // notify the drive helper of the connectivity change
                DriveSyncManager.getInstance().onConnectivityChanged(context);

                // connectivity was lost
                lastConnectionLostTime = System.currentTimeMillis();
                AppLog.logVerbose(TAG, "Data connection was lost!");
                if (wifiConnected) {
                    // Wifi was connected before the data connection was lost,
                    // so the user might be leaving home

                    GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();
                    if (SettingsManager.getInstance().getRepository().getLocationMonitoringSettings().isLocationMonitoring() && gpsManager != null) {
                        try {
                            GuideMeState guideMeState = gpsManager.getGuideMeState();
                            GuideMeState.Status status = guideMeState.getStatus();
                            // At home, the 2-minute check may move the status to AWAY_FROM_BORDER.
                            // In any other listening status except NAVIGATION, the indoor check
                            // re-applies the status instead.
                            if (status == GuideMeState.Status.AT_HOME) {
                                AppLog.logVerbose(TAG, "Wifi was lost while we're home, if it doesn't return soon we'll switch to AWAY_FROM_BORDER");
                                handler.postDelayed(wifiLostHomeRunnable, wifiLostDelayMillis);
                            } else if (status != GuideMeState.Status.NOT_LISTENING && status != GuideMeState.Status.NAVIGATION) {
                                AppLog.logVerbose(TAG, "Wifi was lost while we're not home, if it doesn't return soon we'll restart the state to reconnect GPS if needed");
                                handler.postDelayed(wifiLostIndoorRunnable, wifiLostDelayMillis);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AlertManager.getInstance().getModelFactory().createFromError(e, null).saveAsync();
                        }
                    }
                }

            } else if (!disconnectChange && StateService.isDataConnected()) {
                DriveSyncManager.getInstance().onConnectivityChanged(context);
                long regainTime = System.currentTimeMillis();
                if (lastConnectionLostTime != -1 && regainTime - lastConnectionLostTime >= connectivityLossThresholdMillis) {
                    // it took a while to regain connectivity, so report it after a delay
                    ConnectivityLossAlert alert = new ConnectivityLossAlert(lastConnectionLostTime / 1000, regainTime / 1000);
                    handler.postDelayed(alert, TimeUnit.SECONDS.toMillis(15));
                }
                lastConnectionLostTime = -1;
                // data was connected from a disconnected state
                AppLog.logVerbose(TAG, "Data connection was regained!");
                schedulePeriodicUpdate();
            } else if (!wifiConnected && wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                AppLog.logVerbose(TAG, "Wifi connection regained from 3G");
                DriveSyncManager.getInstance().onConnectivityChanged(context);
                schedulePeriodicUpdate();
            } else if (!mobileConnected && mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
                AppLog.logVerbose(TAG, "3G connection regained from wifi");
                DriveSyncManager.getInstance().onConnectivityChanged(context);
            }
        }
    };

    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                AppLog.logWarnWithTag(TAG, "Media Info Receiver: Unspecified action -> ignored");
                return;
            }

            // Every action needs GpsManager. Mounting creates the external directories, reloads
            // data and enables PoI logging; removal disables logging; eject resets the logger.
            GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();
            if (gpsManager == null) {
                AppLog.logWarnWithTag(TAG, "GpsManager can't be null!");
                return;
            }

            PoiTextLogger locationListener = gpsManager.getLocationListener();
            switch (action) {
                case Intent.ACTION_MEDIA_MOUNTED:
                    AppLog.logVerbose(TAG, "SDCard mounted");
                    GpsManager.createExternalDirs();
                    gpsManager.loadDataFromExternalStorage();
                    if (locationListener != null)
                        locationListener.setLoggerEnabled(true);
                    break;
                case Intent.ACTION_MEDIA_REMOVED:
                    if (locationListener != null)
                        locationListener.setLoggerEnabled(false);
                    break;
                case Intent.ACTION_MEDIA_EJECT:
                    if (locationListener != null)
                        locationListener.resetLogger();
                    break;
            }
        }
    };

    /**
     * Runs 2 minutes after the loss. It acts only if Wi-Fi is still down and the status is still
     * AT_HOME, switching to AWAY_FROM_BORDER with the second argument false.
     */
    private final Runnable wifiLostHomeRunnable = new Runnable() {
        @Override
        public void run() {

            GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();
            if (gpsManager == null) {
                AppLog.logWarnWithTag(TAG, "GpsManager can't be null!");
                return;
            }

            if (!isWifiConnected()) {
                GuideMeState guideMeState = gpsManager.getGuideMeState();
                GuideMeState.Status status = guideMeState.getStatus();
                if (status == GuideMeState.Status.AT_HOME) {
                    AppLog.logVerbose(TAG, "WiFi lost for some time while home: Switching to WALKING mode to prioritize GPS, because the user may have left the house");
                    guideMeState.changeStatus(GuideMeState.Status.AWAY_FROM_BORDER, false);
                }
            }
        }
    };

    /**
     * If Wi-Fi is still down, it re-applies the current status with the second argument true,
     * except in NAVIGATION, NOT_LISTENING or AT_HOME.
     */
    private final Runnable wifiLostIndoorRunnable = new Runnable() {
        @Override
        public void run() {

            GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();
            if (gpsManager == null) {
                AppLog.logWarnWithTag(TAG, "GpsManager can't be null!");
                return;
            }

            if (!isWifiConnected()) {
                GuideMeState guideMeState = gpsManager.getGuideMeState();
                GuideMeState.Status status = guideMeState.getStatus();
                if (status != GuideMeState.Status.NAVIGATION && status != GuideMeState.Status.NOT_LISTENING && status != GuideMeState.Status.AT_HOME) {
                    AppLog.logVerbose(TAG, "WiFi lost for some time while indoors (but not home): Resetting status to prioritize GPS");
                    guideMeState.changeStatus(status, true);
                }
            }
        }
    };

    /**
     * Runs once, 15 s after schedulePeriodicUpdate, and does nothing if data dropped in the
     * meantime. PoI addresses are refreshed on any connection, but street view only over Wi-Fi.
     */
    private final Runnable periodicUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDataConnected()) {
                // if for some reason the connectivity was lost between now and the moment this
                // was scheduled, just drop.
                return;
            }

            GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();
            if (gpsManager == null) {
                AppLog.logWarnWithTag(TAG, "GpsManager can't be null!");
                return;
            }

            GuideMeState guideMeState = gpsManager.getGuideMeState();
            refreshPoiState(guideMeState);

            POIHelper poiHelper = gpsManager.getPoiHelper();
            poiHelper.updateAllPoiAddresses();

            // Wifi is needed to update the PoI streetview
            if (isWifiConnected()) {
                refreshStreetviewState(guideMeState);
                poiHelper.updateAllPoiStreetview();
            }
        }
    };

    /**
     * Reads the cached NetworkInfo snapshots and does not query ConnectivityManager.
     */
    public static boolean isDataConnected() {
        return (mobileNetworkInfo != null && mobileNetworkInfo.isConnected())
                || (wifiNetworkInfo != null && wifiNetworkInfo.isConnected());
    }

    public static boolean isWifiConnected() {
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
    }

    /**
     * Times are epoch seconds, taken from milliseconds by integer division at the call site.
     */
    public static class ConnectivityLossAlert implements Runnable {
        private final long lostAtSeconds;
        private final long regainedAtSeconds;

        public ConnectivityLossAlert(long lostAtSeconds, long regainedAtSeconds) {
            this.lostAtSeconds = lostAtSeconds;
            this.regainedAtSeconds = regainedAtSeconds;
        }

        @Override
        public void run() {
            AlertManager.getInstance().getModelFactory().createForInterval(lostAtSeconds, regainedAtSeconds).saveAsync();
            AppLog.logVerbose(TAG, "Sending connectivity regained alert (lost, regained): " + lostAtSeconds + ", " + regainedAtSeconds);
        }
    }

    /**
     * Removing the callback first collapses regains less than 15 s apart into one run. Nothing is
     * posted unless the GUIDE_ME app is active.
     */
    private void schedulePeriodicUpdate() {
        handler.removeCallbacks(periodicUpdateRunnable);
        if (SmartCompanionApplication.getAppsHolder().findApp(Integer.valueOf(AppIds.GUIDE_ME), false).isActive()) {
            handler.postDelayed(periodicUpdateRunnable, TimeUnit.SECONDS.toMillis(15));
        }
    }

    private void refreshPoiState(final GuideMeState guideMeState) {
        guideMeState.requestSafeZoneAddress();
    }

    private void refreshStreetviewState(final GuideMeState guideMeState) {
        guideMeState.requestSafeZoneStreetView();
    }


    /**
     * If several entries share a type, the last one in the array is kept.
     */
    private void updateConnectivityState() {
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos == null) {
            Log.e(TAG, "Network info unavailable? Unable to update connectivity state.");
            return;
        }
        for (NetworkInfo networkInfo : networkInfos) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    wifiNetworkInfo = networkInfo;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    mobileNetworkInfo = networkInfo;
                    break;
            }
        }
    }

    /**
     * Static, and acts only when the state differs from GuideMeFacade.defaultMode, which it then
     * overwrites. Each transition into STATE_IN_SERVICE notifies smsSender that mobile network is
     * available.
     */
    private static final PhoneStateListener serviceStateListener = new PhoneStateListener() {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            int currentState = serviceState.getState();
            if (currentState != GuideMeFacade.defaultMode) {
                AppLog.logDebugWithTag(TAG, "New phone service state: " + currentState);
                GuideMeFacade.defaultMode = currentState;
                if (currentState == ServiceState.STATE_IN_SERVICE)
                    SmartCompanionApplication.smsSender.onNetworkAvailable(ConnectivityManager.TYPE_MOBILE);
            }
            super.onServiceStateChanged(serviceState);
        }
    };

}
