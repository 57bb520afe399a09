package pt.fraunhofer.homesmartcompanion.couch.util.state;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConstants;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Utility/Helper class to control checks on replications
 */
public class ReplicationState {
    private static final String TAG = "a";

    /**
     * Returns whether both of the replicators have made a request and received responses back
     *
     * @return true if they both sent and received requests recently, false otherwise
     */
    public static boolean isReplicating() {
        // Both directions must be within the long interval. A time of 0 counts as recent, so
        // before any traffic is recorded this returns true.
        boolean isBothDirectionSyncing =
                isRequestRecent(SyncConstants.LONG_INTERVAL) && isResponseRecent(SyncConstants.LONG_INTERVAL);

        AppLog.logWarnWithTag(TAG, "are replicators making requests? " + isBothDirectionSyncing);
        return isBothDirectionSyncing;
    }

    /**
     * Returns whether the Replication's most recent request was made no longer than the given
     * interval ago or is non-existent.
     *
     * @param recentInterval interval to check against. The latest successful request must have
     *                       been made no longer than this amount of time ago. Values <= 0 fall back
     *                       to the long interval.
     * @return true if there is a recent request (or none, which therefore returns true).
     * false if the latest request is older than the given interval
     */
    public static boolean isRequestRecent(long recentInterval) {
        long lastRequestTime = CouchManager.getInstance().getStore().getLastPullTime();
        // A zero time means no request has been recorded yet. It is treated as recent, not stale,
        // and returns before the interval fallback is applied.
        if (lastRequestTime == 0) {
            return true;
        }
        recentInterval = (recentInterval <= 0) ? SyncConstants.LONG_INTERVAL : recentInterval;

        // The boundary is inclusive. Example: request at 10_000, now 70_000, interval 60_000 gives
        // 60_000 <= 60_000, so true.
        return (System.currentTimeMillis() - lastRequestTime <= recentInterval);
    }

    /**
     * Returns whether the Replication's most recent response was no longer than the given time ago.
     *
     * @param recentInterval interval to check against. The latest successful response must have
     *                       been made no longer than this amount of time ago. Values <= 0 fall back
     *                       to the long interval.
     * @return true if there is a recent response (or none, which therefore returns true).
     * false if the latest response is older than the given interval
     */
    public static boolean isResponseRecent(long recentInterval) {
        long lastResponseTime = CouchManager.getInstance().getStore().getLastPushTime();
        // As for requests, a zero time means nothing has been recorded and counts as recent.
        if (lastResponseTime == 0) {
            return true;
        }
        recentInterval = (recentInterval <= 0) ? SyncConstants.LONG_INTERVAL : recentInterval;
        // Example: response at 5_000, now 70_000, interval 60_000 gives 65_000 > 60_000, so false.
        return System.currentTimeMillis() - lastResponseTime <= recentInterval;
    }

    public static void clearRequestState() {
        CouchManager.getInstance().getStore().reset();
    }
}
