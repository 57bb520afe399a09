/*
 * Wires up location tracking for the guidance feature. The constructor builds the shared
 * GuideMeState and a LocationRequester on the location system's event bus; initialize then
 * subscribes to the passive and network providers, adds a GPS status listener and starts a
 * GPS-loss monitor. The safezone and POI monitoring toggles write the location monitoring
 * settings, optionally save them, and move GuideMeState between statuses. POI monitoring also
 * starts or stops geofencing, whose ready callback registers the POIs from POIHelper. The ready
 * flag stays false until initialize finishes, and status changes gated on it are skipped until
 * then.
 */
package pt.fraunhofer.guide_me.location.core;

import android.app.Activity;
import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.WindowManager;

import java.io.File;
import java.util.List;

import pt.fraunhofer.components.locationlib.location.geofences.manager.GeofenceManager;
import pt.fraunhofer.components.locationlib.location.geofences.manager.GeofenceService;
import pt.fraunhofer.components.locationlib.location.geofences.manager.ServiceReadyListener;
import pt.fraunhofer.components.locationlib.location.requester.single.lowrate.LowRateInterval;
import pt.fraunhofer.components.locationlib.location.requester.single.mediumrate.MediumRateInterval;
import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.gps.GpsLostMonitor;
import pt.fraunhofer.guide_me.location.utils.AlarmHelper;
import pt.fraunhofer.guide_me.location.utils.POIHelper;
import pt.fraunhofer.guide_me.location.utils.PoiTextLogger;
import pt.fraunhofer.guide_me.location.utils.SafezoneObserver;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.receivers.BroadcastReceiverGpsOnForTooLong;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GpsManager {
    /**
     * One minute in milliseconds; the GPS status listener below schedules its alarm with its own
     * ten-minute value instead.
     */
    public static final long GPS_ON_TOO_LONG_MS = Utils.minutesToMillis(1.0);

    private static final String TAG = "a";

    protected LocationSystem locationSource;
    protected LocationRequester locationRequester;

    protected GuideMeState guideMeState;
    protected Context context;
    protected GeofenceManager geofenceManager;
    protected POIHelper poiHelper;

    /**
     * Set from outside through setLocationListener; LocationProcessorIntentService reads it to log
     * each incoming fix.
     */
    private PoiTextLogger locationListener;
    private SafezoneObserver locationStore;
    private GpsLostMonitor lostGpsMonitor;

    private ILocationMonitoringSettings settings;
    /**
     * False from minimalInit until the last step of initialize; several status changes below run
     * only once it is true.
     */
    private boolean ready = false;
    private Vibrator vibrator = null;

    public GpsManager(Context context, LocationSystem locationSource) {
        minimalInit(context, locationSource);
    }

    /**
     * Builds just the state and requester and reads the settings once; nothing listens for
     * locations until initialize is called.
     */
    protected void minimalInit(Context context, LocationSystem locationSource) {
        AppLog.logDebugWithTag(TAG, "GpsManager#minimalInit");
        this.context = context;
        this.guideMeState = new GuideMeState(this);
        this.locationSource = locationSource;
        this.locationRequester = new LocationRequester(locationSource.getEventBus(), guideMeState);
        settings = SettingsManager.getInstance().getRepository().getLocationMonitoringSettings();
        ready = false;
    }

    /**
     * Order matters here: geofenceManager and poiHelper must exist before restorePoiMonitoring,
     * which can start geofencing and later register POIs. The vibrator comes from the context
     * argument, while LocationManager comes from the stored context.
     */
    public void initialize(Context context, PoiTextLogger logger) {
        this.geofenceManager = locationSource.getGeofenceManager();

        AppLog.logInfo(TAG, "## POI HELPER: INIT ##");
        ensurePoiHelper();

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.addGpsStatusListener(this.gpsStatusListener);
        } catch (UnsupportedOperationException ex) {
            // Platforms from Android 12 on dropped the GpsStatus listener.
            AppLog.logWarnWithTag(TAG, "GPS status listener not available: " + ex.getMessage());
        }
        // setup listener to disconnects and fixes
        lostGpsMonitor = new GpsLostMonitor(this, locationSource.getEventBus());
        // Subscribes the monitor to the location event bus so it receives the request-code events
        // it watches.
        lostGpsMonitor.register();

        // Looks for a safezone on a background thread only when none is known yet and the facade
        // has not finished initializing.
        if (guideMeState.getSafeZone() == null && !GuideMeFacade.getInstance().isInitialized()) {
            startRestoreThread();
        }
        locationStore = SafezoneObserver.getInstance();

        AppLog.logInfo(TAG, "Listening to passive provider: enabled");
        // With any monitoring on, the passive provider is polled every 5000 ms with a zero second
        // argument; otherwise it uses the low-rate interval with 300.
        if (settings.isAnyMonitoring()) {
            locationRequester.requestUpdates("passive", 5000L, 0L);
        } else {
            locationRequester.requestUpdates("passive", LowRateInterval.INTERVAL, 300L);
        }
        locationRequester.requestUpdates("network", MediumRateInterval.INTERVAL, 0L);

        // Runs while ready is still false, so enablePoiMonitoring starts geofencing but does not
        // switch the status to POI_MONITORING.
        restorePoiMonitoring(settings);

        // When neither gps nor network is enabled, the status becomes NOT_LISTENING, overriding
        // whatever the steps above set.
        if (!locationManager.isProviderEnabled("gps")
                && !locationManager.isProviderEnabled("network")) {
            guideMeState.changeStatus(GuideMeState.Status.NOT_LISTENING, false);
            AppLog.logWarnWithTag(TAG, "No providers enabled...");
        }
        // Set last, so only later monitoring toggles can change the status through the ready
        // checks.
        ready = true;
    }

    protected void restorePoiMonitoring(ILocationMonitoringSettings settings) {
        if (settings.isPoiMonitoring()) {
            setPoiMonitoring(true, false, settings);
        }
    }

    public boolean isNotReady() {
        return !ready;
    }

    /**
     * Only cancels pending GuideMeState callbacks; the listeners and requests added in initialize
     * stay registered.
     */
    public void shutdown() {
        if (this.guideMeState != null) {
            this.guideMeState.cancelPendingCallbacks();
        }
    }

    /**
     * Runs when the geofence service is ready. If geofencing is inactive it returns without
     * registering anything. Otherwise it sets NO_POWER priority and registers one geofence per
     * POI, and does nothing for a null or empty list.
     */
    protected ServiceReadyListener geofenceCallback = new ServiceReadyListener() {
        @Override
        public void onReady() {
            if (geofenceManager.isActive()) {
                geofenceManager.setGeofencePriority(GeofenceService.GeofencePriority.NO_POWER);
                AppLog.logInfo(TAG, "== GEOFENCING ENABLED AND READY ==");
            } else {
                return;
            }

            List<PointOfInterest> POIs = poiHelper.getPointsOfInterest();

            if (POIs != null && !POIs.isEmpty()) {
                for (PointOfInterest poi : POIs) {
                    geofenceManager.registerGeofence(poi);
                }
            }
        }
    };

    /**
     * Asks the POI store for a safezone matching the current situation and stores it without the
     * second flag; it runs off the calling thread through startRestoreThread.
     */
    private final Runnable restoreStateRunnable = new Runnable() {
        @Override
        public void run() {
            Safezone safezone = GuideMeFacade.getInstance().getPoiStore().assessLocation(GpsManager.this);
            guideMeState.setSafeZone(safezone, false);
        }
    };

    private void startRestoreThread() {
        Thread thread = new Thread(this.restoreStateRunnable);
        thread.start();
    }

    /**
     * Enabling needs the LOCATION app to be active and a safezone to be set; disabling is always
     * allowed. Without a safezone the setting is forced to false in memory and is never saved.
     */
    public void setLocationMonitoring(boolean enabled, boolean persist) {
        AppLog.logDebugWithTag(TAG, "Toggling safezone monitoring to " + enabled + ". Persist? " + persist);

        if (enabled && !SmartCompanionApplication.getAppsHolder().getApp(AppIds.LOCATION).isActive()) {
            AppLog.logErrorWithTag(TAG, "Location monitoring can't be enabled because this is not a COMPLETE subscription");
            return;
        }

        if (enabled) {
            if (this.guideMeState.getSafeZone() != null) {
                settings.setLocationMonitoring(true);
                if (persist) {
                    settings.saveAsync();
                }
                // NEED_FIX is applied only after initialize has finished and while the facade is
                // still uninitialized.
                if (!GuideMeFacade.getInstance().isInitialized() && ready) {
                    this.guideMeState.changeStatus(GuideMeState.Status.NEED_FIX, false);
                }
            } else {
                settings.setLocationMonitoring(false);
                AppLog.logInfo(TAG, "Could not enable safezone monitoring as safezone is not set yet.");
            }
        } else {
            disableLocationMonitoring(settings, persist);
        }
    }

    private void disableLocationMonitoring(ILocationMonitoringSettings settings, boolean persist) {
        settings.setLocationMonitoring(false);
        if (persist) {
            settings.saveAsync();
        }
        // Same gate as when enabling, so disabling before initialize only changes the settings.
        if (ready && !GuideMeFacade.getInstance().isInitialized()) {
            this.guideMeState.changeStatus(GuideMeState.Status.NEED_FIX, false);
        }
    }

    /**
     * Only enabling is blocked when the LOCATION app is inactive; disabling always goes through.
     */
    public void setPoiMonitoring(boolean checked, boolean persist, ILocationMonitoringSettings settings) {
        AppLog.logDebugWithTag(TAG, "Toggling POI monitoring to " + checked + ". Persist? " + persist);

        if (checked && !SmartCompanionApplication.getAppsHolder().getApp(AppIds.LOCATION).isActive()) {
            AppLog.logErrorWithTag(TAG, "Location monitoring can't be enabled because this is not purchased. Disabling");
            return;
        }

        if (checked) {
            enablePoiMonitoring(settings, persist);
        } else {
            disablePoiMonitoring(settings, persist);
        }
    }

    private void enablePoiMonitoring(ILocationMonitoringSettings settings, boolean persist) {
        settings.setPoiMonitoring(true);
        if (persist) {
            settings.saveAsync();
        }
        // Before initialize finishes, only the setting and geofencing change, not the status.
        if (ready) {
            this.guideMeState.changeStatus(GuideMeState.Status.POI_MONITORING, false);
        }
        // geofenceManager is assigned in initialize, so this path needs initialize to have run
        // first.
        this.geofenceManager.startGeofencing(this.geofenceCallback);
    }

    /**
     * Turning POIs off also turns safezone monitoring off, so with persist set the settings are
     * saved twice.
     */
    private void disablePoiMonitoring(ILocationMonitoringSettings settings, boolean persist) {
        settings.setPoiMonitoring(false);
        if (persist) {
            settings.saveAsync();
        }
        // Applied even before initialize; disableLocationMonitoring below can then replace it with
        // NEED_FIX when ready is true and the facade is uninitialized.
        this.guideMeState.changeStatus(GuideMeState.Status.NOT_LISTENING, false);
        if (this.geofenceManager != null) {
            if (this.geofenceManager.isActive()) {
                this.geofenceManager.stopGeofencing(true);
            }
        }
        disableLocationMonitoring(settings, persist);
    }

    /**
     * Creates the app-specific external files directory on a new thread, and only when storage is
     * mounted read-write. A failed mkdirs or any exception is logged and nothing is thrown to the
     * caller.
     */
    public static void createExternalDirs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = SmartCompanionApplication.getAppContext();

                String state = Environment.getExternalStorageState();

                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    return;
                }

                try {
                    File storage = context.getExternalFilesDir(null);

                    if (storage != null) {
                        if (!storage.exists() && !storage.mkdirs()) {
                            AppLog.logErrorWithTag(TAG, "could not create dirs");
                        }
                    }
                } catch (Exception e) {
                    AppLog.logErrorWithTag(TAG, "Storage dir creation/reading error");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Read-only media are accepted too, since this only reads. The safezone is deactivated and
     * street views are loaded on a background thread, so the call returns before either is done.
     */
    public void loadDataFromExternalStorage() {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            AppLog.logWarnWithTag(TAG, "loadDataFromExternalStorage: External storage not ready. Current state: " + state);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Safezone safeZone = guideMeState.getSafeZone();
                if (safeZone != null) {
                    safeZone.setActive(false);
                }

                if (poiHelper != null) {
                    poiHelper.getStreetViewsFromStorage();
                }
            }
        }).start();
    }

    public boolean isLocationMonitoring() {
        return settings.isLocationMonitoring();
    }

    /**
     * Static and free of instance state. screenBrightness 1f is the top of the 0 to 1 window
     * brightness range.
     */
    public static void configureActivityWindow(Activity activity, boolean keepScreenOn,
                                               boolean maxBrightness) {
        if (maxBrightness) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = 1f;
            activity.getWindow().setAttributes(params);
        }

        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * vibrator is assigned in initialize, so this needs initialize to have run.
     */
    public void stopVibration() {
        vibrator.cancel();
    }

    public GuideMeState getGuideMeState() {
        return guideMeState;
    }

    public PoiTextLogger getLocationListener() {
        return locationListener;
    }

    public void setLocationListener(PoiTextLogger locationListener) {
        this.locationListener = locationListener;
    }

    public GeofenceManager getGeofenceManager() {
        return geofenceManager;
    }

    public LocationRequester getLocationRequester() {
        return locationRequester;
    }

    public GpsLostMonitor getLostGpsMonitor() {
        return lostGpsMonitor;
    }

    public POIHelper getPoiHelper() {
        return poiHelper;
    }

    /**
     * Returns the absolute path of the app's external files directory, and throws
     * IllegalStateException when storage is not mounted or the directory is unavailable.
     */
    public static String getExternalFilesPath() {
        Context context = SmartCompanionApplication.getAppContext();

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File storage = context.getExternalFilesDir(null);

            if (storage != null)
                return storage.getAbsolutePath();
        }

        throw new IllegalStateException("External Storage isn't mounted");
    }

    /**
     * Creates the helper at most once, so repeated initialize calls keep the same POIHelper.
     */
    private void ensurePoiHelper() {
        if (this.poiHelper == null) {
            this.poiHelper = new POIHelper(this);
        }
    }

    private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        // Ten minutes in milliseconds, used as the delay of the GPS-on-too-long alarm.
        final long gpsOnTooLongMs = Utils.minutesToMillis(10.0);

        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    AppLog.logVerbose(TAG, "GPS started");
                    guideMeState.setGeocodingEnabled(true);
                    // During NAVIGATION no alarm is set, so GPS may stay on for as long as
                    // navigation needs it.
                    if (guideMeState.getStatus() != GuideMeState.Status.NAVIGATION) {
                        AppLog.logDebugWithTag(TAG, "Setting GPS on for too long alarm for " + gpsOnTooLongMs + " ms. Status is " +
                                guideMeState.getStatus());
                        // The alarm fires ten minutes after the engine starts on the
                        // elapsed-realtime clock, with request code 1. The STOPPED branch cancels
                        // it with the same receiver and code.
                        AlarmHelper.scheduleAlarm(SmartCompanionApplication.getAppContext(),
                                BroadcastReceiverGpsOnForTooLong.class, SystemClock.elapsedRealtime() + gpsOnTooLongMs,
                                1);
                    }
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    guideMeState.setGeocodingEnabled(false);
                    AppLog.logVerbose(TAG, "GPS stopped; cancelling GPS on for too long alarm. Status is " +
                            guideMeState.getStatus());
                    AlarmHelper.cancelAlarm(SmartCompanionApplication.getAppContext(), BroadcastReceiverGpsOnForTooLong.class,
                            1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Unregisters the requester's receivers when the object is garbage collected; any exception is
     * only logged so the finalizer does not fail.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            locationRequester.unregisterReceivers();
        } catch (Exception exc) {
            AppLog.logWarnWithTag(TAG, "finalize: " + exc.getMessage());
        }
    }
}
