package pt.fraunhofer.homesmartcompanion.couch.util.failsafe;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import o.Logger;

/**
 * Utility for periodically checking if the replications went as they should.
 * For that, uses the Android Alarm Manager for scheduling them.
 */
public class ReplicationFailSafeChecker {
    private static final String TAG = ReplicationFailSafeChecker.class.getSimpleName();
    public static final String FAIL_SAFE_BROADCAST_ACTION = TAG + ".fail_safe_broadcast_action";
    /**
     * Scheduling and cancelling must build the PendingIntent from this code and the same action,
     * or the cancel will not find the alarm.
     */
    private static final int FAIL_SAFE_REQUEST_CODE = 85;

    private final Context mContext;
    private final long mCheckInterval;
    private boolean mChecking;

    /**
     * AlarmManager.set fires once, so each delivery re-arms the next alarm. The chain continues
     * only while mChecking is true.
     */
    private final BroadcastReceiver mFailSafeCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isRunningChecks()) {
                // Schedule broadcasts regularly
                scheduleReplicationsCheck(mContext, mCheckInterval);
            } else {
                // Quit doing this if we're not supposed to...
                Logger.debug(TAG, "Not running checks. Will not scheduling.");
            }
        }
    };

    /**
     * Constructor for a checker of replications to prevent them from falling back.
     * @param context the Context, from which the Application's context will be retrieved
     * @param checkInterval the interval between this checks, in milliseconds
     */
    public ReplicationFailSafeChecker(Context context, long checkInterval) {
        // The application context keeps the receiver registration and the alarms from being tied
        // to a shorter-lived component.
        mContext = context.getApplicationContext();
        mCheckInterval = checkInterval;
        mChecking = false;
    }

    /**
     * Starts periodic checks for the replication's request statuses.
     */
    public void startChecks() {
        // Registering happens only on the first start. A repeat call skips registration and just
        // moves the pending alarm to a full interval from now.
        if (!mChecking) {
            Logger.debug(TAG, "Starting replication fail-safe checks: periodic checks every " + TimeUnit.MILLISECONDS.toMinutes(mCheckInterval) + " minutes");
            registerReceiver();
        } else {
            Logger.debug(TAG, "Updating replication fail-safe checks to " + TimeUnit.MILLISECONDS.toMinutes(mCheckInterval) + " minutes from now");
        }

        // Schedule broadcasts periodically
        scheduleReplicationsCheck(mContext, mCheckInterval);
        // The flag is set after scheduling. The receiver reads it to decide whether to re-arm.
        mChecking = true;
    }

    /**
     * Stops the periodic checks for the replication's request statuses.
     */
    public void stopChecks() {
        // Repeat calls do nothing, so unregister and cancel run only once per start.
        if (mChecking) {
            unregisterReceiver();
            // The receiver is gone and the flag is cleared, so no re-arming happens even if the
            // cancel below finds no pending alarm.
            mChecking = false;
            cancelReplicationsCheck(mContext);
        }
    }

    /**
     *
     * @return true if the periodic checks for the replication request statuses were started.
     */
    private boolean isRunningChecks() {
        return mChecking;
    }



    private void registerReceiver() {
        mContext.registerReceiver(mFailSafeCheckReceiver, new IntentFilter(FAIL_SAFE_BROADCAST_ACTION));
    }

    private void unregisterReceiver() {
        try {
            mContext.unregisterReceiver(mFailSafeCheckReceiver);
        } catch (IllegalArgumentException e) {
            // Happens where the receiver was already unregistered. Simply ignore it
        }
    }

    /**
     * Sets an AlarmManager task, with an Intent to be broadcast.
     * @param context the Context to which the Intent will be broadcast
     * @param intervalBetweenChecks the time in milliseconds after which the alarm will fire
     */
    private void scheduleReplicationsCheck(Context context, long intervalBetweenChecks) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this code and action. Because
        // of that, set() replaces the earlier alarm instead of adding a second one.
        PendingIntent replicationCheckIntent = PendingIntent.getBroadcast(context,
                FAIL_SAFE_REQUEST_CODE,
                new Intent(FAIL_SAFE_BROADCAST_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP uses wall-clock time and wakes the device. Since API 19 the system may defer
        // delivery of set() alarms.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + intervalBetweenChecks,
                replicationCheckIntent);

        // The logged time is recomputed, so it can differ from the armed time by a few
        // milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM HH:mm:ss", Locale.UK);
        String formattedScheduledTime = simpleDateFormat.format(new Date(System.currentTimeMillis() + intervalBetweenChecks));
        Logger.debug(TAG, "Scheduled the next check for " + formattedScheduledTime);
    }

    /**
     * Cancels pending alarms for the replication checks intent.
     * @param context the Context used to look up the scheduled intent
     */
    private void cancelReplicationsCheck(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches. That
        // null is handled below.
        PendingIntent replicationCheckIntent = PendingIntent.getBroadcast(context,
                                                                        FAIL_SAFE_REQUEST_CODE,
                                                                        new Intent(FAIL_SAFE_BROADCAST_ACTION),
                                                                        PendingIntent.FLAG_NO_CREATE);

        if(replicationCheckIntent != null) {
            alarmManager.cancel(replicationCheckIntent);
            Logger.debug(TAG, "Canceled replication fail-safe checks");
        } else {
            Logger.info(TAG, "Tried to cancel replication fail safe retries but could not match any pending intent scheduled.");
        }
    }
}
