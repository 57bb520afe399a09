/*
 * Android Service that owns the geofence list, a location requester chosen by priority, a one-off
 * high-accuracy requester and a GeofenceWorker thread fed through an unbounded event queue.
 * onStartCommand checks the fine-location permission, restores geofences from SharedPreferences
 * via reflection on a background thread, restores the saved priority, then starts the worker and
 * the requesters. Callers reaching it through GeofenceBinder add or remove trackers, which changes
 * the shared synchronized list, queues an event for the worker and updates preferences;
 * pushLocation queues fixes only while geofences exist. The active requester's id and class are
 * persisted so a later instance can stop updates left running by an earlier one.
 */
package pt.fraunhofer.components.locationlib.location.geofences.manager;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import pt.fraunhofer.components.locationlib.location.algorithms.location_filters.AccuracyFilter;
import pt.fraunhofer.components.locationlib.location.algorithms.location_filters.NoFilter;
import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.fused.FusedGeofenceLocationChangedReceiver;
import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.single.GeofenceLocationChangedReceiver;
import pt.fraunhofer.components.locationlib.location.requester.LocationRequester;
import pt.fraunhofer.components.locationlib.location.requester.LocationUpdatesRemover;
import pt.fraunhofer.components.locationlib.location.requester.fused.balanced.FusedRequester;
import pt.fraunhofer.components.locationlib.location.requester.fused.highaccuracy.HighAccuracyFusedRequester;
import pt.fraunhofer.components.locationlib.location.requester.single.lowrate.LowRateSingleRequester;
import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceTimings;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceTracker;
import pt.fraunhofer.components.locationlib.location.geofences.persistence.GeofencePrefs;
import pt.fraunhofer.components.locationlib.location.geofences.persistence.ISharedPrefsPersistence;
import pt.fraunhofer.components.locationlib.location.helpers.WifiUtils;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.util.ScLog;
import pt.fraunhofer.components.locationlib.util.TimeConverter;

/**
 * Manages a {@link GeofenceWorker} for the geofencing state and processing. <br>
 * <br>
 * After creating an instance, use addGeofence/removeGeofence to register geofences in the service.
 * Subsequent calls to pushLocation will notify the service of new locations and trigger the geofence processing.
 *
 */
public class GeofenceService extends Service {

    // Log
    static final String TAG = GeofenceService.class.getSimpleName();

    public enum GeofencePriority {
        NO_POWER, LOW_POWER, HIGH_ACCURACY
    }

    // Public interface
    public class GeofenceBinder extends Binder {
        /**
         * Hands an in-process client this very instance, so calls run directly rather than through
         * IPC.
         */
        GeofenceService getService() {
            return GeofenceService.this;
        }
    }

    private final IBinder binder = new GeofenceBinder();

    // Service Data
    private GeofenceWorker worker;
    /**
     * Unbounded, so producers on binder or receiver threads never block; the worker drains it with
     * take.
     */
    private final BlockingQueue<GeofenceEventEntry> eventQueue = new LinkedBlockingQueue<>();
    private GeofencePriority priority = GeofencePriority.LOW_POWER; // Default priority is to favor lower power consumption
    private LocationRequester locationProvider;
    private HighAccuracyFusedRequester singleUpdateProvider;
    /**
     * Shared with the worker, which iterates it while holding its lock; every compound operation
     * here locks it too.
     */
    private final List<GeofenceTracker> geofences = Collections.synchronizedList(new ArrayList<GeofenceTracker>());
    private Context context;
    private SharedPreferences prefs;

