/*
 * Background thread that takes GeofenceEventEntry items from the queue shared with GeofenceService
 * and, for locations, decides whether a fix is worth evaluating before passing it to every enabled
 * tracker in the shared list. Register and set-array events force the next evaluation and at once
 * re-run the last evaluated fix, so new geofences see the current position; unregister and clear
 * events only log, because the service has already changed the list. The decision compares each
 * fix with the last evaluated one by accuracy, elapsed time and distance. The loop ends when the
 * thread is interrupted.
 */
package pt.fraunhofer.components.locationlib.location.geofences.manager;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import pt.fraunhofer.components.locationlib.location.geofences.GeofenceTracker;
import pt.fraunhofer.components.locationlib.location.helpers.GeoMath;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.util.ScLog;
import pt.fraunhofer.components.locationlib.util.TimeConverter;

/**
 * Monitors a list of geofences and processes incoming locations {@link GeofenceManager#onNewLocation(LocationFhp, boolean)}.
 * This thread blocks on {@link BlockingQueue#take()} until a new entry arrives.
 * Useful for moving from the UI/receiver thread to a background thread.
 *
 */
public class GeofenceWorker extends Thread {

    static final String LOG_TAG = "c";

    // Minimum and long time deltas between evaluated locations
    static final long MIN_TIME_DELTA = TimeConverter.secondsToMillis(5);
    /**
     * Fixes closer than 5 seconds to the last evaluated one are dropped unless accurate enough;
     * after 10 minutes one is accepted regardless of distance.
     */
    static final long LONG_TIME_DELTA = TimeConverter.minutesToMillis(10);

    // Thread monitoring data
    private final List<GeofenceTracker> geofences;
    private final BlockingQueue<GeofenceEventEntry> eventQueue;

    /**
     * Compared with the result of GeoMath.distanceBetween, in that method's units.
     */
    private int minDistance = 1;
    /**
     * Makes the next fix skip every filter; it is reset after an evaluation.
     */
    private boolean forceEvaluate = false;
    /**
     * Last evaluated fix, not last received; the time and distance checks measure from it.
     */
    LocationFhp lastLocation = null;

    public GeofenceWorker(List<GeofenceTracker> geofences, BlockingQueue<GeofenceEventEntry> queue) {
        this.geofences = geofences;
        this.eventQueue = queue;
        ScLog.logInfo(LOG_TAG, "== GEOFENCE WORKER THREAD INIT ==");
    }

    @Override
    public void run() {
        try {
            // Idle and process incoming locations
            while (true) {
                // take blocks while the queue is empty; stopWorker's interrupt ends the loop
                // through the catch.
                handleEntry(eventQueue.take());
            }
        } catch (InterruptedException e) {
            ScLog.logInfo(LOG_TAG, "== GEOFENCE WORKER THREAD SHUTDOWN ==");
        }
    }

    private void handleEntry(GeofenceEventEntry entry) {
        switch (entry.getType()) {
            case LOCATION:
                processLocation(entry.getLocation());
                break;
            case REGISTER_GEOFENCE:
                onRegistered(entry.getGeofence());
                break;
            case UNREGISTER_GEOFENCE:
                onUnregistered(entry.getGeofence());
                break;
            case SET_GEOFENCES_ARRAY:
                onGeofencesUpdated(entry.getGeofences());
                break;
            case CLEAR_GEOFENCES_ARRAY:
                onCleared();
                break;
            default:
                ScLog.logWarn(LOG_TAG, "Unimplemented entry: " + entry.getType());
                break;
        }
    }

    private void processLocation(LocationFhp location) {
        if (shouldEvaluate(location))
            evaluateGeofences(location);
    }

