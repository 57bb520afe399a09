package pt.fraunhofer.homesmartcompanion.couch.network;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Tracks all the requests to the server and records the times a pull (x/_changes) or push
 * (x/_bulk_docs or x/_revs_diff) request is performed, based on the path of the request.
 */
public class SyncTimeTracker {

    private static final String TAG = "d";

    private String changesPath, bulkDocsPath, revsDiffPath; // paths to identify the sync requests
    /**
     * 0 means no matching request has been seen since creation or reset.
     */
    private long lastPullTime = 0, lastPushTime = 0;

    public SyncTimeTracker(String dbName) {
        initPaths(dbName);
    }

    public synchronized void recordRequest(String path) {
        // Receives the full URL and matches by substring; pull is checked first, so one request
        // updates at most one time.
        if (isChangesRequest(path)) {
            this.lastPullTime = System.currentTimeMillis();
        } else if (isPushRequest(path)) {
            this.lastPushTime = System.currentTimeMillis();
        }
    }

    public synchronized void reset() {
        this.lastPullTime = 0;
        this.lastPushTime = 0;
    }

    public synchronized void setLastSyncTimes(long lastSyncTime) {
        AppLog.logDebugWithTag(TAG, "Setting push pull times = " + lastSyncTime);
        this.lastPullTime = lastSyncTime;
        this.lastPushTime = lastSyncTime;
    }

    public synchronized long getLastPullTime() {
        return this.lastPullTime;
    }

    public synchronized long getLastPushTime() {
        return this.lastPushTime;
    }

    private void initPaths(String db) {
        // For database "main": "/main/_changes", "/main/_bulk_docs" and "/main/_revs_diff".
        final String dbMark = "/" + db + "/";
        this.changesPath = dbMark + "_changes";
        this.bulkDocsPath = dbMark + "_bulk_docs";
        this.revsDiffPath = dbMark + "_revs_diff";
    }

    private boolean isChangesRequest(String path) {
        return path.contains(this.changesPath);
    }

    private boolean isPushRequest(String path) {
        return path.contains(this.bulkDocsPath) || path.contains(this.revsDiffPath);
    }
}