    /*
    ~ =============================== Service API  ============================================ ~
     */
    @Override
    public void onCreate() {
        // Sets the process-wide running flag that GeofenceManager reads when deciding whether to
        // resume.
        setRunning(true);
        ScLog.logInfo(TAG, "== GEOFENCE SERVICE CREATED ==");
        this.context = getApplicationContext();
        prefs = GeofencePrefs.getPreferences(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        setRunning(true);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ScLog.logInfo(TAG, "ACCESS_FINE_LOCATION permission missing. Can't init StateService.");
            // Stops without starting the worker or any provider; START_STICKY is still returned.
            stopSelf();
            return START_STICKY;
        }

        if (!LocationSystem.isInitialized())
            LocationSystem.initInstance(context);

        // Runs concurrently with the steps below; addGeofence blocks on the list lock until the
        // rebuild finishes.
        rebuildGeofencesInBackground();

        // Must precede startProvider so the provider matches the stored priority rather than the
        // LOW_POWER default.
        restorePriority();

        startWorker();

        // startProvider replaces any requester already running, so a repeated start command
        // rebuilds it, while the worker is reused.
        startProvider(priority);

        // Created once; it only delivers fixes when requestSingleHighAccuracyUpdate asks for one.
        startSingleUpdateProvider();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Runs before stopTracking, so the provider record it writes is then removed again by
        // saveProvider(null).
        clearPersistedState();
        stopTracking();
        setRunning(false);
        ScLog.logInfo(TAG, "== GEOFENCE SERVICE DESTROYED ==");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void pushLocation(LocationFhp location) {
        // Fixes are dropped while no geofence is registered, so the queue does not grow when idle.
        if (location != null && hasGeofences())
            enqueue(new GeofenceEventEntry(location));
    }

    public boolean addGeofence(GeofenceTracker geofence) {
        if (geofence == null) {
            ScLog.logWarn(TAG, "Geofence is null..doing nothing");
            return false;
        }
        // Holding the list lock makes the duplicate check and the add atomic, and waits out a
        // background rebuild.
        synchronized (geofences) {
            // Duplicates are decided by GeofenceTracker.equals.
            if (geofences.contains(geofence)) {
                ScLog.logWarn(TAG, "This geofence was already registered..doing nothing: " + geofence);
                return false;
            }
            geofences.add(geofence);
            // Queued after the add, so when the worker forces re-evaluation the new tracker is
            // already in the list.
            enqueue(new GeofenceEventEntry(GeofenceEventEntry.EntryType.REGISTER_GEOFENCE, geofence));
            geofence.saveToPreferences(prefs);
            return true;
        }
    }

    public boolean removeGeofence(GeofenceTracker geofence) {
        if (geofence == null) {
            ScLog.logWarn(TAG, "Geofence is null..doing nothing");
            return false;
        }
        // The synchronized list's remove is atomic; false means the tracker was not registered,
        // and nothing is queued or persisted.
        if (geofences.remove(geofence)) {
            enqueue(new GeofenceEventEntry(GeofenceEventEntry.EntryType.UNREGISTER_GEOFENCE, geofence));
            geofence.removeFromPreferences(geofence.getId(), prefs);
            return true;
        }
        return false;
    }

    public boolean removeAllGeofences() {
        // Emptied before clearPersistedState, so its re-save step writes no geofences back and
        // only priority and provider survive.
        geofences.clear();
        enqueue(new GeofenceEventEntry(GeofenceEventEntry.EntryType.CLEAR_GEOFENCES_ARRAY));
        clearPersistedState();
        return true;
    }

    public void setPriority(GeofencePriority priority) {
        // startProvider stops the current requester before building the new one, and the choice is
        // persisted for restarts.
        this.priority = priority;
        startProvider(priority);
        savePriority();
    }

    public boolean hasGeofences() {
        return geofences.size() > 0;
    }

    /*
    ~ ================================== HELPERS  ================================================
     */
    private synchronized void startWorker() {
        // One worker per instance; stopWorker resets the field so a later start creates a fresh
        // thread.
        if (worker == null) {
            worker = new GeofenceWorker(geofences, eventQueue);
            worker.start();
        }
    }

    private void rebuildGeofencesInBackground() {

        // A separate thread, so preference reads and reflection stay off the thread that delivers
        // onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (geofences) {
                    rebuildGeofences();
                }
                ScLog.logInfo(TAG, "Rebuilt geofences array: Now monitoring " + geofences.size() + " geofences.");
            }
        }).start();

    }

    private void restorePriority() {
        // The current value is the default; a stored name that is not a constant keeps it and only
        // logs an error.
        String priorityString = prefs.getString(GeofencePrefs.geofenceServicePriority, priority.name());
        try {
            priority = GeofencePriority.valueOf(priorityString);
            ScLog.logDebug(TAG, "Rebuilt geofence priority with priority: " + priorityString);
        } catch (java.lang.IllegalArgumentException e) {
            ScLog.logError(TAG, "Unexpected geofence priority: " + priorityString + ", using default instead..");
        }

    }

    private void rebuildGeofences() {

        // Starts from an empty list; trackers come back only from persisted entries.
        geofences.clear();

        Map<String, ?> storedKeyValues = prefs.getAll();
        if (storedKeyValues == null) {
            return;
        }

        // Each geofence is found by a key ending in the id suffix whose value is the id; its class
        // name lives under a key derived from that id.
        for (String key : storedKeyValues.keySet()) {
            if (key.endsWith(GeofencePrefs.geofenceId)) {
                String id = prefs.getString(key, "");
                String className = prefs.getString(GeofencePrefs.createGeofenceKey(id, GeofencePrefs.geofenceClassName), "");
                try {
                    // Entries missing the id or the class name are logged and skipped.
                    if (id.isEmpty() || className.isEmpty())
                        ScLog.logError(TAG, "Could not rebuild wrongly formatted geofence");
                    else {
                        Class<?> clazz = Class.forName(className);
                        // Classes that are not GeofenceTracker subtypes are skipped without
                        // logging.
                        if (GeofenceTracker.class.isAssignableFrom(clazz)) {
                            // Every persisted tracker class needs a public constructor taking
                            // Context, id and SharedPreferences, which loads its own state for
                            // that id.
                            Constructor<?> ctor = clazz.getConstructor(Context.class, String.class, SharedPreferences.class);
                            GeofenceTracker geoGeofence = (GeofenceTracker) ctor.newInstance(context, id, prefs);
                            // Added straight to the list with no REGISTER event, so the worker
                            // first sees them on the next location, through its normal filters.
                            geofences.add(geoGeofence);
                            ScLog.logDebug(TAG, "Rebuilt geofence (id: " + id + "): " + geoGeofence);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    // Each failure is printed and only that entry is skipped; the loop continues
                    // with the remaining keys.
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Matched by exact class, so a subclass of GeofenceNotFoundException is only
                    // printed.
                    if (e.getClass().equals(ISharedPrefsPersistence.GeofenceNotFoundException.class))
                        ScLog.logError(TAG, "Geofence not found exception: " + id);
                    e.printStackTrace();
                }
            }
        }

    }

    private void clearPersistedState() {
        // Wipes every key in these preferences, then writes back the current geofences, priority
        // and provider, so only live state remains.
        prefs.edit().clear().apply();
        removeGeofencesFromPrefs();
        savePriority();
        saveProvider(locationProvider);
    }

    private void removeGeofencesFromPrefs() {

        if (geofences == null) return;

        synchronized (geofences) {
            for (GeofenceTracker geoGeofence : geofences) {
                // Iterating a synchronized list needs its lock held, which also keeps the worker
                // from evaluating meanwhile.
                geoGeofence.saveToPreferences(prefs);
            }
        }
    }

    private void savePriority() {
        prefs.edit().putString(GeofencePrefs.geofenceServicePriority, priority.name()).apply();
    }

    private synchronized void stopWorker() {
        if (worker != null) {
            // The worker's blocking take throws InterruptedException and ends its loop; events
            // still queued stay for any next worker.
            worker.interrupt();
            worker = null;
        }
    }

    private void enqueue(GeofenceEventEntry e) {
        try {
            // add on this unbounded queue does not fail for capacity; any other failure is logged
            // and that event is lost.
            eventQueue.add(e);
        } catch (Exception ex) {
            ScLog.logError(TAG, "Enqueue failed: " + ex.getMessage());
        }
    }

    private void stopTracking() {
        if (locationProvider != null) {
            locationProvider.stopAllUpdates();
            // With the record removed, a later restoreProvider finds nothing to stop.
            saveProvider(null);
        }
        if (singleUpdateProvider != null) {
            singleUpdateProvider.stopAllUpdates();
        }
        stopWorker();
    }

    private void startProvider(GeofencePriority priority) {

        // Within this instance the old requester is stopped directly; on the first call
        // restoreProvider instead stops one recorded by an earlier instance.
        if (locationProvider != null)
            locationProvider.stopAllUpdates();
        else
            restoreProvider();

        // NO_POWER uses the low-rate single requester with GeofenceLocationChangedReceiver; the
        // other two use fused requesters at the LocationIntervals periods.
        switch (priority) {
            case NO_POWER:
                locationProvider = new LowRateSingleRequester(context, 0, 1, GeofenceLocationChangedReceiver.class);
                break;
            case LOW_POWER:
                locationProvider = new FusedRequester(context, LocationIntervals.LOW_POWER_INTERVAL, 0, FusedGeofenceLocationChangedReceiver.class);
                break;
            case HIGH_ACCURACY:
                locationProvider = new HighAccuracyFusedRequester(context, LocationIntervals.HIGH_ACCURACY_INTERVAL, 0, FusedGeofenceLocationChangedReceiver.class);
                break;
        }
        // No filtering here: the worker applies its own accuracy, time and distance checks.
        locationProvider.setFilter(new NoFilter());
        locationProvider.setBackgroundMode(true);
        locationProvider.startContinuousUpdates();

        // Recorded so that after a process restart restoreProvider can stop these updates.
        saveProvider(locationProvider);

    }

    private void restoreProvider() {

        int id = prefs.getInt(GeofencePrefs.geofenceRequesterId, -1);
        String className = prefs.getString(GeofencePrefs.geofenceRequesterClass, "");

        // -1 and an empty name are the absent defaults; both parts are needed to target the old
        // registration.
        if (id != -1 && !className.equals("")) {
            try {
                Class clazz = Class.forName(className);
                LocationUpdatesRemover.stopContinuousUpdates(context, clazz, id);
            } catch (ClassNotFoundException e) {
                ScLog.logWtf(TAG, "Unexpected class name not recognized: " + className + " -> " + e.getMessage());
            }
        }
    }

    private void saveProvider(LocationRequester requester) {

        if (requester != null) {
            prefs.edit()
                    .putInt(GeofencePrefs.geofenceRequesterId, requester.getRequesterId())
                    .putString(GeofencePrefs.geofenceRequesterClass, requester.getClass().getName())
                    .apply();
        } else {
            prefs.edit()
                    .remove(GeofencePrefs.geofenceRequesterId)
                    .remove(GeofencePrefs.geofenceRequesterClass)
                    .apply();
        }

    }

    private void startSingleUpdateProvider() {

        if (singleUpdateProvider == null) {
            singleUpdateProvider = new HighAccuracyFusedRequester(context, 0, 0, FusedGeofenceLocationChangedReceiver.class);
            singleUpdateProvider.setBackgroundMode(true);
            singleUpdateProvider.setFilter(new AccuracyFilter(40.0F));
        }
    }

    public boolean requestSingleHighAccuracyUpdate(long cancelAfterMs) {

        // Three gates in order: NO_POWER priority, a connected WiFi, then a minimum gap since the
        // last single request.
        if (priority == GeofencePriority.NO_POWER) {
            ScLog.logDebug(TAG, "Not requesting single high accuracy because geofence priority " + GeofencePriority.NO_POWER + " does not allow it");
            return false;
        }

        if (WifiUtils.isWifiConnected(context)) {
            ScLog.logDebug(TAG, "Not requesting single high accuracy update because we have WiFi connected (likely indoors).");
            return false;
        }

        // Difference between SystemClock.elapsedRealtime and the requester's recorded start time;
        // below GeofenceTimings.SINGLE_UPDATE_MIN_INTERVAL the request is refused.
        long sinceLastRequestMs = SystemClock.elapsedRealtime() - singleUpdateProvider.getSingleRequestStartTime();
        if (sinceLastRequestMs < GeofenceTimings.SINGLE_UPDATE_MIN_INTERVAL) {
            ScLog.logDebug(TAG, "Not requesting single high accuracy update because not enough time has passed since last request.");
            return false;
        }

        ScLog.logInfo(TAG, "Requesting single very high accuracy update..max wait time: " + TimeConverter.millisToSeconds(cancelAfterMs) + " secs");

        // True means the request was issued, not that a fix arrived; fixes go to
        // FusedGeofenceLocationChangedReceiver.
        singleUpdateProvider.requestSingleLocationUpdate(cancelAfterMs);
        return true;
    }

    /**
     * Static, so it describes this process only; a fresh process sees false until onCreate runs.
     */
    private static boolean running = false;

    private static void setRunning(boolean running) {
        GeofenceService.running = running;
    }

    public static boolean isRunning() {
        return GeofenceService.running;
    }
}
