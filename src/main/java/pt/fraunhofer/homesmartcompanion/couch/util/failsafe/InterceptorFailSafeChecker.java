package pt.fraunhofer.homesmartcompanion.couch.util.failsafe;

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.CouchFacade;
import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConstants;

/**
 * Utility class for querying the state of the replicators.
 */
public class InterceptorFailSafeChecker {
    private static final String TAG = InterceptorFailSafeChecker.class.getSimpleName();

    /**
     * Checks if the intercepted replication requests stopped coming from any of replicators (Pusher or Puller).
     * @return true if both replicators have performed requests in the last SyncConstants.INTERCEPTOR_FAIL_CHECK_INTERVAL milliseconds,
     *          or have not performed any request yet; false otherwise
     */
    public static boolean areReplicatorsMakingRequests() {
        // The && short-circuits, so if the puller is stale the pusher is not queried. Both use the
        // same default interval.
        boolean areReplicatorsMakingRequests = isPullReplicatorMakingRequests(SyncConstants.INTERCEPTOR_FAIL_CHECK_INTERVAL) &&
                isPushReplicatorMakingRequests(SyncConstants.INTERCEPTOR_FAIL_CHECK_INTERVAL);
        // This overload always logs at info. The two-argument overload logs only the false result
        // at info.
        Logger.info(TAG, "are replicators making requests? " + areReplicatorsMakingRequests);
        return areReplicatorsMakingRequests;
    }

    /**
     * Checks if the intercepted replication requests stopped coming from any of replicators (Pusher or Puller).
     * @param pullerInterval minimum time interval in milliseconds for determining if the replication has stopped or not
     * @param pusherInterval minimum time interval in milliseconds for determining if the replication has stopped or not
     * @return true if both replicators have performed requests in the last pullerInterval and pusherInterval milliseconds,
     *          or have not performed any request yet; false otherwise.
     *          An interval <= 0 falls back to SyncConstants.INTERCEPTOR_FAIL_CHECK_INTERVAL.
     */
    public static boolean areReplicatorsMakingRequests(long pullerInterval, long pusherInterval) {
        boolean areReplicatorsMakingRequests =
                isPullReplicatorMakingRequests(pullerInterval) &&
                isPushReplicatorMakingRequests(pusherInterval);
        // A healthy result logs at debug, so routine periodic checks stay quiet and only stalls
        // show at info.
        if (areReplicatorsMakingRequests) {
            Logger.debug(TAG, "are replicators making requests? true");
        } else {
            Logger.info(TAG, "are replicators making requests? false");
        }
        return areReplicatorsMakingRequests;
    }

    /**
     * Checks if the intercepted replication requests stopped coming from the puller replicator.
     * @param interval minimum time interval in milliseconds for determining if the replication has stopped or not
     * @return true if the replicator has performed requests in the last interval milliseconds;
     *          false otherwise.
     *          No requests should return true.
     */
    public static boolean isPullReplicatorMakingRequests(long interval) {
        CouchFacade couchFacade = CouchFacade.getInstance();
        long lastPullTime = couchFacade.getSyncRequestTracker().getLastRequestFromPuller();

        // A time of 0 is taken as no request recorded yet. That counts as healthy, so a replicator
        // that has not started is not reported as stalled.
        if (lastPullTime == 0) {
            return true;
        }

        long currentTime = System.currentTimeMillis();
        // This is a wall-clock gap. If the clock moves backwards the gap is negative, which still
        // counts as making requests.
        long requestInterval = currentTime - lastPullTime;

        // Zero or negative intervals fall back to the default, so an interval of 0 never flags
        // every gap as a stall.
        if (interval <= 0L) {
            interval = SyncConstants.INTERCEPTOR_FAIL_CHECK_INTERVAL;
        }
        // The bound is inclusive. With the last request at 10,000, now at 70,000 and an interval
        // of 60,000, the gap is 60,000 and this returns true.
        boolean isPulling = requestInterval <= interval;
        return isPulling;
    }

    /**
     * Checks if the intercepted replication requests stopped coming from the pusher replicator.
     * @param interval minimum time interval in milliseconds for determining if the replication has stopped or not
     * @return true if the replicator has performed requests in the last interval milliseconds;
     *          false otherwise.
     *          No requests should return true.
     */
    public static boolean isPushReplicatorMakingRequests(long interval) {
        CouchFacade couchFacade = CouchFacade.getInstance();
        long lastRequestTime = couchFacade.getSyncRequestTracker().getLastRequestFromPusher();

        // Same rule as the puller: 0 means no request recorded yet and counts as healthy.
        if (lastRequestTime == 0L) {
            return true;
        }

        long currentTime = System.currentTimeMillis();
        long requestInterval = currentTime - lastRequestTime;

        if (interval <= 0L) {
            interval = SyncConstants.INTERCEPTOR_FAIL_CHECK_INTERVAL;
        }
        boolean isPushing = requestInterval <= interval;
        return isPushing;
    }

    /**
     * Resets internal last push & pull times.
     */
    public static void resetLastTimestamps() {
        CouchFacade couchFacade = CouchFacade.getInstance();
        couchFacade.getSyncRequestTracker().resetLastPushPullTimes();
    }
}