    private boolean shouldEvaluate(LocationFhp location) {
        // Filter null & rapid consecutive locations
        if (location == null) {
            ScLog.logVerbose(LOG_TAG, "Ignored new location: null location.");
            return false;
        }

        if (geofences.size() == 0) {
            ScLog.logVerbose(LOG_TAG, "Ignored new location: No geofences to check.");
            return false;
        }

        // The first fix, or any fix while forced, skips the filters. Accuracy under 30 or an
        // improvement of 200 or more accepts at once; then a gap under MIN_TIME_DELTA rejects, a
        // gap of LONG_TIME_DELTA or more accepts, and otherwise the fix must have moved
        // minDistance. Example: last accuracy 250, new 40 two seconds later gives 210, so it is
        // accepted; new 60 three seconds after 70 fails both and is rejected by time.
        if (lastLocation != null && !forceEvaluate) {
            if (isAccurate(location))
                return true;

            if (isSignificantlyBetter(location))
                return true;

            if (!hasEnoughTimePassed(location)) {
                ScLog.logVerbose(LOG_TAG, "Ignored new location: not enough time passed since previous location.");
                return false;
            }

            if (hasLongTimePassed(location))
                return true;

            if (GeoMath.distanceBetween(lastLocation, location) < minDistance) {
                ScLog.logVerbose(LOG_TAG, "Ignored new location: distance is too close to previous location.");
                return false;
            }

        }

        return true;
    }

    // ==== Location filtering helpers

    private boolean isAccurate(LocationFhp location) {
        return location.getAccuracy() < 30;
    }

    private boolean isSignificantlyBetter(LocationFhp location) {
        if (lastLocation == null)
            return true;

        // Positive when the new fix reports a smaller accuracy value than the last one.
        float accuracyImprovement = lastLocation.getAccuracy() - location.getAccuracy();
        return accuracyImprovement >= 200;
    }

    private boolean hasEnoughTimePassed(LocationFhp location) {
        if (lastLocation == null)
            return true;

        // Uses the fixes' own UTC timestamps, so a fix older than the last gives a negative gap
        // and fails this check.
        long timeSinceLastFix = location.getUtcTimeMs() - lastLocation.getUtcTimeMs();
        return timeSinceLastFix >= MIN_TIME_DELTA;
    }

    private boolean hasLongTimePassed(LocationFhp location) {
        if (lastLocation == null)
            return true;

        long timeSinceLastFix = location.getUtcTimeMs() - lastLocation.getUtcTimeMs();
        return timeSinceLastFix >= LONG_TIME_DELTA;
    }

    // ===== Actual location processing
    private void evaluateGeofences(LocationFhp location) {
        ScLog.logDebug(LOG_TAG, "Evaluating location: " + location);
        // Stored before the loop so later fixes are filtered against this one.
        lastLocation = location;
        synchronized (geofences) {
            for (GeofenceTracker tracker : geofences) {
                // Disabled trackers stay in the list but receive no locations.
                if (tracker.isEnabled())
                    tracker.processLocation(location);
            }
        }
        // Cleared only after an evaluation; with an empty list the flag stays set for the next
        // fix.
        forceEvaluate = false;
    }

    private void onRegistered(GeofenceTracker geofence) {
        ScLog.logInfo(LOG_TAG, "Registered geofence: " + geofence);
        setForceEvaluate(true);
    }

    private void onUnregistered(GeofenceTracker geofence) {
        ScLog.logInfo(LOG_TAG, "Unregistered geofence: " + geofence);
    }

    private void onGeofencesUpdated(List<GeofenceTracker> newArray) {
        setForceEvaluate(true);
        ScLog.logInfo(LOG_TAG, "Updated geofences array: Now monitoring " + newArray.size() + " geofences.");
    }

    private void onCleared() {
        ScLog.logInfo(LOG_TAG, "Cleared the active geofences array: Not monitoring any geofence.");
    }

    // ===== Helpers
    private void setForceEvaluate(boolean forceLastLocationProcessing) {
        // The flag is always set; the argument only decides whether the last fix is re-run now,
        // which passes the filters and clears the flag again.
        forceEvaluate = true;
        if (forceLastLocationProcessing && lastLocation != null)
            processLocation(lastLocation);
    }

}
