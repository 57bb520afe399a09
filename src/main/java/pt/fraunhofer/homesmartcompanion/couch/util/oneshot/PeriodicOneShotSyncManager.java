/*
 * Schedules one wake-up alarm that broadcasts a sync intent tagged with a replication direction
 * after a fixed interval, can cancel that alarm, and reports the time left until it fires. The
 * request code comes from the direction, so managers for different directions keep separate
 * alarms. Each scheduleNextSync call sets only one alarm, so periodic syncing depends on calling
 * it again.
 */
package pt.fraunhofer.homesmartcompanion.couch.util.oneshot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.configs.ReplicatorConfig;

public class PeriodicOneShotSyncManager {
    private static final String TAG = PeriodicOneShotSyncManager.class.getSimpleName();
    public static final String PERIODIC_SYNC_BROADCAST_ACTION = TAG + ".periodic_sync_broadcast_action";
    public static final String SYNC_DIRECTION_EXTRA_KEY = TAG + ".sync_direction_extra_key";
    private static final int PERIODIC_ONE_SHOT_REQUEST_CODE = 67;

    private final ReplicatorConfig.ReplicationDirection mDirection;
    private final long mIntervalBetweenSyncs;
    private Context mContext;

    /**
     * -1 means no alarm is known to be pending, and getTimeToNextSync then reports Long.MAX_VALUE.
     */
    private long mNextSyncTime = -1;

    public PeriodicOneShotSyncManager(Context context, ReplicatorConfig.ReplicationDirection direction, long intervalBetweenSyncs) {
        // Zero is accepted and sets the alarm for the current moment.
        if (intervalBetweenSyncs < 0) {
            throw new IllegalArgumentException("intervalBetweenSyncs can't be < 0");
        }

        // Keeps the application context so the manager does not hold an Activity alive.
        mContext = context.getApplicationContext();

        mDirection = direction;
        mIntervalBetweenSyncs = intervalBetweenSyncs;
    }

    /**
     * Sets an AlarmManager task, with an Intent to be broadcast after the configured interval between syncs.
     */
    public void scheduleNextSync() {
        Logger.debug(TAG, "Scheduling (or updating) next " + mDirection + " one-shot replication for " + TimeUnit.MILLISECONDS.toMinutes(mIntervalBetweenSyncs) + " minutes from now");
        AlarmManager alarmManager =
                (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT reuses the pending intent with the same request code and action, so
        // a second call moves the one alarm instead of adding another.
        PendingIntent pingIntent =
                PendingIntent.getBroadcast(mContext, getRequestCode(), getBroadcastIntent(),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        // Stored before setting the alarm so getTimeToNextSync reflects the new time.
        mNextSyncTime = System.currentTimeMillis() + mIntervalBetweenSyncs;
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                mNextSyncTime,
                pingIntent);
    }

    /**
     * Cancels pending alarms for the one-shot sync intent.
     */
    public void cancelScheduledSyncs() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent scheduledPendingIntent =
                PendingIntent.getBroadcast(mContext, getRequestCode(), getBroadcastIntent(),
                        PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE yields null when nothing matches; mNextSyncTime is then left as it was.
        if(scheduledPendingIntent != null) {
            alarmManager.cancel(scheduledPendingIntent);
            mNextSyncTime = -1;
            Logger.verbose(TAG, "Cancelled the pending " + mDirection + " one-shot scheduled replication.");
        } else {
            Logger.verbose(TAG, "Tried to cancel pending " + mDirection + " one-shot scheduled syncs but could not match any pending intent scheduled.");
        }
    }

    public long getTimeToNextSync() {
        if (mNextSyncTime == -1) {
            return Long.MAX_VALUE;
        }

        // Turns negative once the time has passed, because only cancelScheduledSyncs resets
        // mNextSyncTime.
        return mNextSyncTime - System.currentTimeMillis();
    }

    private int getRequestCode() {
        // With h as the direction string's hash, the code is 31 * 67 + h = 2077 + h; int overflow
        // wraps silently.
        return 31 * PERIODIC_ONE_SHOT_REQUEST_CODE + String.valueOf(mDirection).hashCode();
    }

    private Intent getBroadcastIntent() {
        Intent intent = new Intent(PERIODIC_SYNC_BROADCAST_ACTION);
        // Extras are ignored in intent matching, so the request code, not this extra, keeps
        // directions apart.
        intent.putExtra(SYNC_DIRECTION_EXTRA_KEY, mDirection);
        return intent;
    }
}
