/*
 * Handles each location intent on the IntentService worker thread. Outside navigation it logs the
 * fix to the PoiTextLogger. When the location app is active, it re-arms the
 * too-long-without-locations alarm for non-passive fixes under location monitoring, records the
 * GPS time and lets GuideMeState judge the fix. Accepted fixes are processed, persisted when
 * sharing is on, and announced by a local broadcast. The finally block completes the wakeful
 * intent on every path.
 */
package pt.fraunhofer.guide_me.location.core;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.couch.LocationPersister;
import pt.fraunhofer.guide_me.location.utils.AlarmHelper;
import pt.fraunhofer.guide_me.location.utils.PoiTextLogger;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.receivers.BroadcastReceiverTooLongWithoutLocations;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class LocationProcessorIntentService extends IntentService {
    private static final String TAG = LocationProcessorIntentService.class.getSimpleName();
    /**
     * One persister shared by every instance of the service.
     */
    private static final LocationPersister locationPersister = LocationPersister.getInstance();

    /**
     * The keys are prefixed with the simple class name, for example
     * "LocationProcessorIntentService.location_key".
     */
    public static final String LOCATION_KEY = TAG + ".location_key";
    public static final String REQUEST_ID_KEY = TAG + ".request_id";

    public LocationProcessorIntentService() {
        super(TAG);
    }

    /**
     * Plain startService with the caller's intent, which must already carry LOCATION_KEY and
     * usually REQUEST_ID_KEY.
     */
    static void launch(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.logDebugWithTag(TAG, "LocationProcessorIntentService#onHandleIntent");

        try {
            if (!intent.hasExtra(LOCATION_KEY)) {
                AppLog.logWarnWithTag(TAG, "No location received here. Returning now.");
                return;
            }
            LocationFhp newLocation = intent.getParcelableExtra(LOCATION_KEY);
            // The request ID is only logged here; it has no effect on how the location is handled.
            String requestCode = intent.getStringExtra(REQUEST_ID_KEY);
            AppLog.logDebugWithTag(TAG, "Request Code: " + requestCode);

            GuideMeFacade main = GuideMeFacade.getInstance();
            GpsManager gpsManager = main.getGpsManager();
            // Without a GpsManager the fix is dropped and an error report is sent; no state, alarm
            // or persistence is touched.
            if (gpsManager == null) {
                AppLog.logErrorWithTag(TAG, "GPS Manager is null! Probably not yet initialized.");
                Exception ex = new Exception("Manual ACRA report: LocationProcessorIntentService " +
                        "launched with GpsManager==null");
                SmartCompanionApplication.errorReporter.logException(ex, TAG, ex.getMessage());
                return;
            }
            GuideMeState currentState = gpsManager.getGuideMeState();
            PoiTextLogger locationListener = gpsManager.getLocationListener();
            if (locationListener != null) {
                if (currentState.getStatus() != GuideMeState.Status.NAVIGATION) {
                    locationListener.logLocation(newLocation);
                }
            }

            Context context = SmartCompanionApplication.getAppContext();

            // This return also skips the alarm, the GPS timestamp and the acceptance check below.
            if (!SmartCompanionApplication.getAppsHolder().getApp(AppIds.LOCATION).isActive()) {
                // Without the purchased location app the location is only kept as the current one
                currentState.setCurrentLocation(newLocation);
                return;
            }

            // Passive fixes do not re-arm the alarm, so only actively requested locations push
            // back the timeout.
            if (!newLocation.isPassive() && SettingsManager.getInstance()
                    .getRepository().getLocationMonitoringSettings().isLocationMonitoring()) {
                // For example, an update interval of 300000 ms logs "5m"; integer division
                // truncates, so 90000 ms logs "1m".
                long nextLocationTime = currentState.getUpdateInterval();
                AppLog.logInfo(TAG, "Setting BroadcastReceiverTooLongWithoutLocations for " +
                        nextLocationTime / 1000L / 60L + "m");
                AlarmHelper.scheduleAlarm(context, BroadcastReceiverTooLongWithoutLocations.class,
                        SystemClock.elapsedRealtime() + nextLocationTime, 0);
            }
            // The last GPS time is taken from every GPS fix, even one rejected below.
            // GpsLostMonitor times its lost check from this value, on the elapsed-realtime clock.
            if (GuideMeState.areEqual(newLocation.getProvider(), "gps")) {
                currentState.setLastGpsTime(SystemClock.elapsedRealtime());
            }

            // Only a fix judged better than the current location replaces it and goes on to
            // persistence and the broadcast.
            if (currentState.isLocationAccepted(newLocation, currentState.getCurrentLocation())) {
                currentState.processLocation(newLocation, false);

                boolean shareLocation = SettingsManager.getInstance().getRepository()
                        .getPrivacySettings().isShareLocation();
                AppLog.logVerbose(TAG, "ShareLocation: " + shareLocation);
                if (shareLocation) {
                    AppLog.logVerbose(TAG, "Persisting location.");
                    locationPersister.saveLocation(gpsManager, newLocation, false);
                }
                // Local broadcast, delivered only to receivers inside this app process.
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("pt.fraunhofer.guide_me.GuideMeFacade.LOCATION_UPDATE"));
                AppLog.logVerbose(TAG,
                        "New location accepted (" + newLocation.getProvider() + "; " + "acc: " + newLocation.getAccuracy() + ")");
            } else {
                AppLog.logVerbose(TAG,
                        "New location ignored: not better (" + newLocation.getProvider() + "; " + "acc: " + newLocation.getAccuracy() + ")");
            }
        } catch (Exception ex) {
            AppLog.logWarnWithTag(TAG, "Oops, something went wrong here!");
            ex.printStackTrace();
        } finally {
            // Releases the wake lock held for this intent, if it was started through
            // WakefulBroadcastReceiver.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
