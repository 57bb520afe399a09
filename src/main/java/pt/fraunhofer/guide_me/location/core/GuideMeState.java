/*
 * Keeps the location-monitoring state for a safe zone and drives the alarms that hang on it. Each
 * incoming location goes to processLocation, which judges it with isLocationAccepted, stores it
 * with setNewLocation, may start reverse geocoding on a new thread, and then calls updateStatus.
 * updateStatus checks the location against the safe zone, resolves a Status and triggers the exit
 * or re-entry alert handling. changeStatus switches Status and restarts or stops the location
 * requester, while applyStatusSettings fills the per-status intervals and thresholds that the
 * getters expose. All delayed work goes through one Handler: four runnables plus the timer
 * messages posted by startListeningTimer and startTimeoutTimer.
 */
package pt.fraunhofer.guide_me.location.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.gps.GpsLostMonitor;
import pt.fraunhofer.guide_me.location.judges.LocationJudge;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.TrackEventPojo;
import pt.fraunhofer.guide_me.location.utils.AddressUtils;
import pt.fraunhofer.guide_me.location.utils.POIHelper;
import pt.fraunhofer.guide_me.location.utils.PoiTextLogger;
import pt.fraunhofer.guide_me.location.utils.StatusResolver;
import pt.fraunhofer.guide_me.ui.safezone.LocationAlertDialogService;
import pt.fraunhofer.guide_me.ui.safezone.SafezoneDialog;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.homesmartcompanion.CaregiversManager;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.StateService;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.AlertRepository;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IAlertModel;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.util.AlertPlayer;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GuideMeState {
    /**
     * Also passed as the interval argument when the siren player is built in the public
     * constructor.
     */
    public static final long DEFAULT_UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    /**
     * Upper bound applied by getUpdateInterval.
     */
    public static final long MAX_WAIT_TIME = Utils.minutesToMillis(15);
    public static final long DEFAULT_MIN_DISTANCE = Utils.minutesToMillis(1);
    private static final String LOG_TAG = "GuideMeState";
    /**
     * Delay to wait before stopping to listen for locations after receiving a call to do so (in milliseconds)
     */
    private static final long STOP_LISTENING_DELAY = TimeUnit.SECONDS.toMillis(20);
    /**
     * Minimum time to wait between location updates (in milliseconds)
     */
    private static final long MIN_WAIT_TIME = Utils.minutesToMillis(10);
    /**
     * Filled once by updateRecentAlertState in the public constructor. dealWithOffLimits creates
     * an exit alert only while this is true. When it is false, that method just marks the alert as
     * sent and returns.
     */
    private boolean noRecentAlerts;

    /**
     * Status values are switched through changeStatus (or set directly through setStatus).
     * providerForStatus and applyStatusSettings derive the provider and polling parameters from
     * them.
     */
    public enum Status {
        /**
         * Inside the safe zone
         */
        AT_HOME,
        /**
         * Outside the safe zone but way off that it's not interesting
         */
        AWAY_FROM_BORDER,
        /**
         * "Outside the safe zone but close to the target border. It's important to frequently monitor the user's location"
         */
        NEAR_BORDER,
        /**
         * Outside the safe zone (alarm triggered)
         */
        OFF_LIMITS,

        /**
         * The aim here is to make sure we get a fix in the shortest possible time. The intention is to set this status when no locations have been sent yet
         */
        NEED_FIX,
        /**
         * Probably because location monitoring is off. Or there's no safe place yet longer than ACCEPABLE INTERVAL.
         */
        NOT_LISTENING,

        /**
         * "It makes sense to have a status specifically for this since some adjustments need to be made"
         */
        POI_MONITORING,
        /**
         * Sets the status to navigation mode
         */
        NAVIGATION,

    }

    /**
     * Fields from here to geocoderLooseness hold these defaults only until applyStatusSettings
     * overwrites them for a status.
     */
    private long networkMinUpdateInterval = TimeUnit.SECONDS.toMillis(30);
    private long gpsMinUpdateInterval = TimeUnit.SECONDS.toMillis(30);
    private long minUpdateDistance = 0;
    private long acceptableInterval = Utils.minutesToMillis(2);
    /**
     * Read by other classes through getAcceptableAccuracyLoss. It is set to 3500 in NEED_FIX and
     * to 20 in NAVIGATION.
     */
    private int acceptableAccuracyLoss = 200;
    private long bestProviderTimeoutTime = Utils.minutesToMillis(1);
    private long bestProviderWaitTime = Utils.minutesToMillis(1);
    /**
     * Compared in processLocation with the distance between a new location and pendingLocation to
     * decide whether the existing address can be reused instead of geocoding again.
     */
    private int geocoderLooseness = 500;
    /**
     * Becomes true once an exit from the safe zone has been handled. It gates the ENTER_SAFEZONE
     * alert in dealWithBackToSafeLimits and stops dealWithOffLimits from creating a second exit
     * alert. resetAlertState and dealWithBackToSafeLimits clear it.
     */
    private boolean alertSent = false;
    /**
     * Guards startCaretakerAlarm so the siren and alarm service start once per excursion.
     * stopSiren does not clear it.
     */
    private boolean sirenActive = false;
    /**
     * The location most recently handed to reverse geocoding. processLocation moves the old value
     * into previousLocation before replacing it.
     */
    private LocationFhp pendingLocation = null;
    private LocationFhp previousLocation = null;
    private boolean geocodingEnabled = false;
    /**
     * Set true by processLocation on the first GPS location. While it is false,
     * applyStatusSettings zeroes the GPS interval for statuses that use GPS.
     */
    protected boolean gpsFix = false;
    /**
     * Holds SystemClock.elapsedRealtime, not wall-clock time, so compare it only with
     * elapsedRealtime values.
     */
    private long lastGpsTime = 0;
    private boolean altProviderActive = false;
    /**
     * Passed to LocationJudge as its force-accept flag. changeStatus clears it on every real
     * status switch and sets it back only when the switch is to NEED_FIX. While it is false,
     * updateStatus restarts listening when it has no location.
     */
    private boolean addressAllowed = true;
    /**
     * True while a deferred off-limits alarm is pending, which stops checkSafezoneAlerts from
     * scheduling another one.
     */
    private boolean alertActive = false;
    /**
     * Starts in NEED_FIX so that the first locations are requested without interval limits.
     */
    private Status status = Status.NEED_FIX;
    /**
     * On a locale change, builds a new Geocoder for the new default locale and gives the same
     * instance to this class and to LocationSystem, so addresses from both come in one language.
     * If creation fails, the old geocoder stays in use and the error is only logged.
     */
    private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                try {
                    Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
                    setGeocoder(geocoder);
                    LocationSystem.getInstance().setGeocoder(geocoder);
                    AppLog.logDebugWithTag(LOG_TAG, "Language changed");
                } catch (Exception e) {
                    AppLog.logErrorWithTag(LOG_TAG, "Could not update Geocoder!");
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Acts only if location and POI monitoring are both still off when it fires. If either was
     * turned on during the 20 s delay, it does nothing. In NAVIGATION it re-posts itself every
     * STOP_LISTENING_DELAY until navigation ends or monitoring is turned back on.
     */
    private final Runnable stopListeningRunnable = new Runnable() {
        @Override
        public void run() {
            ILocationMonitoringSettings locSettings = SettingsManager.getInstance().getRepository().getLocationMonitoringSettings();
            if (!locSettings.isLocationMonitoring() && !locSettings.isPoiMonitoring()) {
                if (status != Status.NAVIGATION) {
                    AppLog.logVerbose(LOG_TAG, "stopListeningRunnable: stopping listening for locations");
                    changeStatus(Status.NOT_LISTENING, false);
                } else {
                    AppLog.logVerbose(LOG_TAG, "stopListeningRunnable: not stopping listening for locations because we're in navigation mode..trying again soon");
                    handler.postDelayed(stopListeningRunnable, STOP_LISTENING_DELAY);
                }
            }
        }
    };
    /**
     * Posted by setSafeZone so that a new zone starts evaluation from NEED_FIX. If the status is
     * already NEED_FIX, changeStatus takes its repeated-status branch and only adjusts the
     * stop-listening runnable.
     */
    private final Runnable fixStatusRunnable = new Runnable() {
        @Override
        public void run() {
            if (SettingsManager.getInstance().getRepository().getLocationMonitoringSettings().isAnyMonitoring()) {
                changeStatus(Status.NEED_FIX, false);
            }
        }
    };
    /**
     * Runs when GPS_ON_TOO_LONG_MS has passed without a location accurate enough for an immediate
     * alarm. It drops the alarm if the zone was removed or the user is back inside with CERTAIN
     * confidence. Otherwise it alarms with whatever location is current. The finally block clears
     * the alert state on every path, which schedules restartStatusRunnable.
     */
    private final Runnable offLimitsAlarmRunnable = new Runnable() {
        @Override
        public void run() {
            if (safeZone == null) {
                AppLog.logWarnWithTag(LOG_TAG, "No longer sending offlimits alarm..Safe zone was removed in the meantime");
                return;
            }
            try {
                if (safeZone.getGeofenceState().getState() == GeofenceState.State.INSIDE
                        && safeZone.getGeofenceState().getConfidence() == GeofenceState.Confidence.CERTAIN) {
                    AppLog.logDebugWithTag(LOG_TAG, "The user is already within the safety area again..stopping alert from being sent/sounding!");
                    return;
                }
                dealWithOffLimits(getCurrentLocation());
            } finally {
                setAlertState(false);
            }
        }
    };
    /**
     * Re-applies the current status with force, so the requester is restarted for that status
     * after setAlertState had set both providers' minimum time to 0.
     */
    private final Runnable restartStatusRunnable = new Runnable() {
        @Override
        public void run() {
            changeStatus(getStatus(), true);
        }
    };
    private Handler handler;
    private String bestProvider = "";
    private LockStatus lockStatus = LockStatus.NOT_LOCKED;
    private ProviderStatus providerStatus = ProviderStatus.NO_PROVIDER;
    private Safezone safeZone = null;
    private Address currentAddress = null;
    private LocationFhp currentLocation = null;
    private Geocoder geocoder = null;
    private Context context;
    private GpsManager callback;
    private AlertPlayer sirenPlayer;


    /**
     * Leaves context, geocoder, callback and siren player unset. The handler is built from the
     * callback field, which is still null at this point.
     */
    protected  GuideMeState( ) {
        handler = new GpsManagerHandler(callback);
    }

    /**
     * The recent-alert state is read only here, so alerts stored later do not change
     * noRecentAlerts for this instance.
     */
    public GuideMeState(GpsManager gpsCallback) {
        this.context = SmartCompanionApplication.getAppContext();
        this.geocoder = new Geocoder(context, Locale.getDefault());
        this.callback = gpsCallback;
        handler = new GpsManagerHandler(callback);
        sirenPlayer = new AlertPlayer(context, DEFAULT_UPDATE_INTERVAL, 3, true);
        updateRecentAlertState();
        registerLocaleReceiver();
    }

    private void registerLocaleReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        SmartCompanionApplication.getAppContext().registerReceiver(localeReceiver, intentFilter);
    }

    /**
     * Only AT_HOME maps to the network provider. Every other status, NOT_LISTENING included, maps
     * to GPS.
     */
    public String providerForStatus(GuideMeState.Status st) {
        switch (st) {
            case AT_HOME:
                return LocationManager.NETWORK_PROVIDER;
            default:
                return LocationManager.GPS_PROVIDER;
        }
    }

    /**
     * Any GPS location passes, whatever its age. Other locations pass when the corrected time is
     * no more than maxTime old: with maxTime 120000, a network location corrected 90 s ago gives
     * true and one 150 s ago gives false.
     */
    public boolean isRecentLocation(LocationFhp location, long maxTime) {

        String provider = location.getProvider();
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            AppLog.logDebugWithTag(LOG_TAG, "Accepting cached GPS location!");
            return true;
        }

        long timeDelta = System.currentTimeMillis() - location.getCorrectedTime();
        return (timeDelta <= maxTime);

    }

    public Safezone getSafeZone() {
        return safeZone;
    }

    /**
     * Always resets the alert flags, even when the zone is null, so an exit pending on the old
     * zone cannot carry over. A non-null zone is registered as the POI helper's safe place and
     * triggers a NEED_FIX pass. callback must be set, because it is dereferenced on every call.
     */
    public synchronized void setSafeZone(Safezone zone, boolean saveToDb) {
        safeZone = zone;
        resetAlertState();
        if (safeZone != null) {
            if (saveToDb) {
                safeZone.save();
            }
            POIHelper poiHelper = callback.getPoiHelper();
            if (poiHelper != null) {
                poiHelper.setSafeplace(new PointOfInterest(safeZone));
            }
            handler.post(fixStatusRunnable);
        }
        PoiTextLogger logger = callback.getLocationListener();
        if (logger != null && logger.isInitialized()) {
            logger.logEvent(safeZone);
            logger.logEventDirect(safeZone);
        }
    }

    /**
     * Does nothing without a zone. The POI at index 0 is deleted only when the helper's safe place
     * is flagged as a safe zone. The final setSafeZone(null, true) saves nothing, because its save
     * step needs a non-null zone.
     */
    public void clearSafeZone() {
        if (safeZone != null) {
            safeZone.deleteZone();
            POIHelper poiHelper = callback.getPoiHelper();
            PointOfInterest safePlace = poiHelper.getSafeplace();
            if (safePlace != null && safePlace.isSafezone()) {
                poiHelper.deletePOI(0, true);
            }
            setSafeZone(null, true);
        }
    }

    private void resetAlertState() {
        alertSent = false;
        sirenActive = false;
        ListeningModeFlags.reset();
    }

    /**
     * Falls back to the homeLabel string when there is no zone or the zone has an empty address.
     */
    public String getSafeZoneLabel() {
        Context appContext = SmartCompanionApplication.getAppContext();
        String address;
        if (safeZone != null) {
            address = TextUtils.isEmpty(safeZone.getAddress()) ? appContext.getString(R.string.homeLabel) : safeZone.getAddress();
        } else {
            address = appContext.getString(R.string.homeLabel);
        }
        return address;
    }

    /**
     * A missing address is detected by comparing the label with homeLabel, so a zone whose address
     * text equals that label also takes this path.
     */
    public void requestSafeZoneAddress() {
        if (safeZone != null && getSafeZoneLabel().equals(SmartCompanionApplication.getAppContext().getString(R.string.homeLabel))) {
            AppLog.logVerbose(LOG_TAG, "There's no safe place address, trying to get it now");
            safeZone.removeFromMap();
        }
    }

    /**
     * Acts only when the zone has no icon yet.
     */
    public void requestSafeZoneStreetView() {
        if (safeZone != null && safeZone.getIcon() == null) {
            AppLog.logVerbose(LOG_TAG, "There's no safe place streetview, trying to get it now");
            safeZone.drawOnMap();
        }

    }

    private boolean isAlertSent() {
        return alertSent;
    }

    private void setAlertSent(boolean alertSent) {
        this.alertSent = alertSent;
    }

    private void setSirenActive(boolean sirenActive) {
        this.sirenActive = sirenActive;
    }

    /**
     * Returns "none" when there is no location or it has no provider. setProviderAndLock compares
     * this value with bestProvider.
     */
    public String getCurrentProvider() {
        if (currentLocation != null && currentLocation.getProvider() != null) {
            return currentLocation.getProvider();
        }
        return "none";
    }

    public LocationFhp getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Stores the location only when the judge accepts it. Judging can itself switch the status to
     * NEED_FIX and logs the assessment. The address is cleared so that an address from the old
     * position is never paired with the new one.
     */
    public void setCurrentLocation(LocationFhp location) {
        boolean isAcceptable = isLocationAccepted(location,currentLocation);
        if (isAcceptable) {
            this.currentLocation = location;
            this.currentAddress = null;
        }
    }

    /**
     * Stores the location without judging it; callers judge first when they need to.
     */
    public void setNewLocation(LocationFhp location, Address address, boolean force) {
        if (location == null) {
            AppLog.logWarnWithTag(LOG_TAG, "setNewLocation invoked with null location");
            return;
        }
        // A non-forced location from the best provider locks onto that provider. The lock check
        // keeps setProviderAndLock from running again while already locked.
        if (!force) {
            if (areEqual(location.getProvider(), bestProvider) && lockStatus != LockStatus.LOCKED) {
                setProviderAndLock(ProviderStatus.BEST_PROVIDER, LockStatus.LOCKED);
            }
        }
        // Reference comparison, used only to decide whether to log.
        if (currentLocation != location) {
            AppLog.logDebugWithTag(LOG_TAG, "Updating location: " + location);
        }
        currentLocation = location;
        if (address != null) {
            currentAddress = address;
        } else {
            if (currentAddress != null && currentAddress.getAddressLine(0) != null) {
                currentAddress.setAddressLine(0, SmartCompanionApplication.getAppContext().getString(R.string.noLocationMsg));
                currentAddress.setLocality(null);
            }
        }
    }

    public long getLastGpsTime() {
        return lastGpsTime;
    }

    public void setLastGpsTime(long lastGpsTime) {
        this.lastGpsTime = lastGpsTime;
    }

    public String getBestProvider() {
        return bestProvider;
    }

    public LockStatus getLockStatus() {
        return lockStatus;
    }

    public void setBestProvider(String provider) {
        AppLog.logDebugWithTag(LOG_TAG, "Setting " + provider + " as best provider");
        bestProvider = provider;
    }

    /**
     * GPS maps to network; any other value, including the passive provider, maps to GPS.
     */
    public String getAlternativeProvider(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return LocationManager.GPS_PROVIDER;
    }

    public ProviderStatus getProviderStatus() {
        return providerStatus;
    }

    /**
     * Changes only the lock; unlike setProviderAndLock it never stops other listeners.
     */
    void setLockStatus(LockStatus newLockStatus) {
        lockStatus = newLockStatus;
        AppLog.logDebugWithTag(LOG_TAG, "Provider status: " + providerStatus.toString() + "; Lock status: " + lockStatus.toString());
    }

    public Address getCurrentAddress() {
        return currentAddress;
    }

    /**
     * Does nothing when there is no current location or when GuideMeFacade is initialized. The
     * task always gets fixed = false. The fixed argument becomes its safe-zone notification flag,
     * and the last argument, an alert id at the callers here, is passed as the zone name.
     */
    public void requestAddressUpdate(boolean fixed, boolean exiting, String currentZone) {
        if (currentLocation == null || GuideMeFacade.getInstance().isInitialized()) {
            return;
        }

        AppLog.logDebugWithTag(LOG_TAG, "Updating address... (forced)");
        ReverseGeocodeTask task = new ReverseGeocodeTask(this);
        task.setLocation(currentLocation);
        task.setFixed(false);
        task.setNotifySafeZone(fixed);
        task.setExiting(exiting);
        task.setZoneName(currentZone);
        new Thread(task, ReverseGeocodeTask.class.getSimpleName()).start();
    }

    public Status getStatus() {
        return status;
    }


    /**
     * Assigns the status with none of changeStatus's side effects: no listener restart, no
     * runnable handling and no change to addressAllowed.
     */
    public void setStatus(Status newStatus) {
        AppLog.logInfo(LOG_TAG, "Status set to " + newStatus);
        status = newStatus;
    }

    /**
     * Geocoder looseness is first chosen from battery level, then each case sets every interval;
     * NEED_FIX also overrides the looseness with 1000. Statuses with no case, such as
     * NOT_LISTENING, keep the previous values. For example AT_HOME gives acceptableInterval 3 + 1
     * = 4 minutes.
     */
    public void applyStatusSettings(Status newStatus) {
        AppLog.logDebugWithTag(LOG_TAG, "setting vars according to " + newStatus);
        // Relies on the declaration order of BatteryStatus: values declared at or after OK count
        // as good enough for the smaller looseness.
        if (StateService.batteryStatus.ordinal() >= StateService.BatteryStatus.OK.ordinal()) {
            geocoderLooseness = 10000;
        } else {
            geocoderLooseness = 20000;
        }
        switch (newStatus) {
            case AT_HOME:
                networkMinUpdateInterval = Utils.minutesToMillis(3);
                gpsMinUpdateInterval = Utils.minutesToMillis(10);
                bestProviderTimeoutTime = Utils.minutesToMillis(15);
                bestProviderWaitTime = Utils.minutesToMillis(1);
                minUpdateDistance = 0;
                acceptableInterval = networkMinUpdateInterval + Utils.minutesToMillis(1);
                acceptableAccuracyLoss = 500;
                break;
            case NEED_FIX:
                networkMinUpdateInterval = 0;
                gpsMinUpdateInterval = 0;
                minUpdateDistance = 0;
                acceptableInterval = Utils.minutesToMillis(5);
                acceptableAccuracyLoss = 3500;
                if (safeZone == null) {
                    bestProviderWaitTime = Utils.minutesToMillis(3);
                } else {
                    bestProviderWaitTime = Utils.minutesToMillis(2);
                }
                bestProviderTimeoutTime = Utils.minutesToMillis(5);
                geocoderLooseness = 1000;
                break;
            case AWAY_FROM_BORDER:
                networkMinUpdateInterval = Utils.minutesToMillis(3.5);
                gpsMinUpdateInterval = Utils.minutesToMillis(4.5);
                minUpdateDistance = 0;
                acceptableInterval = Utils.minutesToMillis(6.5);
                acceptableAccuracyLoss = 700;
                bestProviderWaitTime = Utils.minutesToMillis(1.5);
                if (StateService.batteryStatus == StateService.BatteryStatus.DYING) {
                    bestProviderTimeoutTime = Utils.minutesToMillis(10);
                } else {
                    bestProviderTimeoutTime = Utils.minutesToMillis(5);
                }
                break;
            case NEAR_BORDER:
                if (StateService.batteryStatus.ordinal() >= StateService.BatteryStatus.OK.ordinal()) {
                    networkMinUpdateInterval = Utils.minutesToMillis(3);
                    gpsMinUpdateInterval = Utils.minutesToMillis(2);
                } else {
                    networkMinUpdateInterval = Utils.minutesToMillis(3.5);
                    gpsMinUpdateInterval = Utils.minutesToMillis(3);
                }
                minUpdateDistance = 0;
                acceptableInterval = Utils.minutesToMillis(4);
                acceptableAccuracyLoss = 700;
                if (StateService.batteryStatus.ordinal() >=  StateService.BatteryStatus.OK.ordinal()) {
                    bestProviderWaitTime = Utils.minutesToMillis(2);
                } else {
                    bestProviderWaitTime = Utils.minutesToMillis(1.5);
                }
                bestProviderTimeoutTime = Utils.minutesToMillis(5);
                break;
            case OFF_LIMITS:
                networkMinUpdateInterval = Utils.minutesToMillis(2);
                gpsMinUpdateInterval = Utils.minutesToMillis(1);
                minUpdateDistance = 0;
                acceptableInterval = Utils.minutesToMillis(3);
                acceptableAccuracyLoss = 700;
                bestProviderWaitTime = Utils.minutesToMillis(2);
                bestProviderTimeoutTime = Utils.minutesToMillis(5);
                break;
            case NAVIGATION:
                // A 60-minute network interval and wait time effectively leave navigation to GPS,
                // and the timeout of 0 means no waiting for the best provider.
                networkMinUpdateInterval = Utils.minutesToMillis(60);
                gpsMinUpdateInterval = 0;
                minUpdateDistance = 0;
                acceptableInterval = TimeUnit.SECONDS.toMillis(5);
                acceptableAccuracyLoss = 20;
                bestProviderWaitTime = Utils.minutesToMillis(60);
                bestProviderTimeoutTime = Utils.minutesToMillis(0);
                break;
            case POI_MONITORING:
                networkMinUpdateInterval = Utils.minutesToMillis(3.5);
                gpsMinUpdateInterval = Utils.minutesToMillis(4.5);
                minUpdateDistance = 0;
                acceptableInterval = Utils.minutesToMillis(6.5);
                acceptableAccuracyLoss = 700;
                bestProviderWaitTime = Utils.minutesToMillis(1.5);
                if (StateService.batteryStatus == StateService.BatteryStatus.DYING) {
                    bestProviderTimeoutTime = Utils.minutesToMillis(10);
                } else {
                    bestProviderTimeoutTime = Utils.minutesToMillis(5);
                }
                break;
        }
        // Until a GPS fix exists, every GPS-based status polls GPS without a minimum interval.
        // AT_HOME maps to network, so it keeps its 10-minute GPS interval.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!gpsFix && GuideMeState.this.providerForStatus(newStatus).equals(LocationManager.GPS_PROVIDER)) {
                AppLog.logVerbose(LOG_TAG, "mGpsMinUpdateInterval set to 0, because we don't have a gps lock yet");
                gpsMinUpdateInterval = 0;
            }
        }

        AppLog.logDebugWithTag(LOG_TAG, "mNetworkMinUpdateInterval: " + networkMinUpdateInterval + "\n mGpsMinUpdateInterval: " + gpsMinUpdateInterval + "\n mMinUpdateDistance: " + minUpdateDistance + "\n mAcceptableInterval: " + acceptableInterval + "\n mAcceptableAccuracyLoss: " + acceptableAccuracyLoss + "\n mBestProviderWaitTime: " + bestProviderWaitTime + "\n mBestProviderTimeoutTime: " + bestProviderTimeoutTime + "\n mGeocoderLooseness: " + geocoderLooseness);
    }

    /**
     * Stops every other listener only on the way into a best-provider lock, and only when the
     * current location's provider differs from bestProvider. Called from setNewLocation before the
     * new location is stored, so it compares the previous location: previous network, new GPS,
     * best GPS stops the others; previous GPS stops nothing.
     */
    public void setProviderAndLock(ProviderStatus aProviderStatus, LockStatus aLockStatus) {
        if (aProviderStatus == ProviderStatus.BEST_PROVIDER && aLockStatus == LockStatus.LOCKED && !areEqual(getCurrentProvider(), bestProvider) && lockStatus != LockStatus.LOCKED) {
            AppLog.logDebugWithTag(LOG_TAG, "Best provider (" + bestProvider + ") lock obtained, stopping other listeners");
            callback.getLocationRequester().stopAllExcept(bestProvider);
        }
        providerStatus = aProviderStatus;
        lockStatus = aLockStatus;
        AppLog.logDebugWithTag(LOG_TAG, "Provider status: " + providerStatus.toString() + "; Lock status: " + lockStatus.toString());
    }

    /**
     * Works in stages, each of which can return early: no location, monitoring off, POI-only
     * monitoring, no safe zone, and finally full safe-zone evaluation with alert checks.
     */
    public void updateStatus() {
        LocationFhp currentLocation = getCurrentLocation();
        Safezone safezone = getSafeZone();
        PoiTextLogger textLogger = callback.getLocationListener();
        LocationRequester locationRequester = callback.getLocationRequester();

        AppLog.logDebugWithTag(LOG_TAG, "updating the status according to " + currentLocation);
        // addressAllowed is false after any switch other than to NEED_FIX, so a missing location
        // then restarts listening without the NEED_FIX setting.
        if (currentLocation == null) {
            if (!isAddressAllowed()) {
                AppLog.logWarnWithTag(LOG_TAG, "currentLocation is null, there is no chance to update the status... Restarting");
                locationRequester.restartListening(false);
            }
            return;
        }

        ILocationMonitoringSettings locSettings = SettingsManager.getInstance().getRepository().getLocationMonitoringSettings();
        // With monitoring off, NEED_FIX is kept and passive locations leave the status alone.
        // Other locations fall through to the checks below.
        if (!locSettings.isAnyMonitoring()) {
            if (status == Status.NEED_FIX) {
                if (textLogger != null && textLogger.isInitialized()) {
                    textLogger.logLocationStatus(currentLocation, Status.NOT_LISTENING, false, "Location monitoring disabled");
                }
                AppLog.logDebugWithTag(LOG_TAG, "updateStatus: keeping in " + status);
                return;
            } else {
                if (areEqual(currentLocation.getProvider(), LocationManager.PASSIVE_PROVIDER)) {
                    AppLog.logDebugWithTag(LOG_TAG, "Passive location. Leaving status as it was");
                    return;
                }
            }
        }

        if (locSettings.isPoiMonitoring() && !locSettings.isLocationMonitoring()) {
            AppLog.logDebugWithTag(LOG_TAG, "Monitoring POIs only. Setting status to " + Status.POI_MONITORING);
            changeStatus(Status.POI_MONITORING, false);
            return;
        }

        if (safezone == null) {
            //There's no safe zone yet
            if (status == Status.NEED_FIX) {
                if (currentLocation.getProvider().equals(LocationManager.GPS_PROVIDER) && currentLocation.getAccuracy() < 10) {
                    AppLog.logDebugWithTag(LOG_TAG, "> Accurate initial GPS location obtained, disabling listening..");
                    changeStatus(Status.NOT_LISTENING, false);
                } else {
                    if (currentLocation.getProvider().equals(LocationManager.NETWORK_PROVIDER) && currentLocation.getAccuracy() <= 50) {
                        if (!isAltProviderActive()) {
                            locationRequester.stopListeningProvider(LocationManager.GPS_PROVIDER);
                            AppLog.logDebugWithTag(LOG_TAG, "> Accurate initial network location obtained,disabling GPS listening..");
                            setAltProviderActive(true);
                        }
                    }
                }
            }
            if (textLogger != null && textLogger.isInitialized()) {
                textLogger.logLocationStatus(currentLocation, Status.NOT_LISTENING, false, "No safezone yet");
            }
            AppLog.logDebugWithTag(LOG_TAG, "No safezone. Returning");
            return;
        }

        //If a safe zone exists we can evaluate the location according to its safe zone
        safeZone.evaluateLocation(currentLocation);
        Status newStatus = StatusResolver.resolveStatusFromState(safeZone, status);
        checkSafezoneAlerts(safeZone.getGeofenceState());

        // NOT_LISTENING is never left from here; only another changeStatus call moves the status
        // out of it.
        if (status != Status.NOT_LISTENING && newStatus != status) {
            AppLog.logDebugWithTag(LOG_TAG, "oldStatus: " + status + "; new Status: " + newStatus);
            changeStatus(newStatus, false);
        }
    }

    /**
     * Handles a received location
     *
     * @param location The location in question
     * @param updateStatus Whether the location is forced (skips the best provider lock check)
     */
    public void processLocation(LocationFhp location, boolean updateStatus) {

        if (location == null) {
            AppLog.logDebugWithTag(LOG_TAG, "Null location. Returning");
            return;
        }

        // areEqual tolerates a null provider.
        if(areEqual(location.getProvider(), LocationManager.GPS_PROVIDER)) {
            lastGpsTime = SystemClock.elapsedRealtime();

            if(!gpsFix) {
                setGpsFix(true);
            }
        }

        // Geocoding is skipped only when all of these hold: a current location, an address with a
        // first line, and a pending location exist; the formatted address is not the noLocationMsg
        // text; and the new location is within geocoderLooseness of the pending one. With
        // looseness 1000, a location 400 from the pending one reuses the address.
        String geocoderString = AddressUtils.formatAddress(currentAddress, context);
        boolean trySkippingGeocoding =
                currentLocation != null && currentAddress != null && pendingLocation != null && currentAddress
                        .getAddressLine(0) != null && !geocoderString.equals(context.getString(R.string.noLocationMsg)) &&
                        location.distanceTo(pendingLocation) <= geocoderLooseness;

        // request a new address if there is no usable address yet or if the new location is
        // outside the acceptable range
        if (!GuideMeFacade.getInstance().isInitialized()  && (currentLocation == null || !trySkippingGeocoding)) {
            AppLog.logDebugWithTag(LOG_TAG, "Updating address for...lat: " + location.getLatitude() + "; lon: " + location.getLongitude());
            // The geocode task starts even when the location is rejected. An accepted location is
            // stored with a null address first, which blanks the old address line until geocoding
            // finishes.
            previousLocation = pendingLocation;
            pendingLocation = location;
            boolean accept = isLocationAccepted(location, currentLocation);
            if (accept) {
                setNewLocation(location, null, updateStatus);
                updateStatus();
            }
            ReverseGeocodeTask task = new ReverseGeocodeTask(this);
            task.setLocation(location);
            task.setFixed(updateStatus);
            new Thread(task, ReverseGeocodeTask.class.getSimpleName()).start();

        } else {
            // Locations on this path are stored without passing through isLocationAccepted.
            AppLog.logDebugWithTag(LOG_TAG, "Location update: Skipping mGeocoder for this " + location.getProvider() + " location: ");
            setNewLocation(location, currentAddress, updateStatus);
            updateStatus();
        }
    }

    /**
     * Decides whether the provided location is valid or not.
     *
     * @param location the location in question
     * @param previousLoc the previous location to compare it with
     *
     * @return <em>true</em> if the provided location is valid, <em>false</em> otherwise.
     */
    public boolean isLocationAccepted(LocationFhp location, LocationFhp previousLoc) {
        // Only isPassed decides the return value. The assessment message is matched against fixed
        // judge texts: an unreliable-HDOP result after a gap longer than acceptableInterval forces
        // NEED_FIX (in NEAR_BORDER, a gap of 5 minutes against 4), and the accepting texts resolve
        // a status used only for logging.
        LocationJudge judge = new LocationJudge(this);
        judge.setForceAccept(this.addressAllowed);
        LocAssessment locationAssessment = judge.assess(location, previousLoc);

        Status newStatus = status;
        String locMessage = locationAssessment.getMessage();
        AppLog.logDebugWithTag(LOG_TAG, "Location assessment reason: " + locMessage);
        // Exact text comparison, so any change to the judge's wording silently disables these
        // branches.
        if(locMessage.equals("GPS location is unreliable (HDOP).")) {
            if (previousLoc != null && location.getTime() - previousLoc.getTime() > acceptableInterval) {
                changeStatus(Status.NEED_FIX, false);
                newStatus = status;
            }
        }

        else if (locMessage.equals("No previous location was available yet.") ||
                locMessage.startsWith("Location is significantly newer. Time delta(s): ") ||
                locMessage.startsWith("Location is more accurate by (m)") ||
                locMessage.equals("Location is newer and not less accurate") ||
                locMessage.equals("(GPS -> Non-GPS): Needed a fix and this location seems valid compared to the last GPS location.") ||
                locMessage.equals("(GPS -> Non-GPS) Distance from the last GPS location is acceptable") ||
                locMessage.startsWith("Location is newer and not significantly less accurate.") ||
                locMessage.equals("Duplicate location (passive?)") ||
                locMessage.equals("non-passive location is not older nor less accurate")
                ) {
            newStatus = StatusResolver.resolveStatusForLocation(location, safeZone,status);
        }

        AppLog.logDebugWithTag(LOG_TAG, "Guide me status: " + newStatus);
        PoiTextLogger logger = callback.getLocationListener();
        if (logger != null && logger.isInitialized()) {
            logger.logLocationStatus(location, newStatus, !locationAssessment.isPassed(), locMessage);
        }

        return locationAssessment.isPassed();
    }

    /**
     * Reacts only while location monitoring is on and a location exists. CERTAIN OUTSIDE alarms at
     * once if accuracy is 2 or better or GuideMeFacade is initialized. Otherwise a deferred alarm
     * is scheduled, but only if none is pending and either the siren can still start with
     * caretaker alerts on or no alert was sent yet.
     */
    private void checkSafezoneAlerts(GeofenceState geofenceState) {
        ILocationMonitoringSettings locSettings =
                SettingsManager.getInstance().getRepository().getLocationMonitoringSettings();

        boolean isUserMonitored = locSettings.isLocationMonitoring();
        if (currentLocation == null || !isUserMonitored) {
            AppLog.logErrorWithTag(LOG_TAG, "checkSafezoneAlerts: currentLocation is null");
            return;
        }

        boolean shouldReact = geofenceState.getConfidence() == GeofenceState.Confidence.CERTAIN &&
                geofenceState.getState() == GeofenceState.State.OUTSIDE;
        boolean isLocationGoodEnough = currentLocation.getAccuracy() <= 2 ||
                GuideMeFacade.getInstance().isInitialized();
        if (shouldReact) {
            if (isLocationGoodEnough) {
                cancelOffLimitsAlarm();
                dealWithOffLimits(currentLocation);
            } else if ((!sirenActive && SettingsManager.getInstance().getRepository().getLocationMonitoringSettings()
                    .isCaretakerAlerts() || !alertSent) && !alertActive) {
                // Removing first keeps at most one deferred alarm in the queue.
                handler.removeCallbacks(offLimitsAlarmRunnable);
                setAlertState(true);
                AppLog.logInfo(LOG_TAG,
                        "> waitingForBetterLocationToSendAlert: will send sms/sound alarm in " +
                                GpsManager.GPS_ON_TOO_LONG_MS/(60*1000) + " minute(s)");
                handler.postDelayed(offLimitsAlarmRunnable, GpsManager.GPS_ON_TOO_LONG_MS);
            }
        } else {
            if (geofenceState.getState() == GeofenceState.State.INSIDE && geofenceState.getConfidence() == GeofenceState.Confidence.CERTAIN) {
                dealWithBackToSafeLimits(currentLocation);
            }
        }
    }


    /**
     * Takes the newest timestamp from listAlerts and then looks in listAlertsSince for any alert
     * newer than it. Both queries use the current time. If the first list has a newest value of
     * 1000 and the second contains 1500, noRecentAlerts becomes false. If both lists are empty, it
     * becomes true.
     */
    private void updateRecentAlertState() {
        AlertRepository alertRepository = AlertManager.getInstance().getRepository();
        List<IAlertModel> thirtyMinAgoAlerts = alertRepository.listAlerts( Calendar.getInstance().getTimeInMillis());
        List<IAlertModel> recentAlerts = alertRepository
                .listAlertsSince( Calendar.getInstance().getTimeInMillis());
        long mostRecent = Long.MIN_VALUE;
        for (IAlertModel alert : thirtyMinAgoAlerts) {
            if(alert.getTimestamp() > mostRecent) {
                mostRecent = alert.getTimestamp();
            }
        }
        for(IAlertModel alert : recentAlerts) {
            if(alert.getTimestamp() > mostRecent ) {
                noRecentAlerts = false;
                return;
            }
        }
        noRecentAlerts = true;
    }

    /**
     * Clears the siren flag but does not stop the player. The ENTER_SAFEZONE alert, the track
     * event and the address request happen only if an exit had been recorded. The dismiss
     * broadcast is sent every time.
     */
    private void dealWithBackToSafeLimits(LocationFhp location) {
        if (!ListeningModeFlags.isSecond()) {
            ListeningModeFlags.setSecond();
        }

        setSirenActive(false);
        IAlertModel alert = null;
        String alertId = null;
        if (alertSent) {
            alert = AlertManager.getInstance().getModelFactory().createAtLocationWithText(location, "ENTER_SAFEZONE");

            if (SettingsManager.getInstance().getRepository().getCaregiversInformationSettings()
                            .isUseCascadingAlarms()) {
                alert.setSmsSent(CaregiversManager.CaregiverType.MAIN.name());
            }
            alert.saveAsync();

            PoiTextLogger textLogger = callback.getLocationListener();
            if (textLogger != null && textLogger.isInitialized()) {
                textLogger.logTrackEvent(new TrackEventPojo(-1, TrackEventPojo.TrackEventType.ENTER_SAFEZONE, -1));
            }

            if (alert != null) {
                alertId = alert.getId();
            }
        }

        Intent stopIntent = new Intent(SafezoneDialog.ACTION_DISMISS_DIALOG);
        context.sendBroadcast(stopIntent);

        // The alert id goes to requestAddressUpdate as its zone name, and notify is true with
        // exiting false.
        if(SettingsManager.getInstance().getRepository().getPrivacySettings()
                        .isAlertLocation() && alertSent) {
            try {
                requestAddressUpdate(true, false, alertId);
            } catch (Exception e) {
                Log.e(LOG_TAG, "dealWithBackToSafeLimitsAlert: " + e.getMessage());
            }
        }
        // Cleared last, because the checks above need the old value.
        alertSent = false;
    }

    /**
     * Handles a state change notification request
     *
     * @param newStatus The state to change to
     * @param force Whether the change should be done immediately or not
     */
    public void changeStatus(Status newStatus, boolean force) {
        AppLog.logDebugWithTag(LOG_TAG, "setStatus: received " + newStatus + " forcing: " + force);
        LocationRequester locationRequester = callback.getLocationRequester();
        ILocationMonitoringSettings locSettings =
                SettingsManager.getInstance().getRepository().getLocationMonitoringSettings();

        boolean isLocationMonitoring = locSettings.isLocationMonitoring();
        boolean isPoiMonitoring = locSettings.isPoiMonitoring();
        boolean isAnyMonitoring = isLocationMonitoring || isPoiMonitoring;

        boolean isPoiOnly = isPoiMonitoring && !isLocationMonitoring;
        boolean isNoMonitoring = !isPoiMonitoring && !isLocationMonitoring;

        if (newStatus == status && !force) {

            if (newStatus == Status.NEED_FIX) {
                if(isAnyMonitoring) {
                    AppLog.logVerbose(LOG_TAG, "Location monitoring enabled: removing stopListeningRunnable");
                    handler.removeCallbacks(stopListeningRunnable);
                }
                else {
                    AppLog.logVerbose(LOG_TAG, "Location monitoring disabled: registering mStopListeningRunnable");
                    handler.removeCallbacks(stopListeningRunnable);
                    handler.postDelayed(stopListeningRunnable, STOP_LISTENING_DELAY);
                }
            }

            AppLog.logDebugWithTag(LOG_TAG, "received repeated status and not forcing");
            return;
        }

        removeStatusMessages();

        status = newStatus;
        AppLog.logDebugWithTag(LOG_TAG, "New status is " + newStatus);
        // Cleared on every real switch; only the NEED_FIX branch sets it back to true.
        this.addressAllowed = false;

        if (newStatus == Status.NEED_FIX) {
            // With nothing monitored, a NEED_FIX still gets one fix: listening stops after
            // STOP_LISTENING_DELAY if monitoring stays off.
            if (isNoMonitoring) {
                handler.removeCallbacks(stopListeningRunnable);
                handler.postDelayed(stopListeningRunnable, STOP_LISTENING_DELAY);
            } else {
                handler.removeCallbacks(stopListeningRunnable);
            }

            setAltProviderActive(false);
            addressAllowed = true;
            locationRequester.restartListening(true);
        } else if (newStatus == Status.NOT_LISTENING) {
            // Only the GPS listener is stopped here; the network listener is left to the
            // requester.
            locationRequester.stopListeningProvider(LocationManager.GPS_PROVIDER);
            AppLog.logInfo(LOG_TAG, "=== GpsManager: STOPPED LISTENING ===");
        } else {

            // POI-only monitoring allows just POI_MONITORING and NAVIGATION; any other request is
            // redirected to NOT_LISTENING.
            if(isPoiOnly ) {
                if (newStatus != Status.POI_MONITORING && newStatus != Status.NAVIGATION) {
                    AppLog.logWtf(LOG_TAG, "trying to set an illegal status while monitoring POI's only. Status: " +
                            newStatus + ". Resetting to NOT_LISTENING.");
                    changeStatus(Status.NOT_LISTENING,false);
                    return;
                }
            }


            // With safe-zone monitoring on, POI_MONITORING is replaced by NEED_FIX so the zone
            // statuses can be resolved.
            if (newStatus == Status.POI_MONITORING && isLocationMonitoring) {
                AppLog.logDebugWithTag(LOG_TAG, "if location monitoring is enabled, the safezone related " +
                        "statuses have priority over this one. Resetting to NEED_FIX.");
                changeStatus(Status.NEED_FIX,false);
                return;
            }

            // NAVIGATION is the one status allowed to listen while both monitoring settings are
            // off.
            if(newStatus != Status.NAVIGATION) {
                if(!isAnyMonitoring) {
                    AppLog.logWtf(LOG_TAG,"Tried to set a status other than NEED_FIX and " +
                            "NAVIGATION with location and POI monitoring off. Resetting to NOT_LISTENING");
                    changeStatus(Status.NOT_LISTENING,false);
                    return;
                }
            }

            handler.removeCallbacks(stopListeningRunnable);
            locationRequester.restartListening(false);
        }

    }

    /**
     * Called on each real status switch so that timers armed under the old status do not fire
     * under the new one.
     */
    private void removeStatusMessages() {
        // Reset listening timer...
        handler.removeMessages(4);

        // Reset timeout timer...
        handler.removeMessages(5);
    }

    /**
     * Replaces any pending timeout, so only the latest one can fire. The provider travels in the
     * message object; 300000 ms is logged as 300 seconds.
     */
    void startTimeoutTimer(long timeoutTime, String provider) {

        // Reset timeout timer...
        handler.removeMessages(5);

        AppLog.logDebugWithTag(LOG_TAG, "Started timeout timer for " + provider +
                " provider.. " + timeoutTime / 1000 + " seconds");
        Message timeoutMessage = Message.obtain();
        timeoutMessage.what = 5;
        timeoutMessage.obj = provider;
        handler.sendMessageDelayed(timeoutMessage, timeoutTime);

    }


    /**
     * Replaces any pending listening timer in the same way as startTimeoutTimer.
     */
    public void startListeningTimer(long delayInMillis, String provider) {

        // Reset listening timer...
        handler.removeMessages(4);
        AppLog.logDebugWithTag(LOG_TAG, "Timer started..listening " + provider + " provider for " + delayInMillis / 1000 + " seconds");
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = provider;
        handler.sendMessageDelayed(msg, delayInMillis);

    }

    /**
     * Doubles the larger of the two minimum intervals and clamps the result to between 10 and 15
     * minutes. AT_HOME: 2 × 10 = 20 minutes, capped to 15. NEED_FIX: 0, raised to 10.
     * AWAY_FROM_BORDER: 2 × 4.5 = 9, raised to 10.
     */
    public long getUpdateInterval() {
        long maxInterval = 2 * Math.max(gpsMinUpdateInterval, networkMinUpdateInterval);
        if (maxInterval > MAX_WAIT_TIME) {
            return MAX_WAIT_TIME;
        } else if (maxInterval < MIN_WAIT_TIME) {
            return MIN_WAIT_TIME;
        } else {
            return maxInterval;
        }
    }

    public long getNetworkMinUpdateInterval() {
        return networkMinUpdateInterval;
    }

    public int getGeocoderLooseness() {
        return geocoderLooseness;
    }


    public long getGpsMinUpdateInterval() {
        return gpsMinUpdateInterval;
    }

    public long getAcceptableInterval() {
        return acceptableInterval;
    }

    public boolean hasGpsFix() {
        return gpsFix;
    }

    /**
     * Setting the same value does nothing. Gaining a fix clears the GPS-lost monitor's waiting
     * flag. Unless the status is NOT_LISTENING or NAVIGATION, the current status is then forced
     * again so the requester restarts with the changed GPS interval.
     */
    public void setGpsFix(boolean hasGpsFix) {
        if (gpsFix == hasGpsFix) {
            return;
        }
        if (hasGpsFix) {
            AppLog.logInfo(LOG_TAG, "GPS Fix acquired");
            GpsLostMonitor monitor = callback.getLostGpsMonitor();
            if(monitor != null) {
                if (monitor.isWaitingForGps()) {
                    monitor.setWaitingForGps(false);
                }
            }
        } else {
            AppLog.logInfo(LOG_TAG, "GPS Fix lost");
        }

        gpsFix = hasGpsFix;

        if (status == Status.NOT_LISTENING || status == Status.NAVIGATION) {
            //ignore new fix information
            return;
        }

        changeStatus(status, true);
    }

    public boolean isAltProviderActive() {
        return altProviderActive;
    }

    private void setAltProviderActive(boolean altProviderActive) {
        this.altProviderActive = altProviderActive;
    }

    public boolean isAddressAllowed() {
        return addressAllowed;
    }

    public void setAddressAllowed(boolean addressAllowed) {
        this.addressAllowed = addressAllowed;
    }


    public long getMinUpdateDistance() {
        return minUpdateDistance;
    }

    public long getBestProviderWaitTime() {
        return bestProviderWaitTime;
    }

    public long getBestProviderTimeoutTime() {
        return bestProviderTimeoutTime;
    }

    public LocationFhp getPreviousLocation() {
        return previousLocation;
    }

    public void setPendingLocation(LocationFhp pendingLocation) {
        this.pendingLocation = pendingLocation;
    }

    public Geocoder getGeocoder() {
        return geocoder;
    }

    private void setGeocoder(Geocoder pGeocoder) {
        geocoder = pGeocoder;
    }

    /**
     * Removes messages 0 and 1 and all four runnables. The listening and timeout timer messages (4
     * and 5) are left in place.
     */
    public void cancelPendingCallbacks() {
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeCallbacks(stopListeningRunnable);
            handler.removeCallbacks(fixStatusRunnable);
            handler.removeCallbacks(offLimitsAlarmRunnable);
            handler.removeCallbacks(restartStatusRunnable);
        }
    }

    public boolean isGeocodingEnabled() {
        return geocodingEnabled;
    }

    public void setGeocodingEnabled(boolean geocodingEnabled) {
        this.geocodingEnabled = geocodingEnabled;
    }

    public int getAcceptableAccuracyLoss() {
        return acceptableAccuracyLoss;
    }

    /**
     * Clears the alert state before removing the runnable; if an alarm was pending, that clear
     * schedules restartStatusRunnable.
     */
    public void cancelOffLimitsAlarm() {
        setAlertState(false);
        handler.removeCallbacks(offLimitsAlarmRunnable);
    }

    /**
     * Acts only on a change of value. Going active sets both providers' minimum time to 0 for
     * faster updates while waiting; going inactive restarts the current status after 15 s. In
     * NAVIGATION and NOT_LISTENING only the flag is stored.
     */
    public void setAlertState(boolean alertState) {
        boolean wasActive = alertActive;
        alertActive = alertState;
        if (status == Status.NAVIGATION || status == Status.NOT_LISTENING) {
            return;
        }
        if (wasActive && !alertState) {
            handler.postDelayed(restartStatusRunnable, TimeUnit.SECONDS.toMillis(15));
        } else if (!wasActive && alertState) {
            callback.getLocationRequester().updateMinTime(LocationManager.GPS_PROVIDER,0);
            callback.getLocationRequester().updateMinTime(LocationManager.NETWORK_PROVIDER,0);
        }
    }

    public boolean isAlertActive() {
        return alertActive;
    }

    /**
     * When recent alerts exist, the exit is only marked as sent: no alert, address request or
     * siren follows. Otherwise one EXIT_SAFEZONE alert is created per excursion, because alertSent
     * blocks the rest until a return or a zone reset.
     */
    private void dealWithOffLimits(LocationFhp location) {
        if(noRecentAlerts) {
            if(!ListeningModeFlags.isFirst()) {
                ListeningModeFlags.setFirst();
            }
        }
        else {
            setAlertSent(true);
            return;
        }
        IAlertModel alert = null;
        String alertId = null;
        if (!isAlertSent()) {
            alert = AlertManager.getInstance().getModelFactory().createAtLocationWithText(location, "EXIT_SAFEZONE");
            if (SettingsManager.getInstance().getRepository()
                            .getCaregiversInformationSettings()
                            .isUseCascadingAlarms()) {
                alert.setSmsSent(CaregiversManager.CaregiverType.MAIN.name());
            }

            alert.saveAsync();

            PoiTextLogger textLogger = callback.getLocationListener();
            if (textLogger != null && textLogger.isInitialized()) {
                textLogger.logTrackEvent(new TrackEventPojo(-1, TrackEventPojo.TrackEventType.EXIT_SAFEZONE, -1));
            }
            if (alert != null) {
                alertId = alert.getId();
            }
        }

        if(SettingsManager.getInstance().getRepository().getPrivacySettings().isAlertLocation()) {
            if (!isAlertSent()) {
                try {
                    requestAddressUpdate(true, true, alertId);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "dealWithOffLimitsAlert: " + e.getMessage());
                }
            }
        }
        // Set before the siren check, so a later call in the same excursion only retries the
        // siren.
        setAlertSent(true);

        if (SettingsManager.getInstance().getRepository().getLocationMonitoringSettings()
                .isCaretakerAlerts()) {
            startCaretakerAlarm();
        }

    }

    /**
     * Skipped in NAVIGATION. Siren and alarm service start once until sirenActive is cleared. A
     * failure to start the service is logged and does not stop the siren.
     */
    private void startCaretakerAlarm() {
        if (getStatus() == Status.NAVIGATION) {
            return;
        }
        if (!sirenActive) {
            setSirenActive(true);
            AppLog.logDebugWithTag(LOG_TAG,"User left the safezone -> playing siren and sending to launcher!");
            startSiren();

            try {
                startAlarmService();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Start alarm: " + e.getMessage());
            }
        }
    }

    private void startAlarmService() {
        context.startService(new Intent(context, getAlarmServiceClass()));
    }

    /**
     * Overridable so that a subclass can start a different service.
     */
    protected Class getAlarmServiceClass() {
        return LocationAlertDialogService.class;
    }

    private void startSiren() {
        sirenPlayer.start();
    }

    public void stopSiren() {
       sirenPlayer.stop();
    }

    /**
     * Null-safe: two nulls are equal, and one null is never equal to a non-null string.
     */
    public static boolean areEqual(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        }

        return str1.equals(str2);

    }

    /**
     * Stored together with LockStatus by setProviderAndLock; the initial value is NO_PROVIDER.
     */
    public enum ProviderStatus {
        /**
         * No location updates available (probably).
         */
        NO_PROVIDER,
        /**
         * The alt location provider has a fix and is providing updates, but the preferred location provider is still missing.
         */
        ALT_PROVIDER,
        /**
         * The preferred location provider has a fix
         */
        BEST_PROVIDER
    }

    public enum LockStatus {
        /**
         * Either the preferred location provider is active or an alternative provider is active and the lock on the preferred has been rejected at least once.
         */
        LOCKED,
        /**
         * Waiting for a location from the preferred provider.
         */
        WAITING_FOR_BEST_PROVIDER,
        /**
         * No location has been received from the preferred provider.
         */
        BEST_PROVIDER_TIMEOUT,
        /**
         * No locations have been received yet.
         */
        WAITING_FOR_ANY_PROVIDER,
        /**
         * A location has been received, the preferred provider still can not be locked.
         * The acceptable interval has not expired yet.
         */
        NOT_LOCKED,
    }
}
