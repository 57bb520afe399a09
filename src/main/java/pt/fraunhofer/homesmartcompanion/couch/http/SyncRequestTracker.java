/*
 * Records when the sync puller and pusher last sent requests by matching request URLs against
 * database-specific paths built once in the constructor. URLs containing the changes path count as
 * pulls, and those containing the bulk-docs or revs-diff path count as pushes. All other URLs are
 * ignored. Access to the times is synchronized, so reports arriving on the interceptor's executor
 * thread and reads from other threads see consistent values.
 */
package pt.fraunhofer.homesmartcompanion.couch.http;

import o.pI;

public class SyncRequestTracker {

    private static final String TAG = SyncRequestTracker.class.getSimpleName();

    public static final String CHANGES_PATH_SUFFIX = "_changes";
    public static final String BULK_DOCS_PATH_SUFFIX = "_bulk_docs";
    public static final String REVS_DIFF_PATH_SUFFIX = "_revs_diff";

    private String mChangesPath;
    private String mBulkDocsPath;
    private String mRevsDiffPath;

    /**
     * Times are wall-clock milliseconds. A value of 0 means no request has been recorded since
     * construction or the last reset.
     */
    private long mLastRequestFromPuller = 0;
    private long mLastRequestFromPusher = 0;

    public SyncRequestTracker(String databaseName){
        buildRequestPaths(databaseName);
    }

    public synchronized void onNewRequest(String url){
        // Pull is checked first, so a URL that matches both kinds counts only as a pull.
        if (isPullRequest(url)){
            mLastRequestFromPuller = System.currentTimeMillis();
        }
        else if (isPushRequest(url)){
            mLastRequestFromPusher = System.currentTimeMillis();
        }
    }

    public synchronized void resetLastPushPullTimes(){
        mLastRequestFromPuller = 0;
        mLastRequestFromPusher = 0;
    }

    /**
     * Sets both times to the same value, overwriting whatever was recorded.
     */
    public synchronized void setLastPushPullTimes(long newLastRequestingTimes){
        pI.ˊ(TAG, "Setting push pull times = "+newLastRequestingTimes);
        mLastRequestFromPuller = newLastRequestingTimes;
        mLastRequestFromPusher = newLastRequestingTimes;
    }

    public synchronized  long getLastRequestFromPuller(){
        return mLastRequestFromPuller;
    }

    public synchronized  long getLastRequestFromPusher(){
        return mLastRequestFromPusher;
    }

    private void buildRequestPaths(String databaseName){
        // For database "mydb" this builds "/mydb/_changes", "/mydb/_bulk_docs" and
        // "/mydb/_revs_diff". A URL ending in "/mydb/_changes?feed=longpoll" then counts as a
        // pull.
        String basePath = "/"+databaseName+"/";
        mChangesPath = basePath+CHANGES_PATH_SUFFIX;
        mBulkDocsPath = basePath+BULK_DOCS_PATH_SUFFIX;
        mRevsDiffPath = basePath+REVS_DIFF_PATH_SUFFIX;
    }

    private boolean isPullRequest(String urlPath)
    {
        // This is a substring match, so a host prefix or query string around the path does not
        // matter.
        return urlPath.contains(mChangesPath);
    }

    private boolean isPushRequest(String urlPath)
    {
        return urlPath.contains(mBulkDocsPath) || urlPath.contains(mRevsDiffPath);
    }
}
