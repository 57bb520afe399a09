package pt.fraunhofer.homesmartcompanion.couch.util.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.couch.configs.ReplicatorConfig;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Helper class which controls a single shot periodic alarm loop between two sync requests
 */
public class PeriodicSyncScheduler {

    public static final String SYNC_ACTION = "b" + ".periodic_sync_broadcast_action";
    public static final String SYNC_DIRECTION_KEY = "b" + ".sync_direction_extra_key";
    private static final String TAG = "b";

    private Context context;
    /**
     * -1 means nothing is scheduled. getMillisUntilNextSync turns it into Long.MAX_VALUE.
     */
    private long scheduledAt = -1;
    private final ReplicatorConfig.ReplicationDirection direction;
    private final long intervalMillis;

    public PeriodicSyncScheduler(Context context, ReplicatorConfig.ReplicationDirection direction, long intervalMillis) {
        // Zero is allowed and schedules the alarm for the current time.
        if (intervalMillis < 0) {
            throw new IllegalArgumentException("intervalBetweenSyncs can't be < 0");
        }

        this.context = context.getApplicationContext();
        this.direction = direction;
        this.intervalMillis = intervalMillis;
    }

    /**
     * Schedules (or updates the scheduling of) an alarm to be triggered after the determined 'intervalMillis' time.
     */
    public void schedule() {
        AppLog.logDebugWithTag(TAG, "Scheduling (or updating) next " + direction + " one-shot replication for " +
                TimeUnit.MILLISECONDS.toMinutes(intervalMillis) + " minutes from now");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Extras are not part of PendingIntent matching, so schedule and cancel match on the
        // action and request code alone. FLAG_UPDATE_CURRENT rewrites the direction extra with
        // this instance's value.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, requestCode(), createSyncIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Recorded before the alarm is set, so getMillisUntilNextSync reflects the new time.
        scheduledAt = System.currentTimeMillis() + intervalMillis;

        alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledAt, alarmPendingIntent);
    }

    /**
     * Cancel the pending, currently scheduled, sync.
     */
    public void cancel() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, requestCode(), createSyncIntent(),
                PendingIntent.FLAG_NO_CREATE);


        if (null != alarmPendingIntent) {
            alarmManager.cancel(alarmPendingIntent);
            // The scheduled time is cleared only when a pending alarm was actually found and
            // cancelled.
            scheduledAt = -1;
            AppLog.logVerbose(TAG, "Cancelled the pending " + direction + " one-shot scheduled replication.");
        } else {
            AppLog.logVerbose(TAG, "Tried to cancel pending "+ direction +" one-shot scheduled syncs but could not " +
                    "match any pending intent scheduled.");
        }
    }

    /**
     * Calculate the duration of time left (in millis) until the next sync is triggered given
     * when sync was scheduled.
     * @return the duration of time left (in millis) until the next sync is triggered
     */
    public long getMillisUntilNextSync() {
        // scheduledAt is not cleared when the alarm fires, so the result goes negative afterwards.
        // Example: scheduled for 100_000, now 130_000 gives -30_000.
        return scheduledAt == -1 ? Long.MAX_VALUE : scheduledAt - System.currentTimeMillis();
    }


    private int requestCode() {
        // One request code per direction, so each direction keeps its own alarm.
        return 0x43 + String.valueOf(direction).hashCode();
    }

    private Intent createSyncIntent() {
        Intent oneShotIntent = new Intent(PeriodicSyncScheduler.SYNC_ACTION);
        // The direction travels with the broadcast as an extra under SYNC_DIRECTION_KEY.
        oneShotIntent.putExtra(SYNC_DIRECTION_KEY, direction);

        return oneShotIntent;
    }
}
