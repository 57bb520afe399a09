package pt.fraunhofer.homesmartcompanion.couch.util.backoff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.couch.AlarmScheduler;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConstants;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Broadcast Receiver which retries to start the replications and schedules the next retry with an
 * exponential backoff while the sync service is not running.
 *
 * Note: this should only be called whenever the sync service doesn't exist or is not running!
 */
public class ExponentialBackoffRetry extends BroadcastReceiver {
    private static final String TAG = "ExponentialBackoffRetry";
    public static final long INITIAL_DELAY = SyncConstants.SHORT_INTERVAL;
    private static final long MAX_DELAY = SyncConstants.BACKOFF_INITIAL;
    public static boolean retrying = false;

	/**
	 * Kept static so the count persists across onReceive calls, whichever receiver instance
	 * handles them.
	 */
	private static long failureCount = 0;

    /**
     * Sets up the exponential back off mechanism.
     *
     * Start with the initial delay (INITIAL_DELAY) and add 100 * 2^failureCount to it, up to a max delay (MAX_DELAY)
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // only retry if sync needs to be started
    	if(SyncService.getInstance() == null || SyncService.getInstance().isReplicationRunning()) {
            // stop retrying for now < Algorithm resets to starting point >
    		failureCount = 0;
    		// A missing or already running service ends the loop. The reset makes the next retry
    		// start again at INITIAL_DELAY + 100.
    		retrying = false;
    		return;
    	}

        // Even the first retry adds 100 to INITIAL_DELAY. Example: failureCount 0, 1 and 3 add
        // 100, 200 and 800.
        long backoffTime = INITIAL_DELAY + (long) (100 * Math.pow(2, failureCount));

        // For very large counts the cast saturates at Long.MAX_VALUE and the sum wraps negative.
        // That lands below INITIAL_DELAY and restarts the sequence.
        if(backoffTime < INITIAL_DELAY) { // we reached too many failures
        	failureCount = 0; // reset to initial failure count
        	backoffTime = INITIAL_DELAY;

        } else if(backoffTime > MAX_DELAY) {
        	// At the cap, failureCount is not incremented, so every later retry stays at
        	// MAX_DELAY.
        	backoffTime = MAX_DELAY;

        } else {
        	failureCount++;
        }

        AppLog.logDebugWithTag(TAG,"Retrying to connect to server in: " + backoffTime / 1000 + " seconds");

		retrying = true;
		AlarmScheduler.scheduleBackoffRetry(backoffTime);
		SyncService.getInstance().initReplications();
    }
}
