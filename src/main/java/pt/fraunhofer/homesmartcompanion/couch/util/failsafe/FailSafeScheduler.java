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

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Helper class which controls a periodic alarm loop.
 * Its major use is to control the periodicity of the Fail Safe mechanism. Each received alarm schedules the next one.
 */
public class FailSafeScheduler {

    public static final String FAIL_SAFE_ACTION = "b" + ".fail_safe_broadcast_action";
    private static final String TAG = "b";
    /**
     * Each broadcast re-arms the one-shot alarm, which is what makes the loop periodic. Once
     * running is false the chain simply lapses.
     */
    private final BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isRunning()) {
                // Uses the stored application context rather than the callback's context, so
                // alarms are always built from the same context.
                scheduleAlarm(FailSafeScheduler.this.context, intervalMillis);
            } else {
                AppLog.logDebugWithTag(TAG, "Not running checks. Will not scheduling.");
            }
        }
    };
    private final Context context;
    private final long intervalMillis;
    private boolean running;

    /**
     * @param context        application context
     * @param intervalMillis period in milliseconds between each fail-safe check
     */
    public FailSafeScheduler(Context context, long intervalMillis) {
        // Keeping only the application context lets the receiver registration and the alarms
        // outlive whichever component created this scheduler.
        this.context = context.getApplicationContext();
        this.intervalMillis = intervalMillis;
        this.running = false;
    }

    /**
     * Starts the fail safe mechanism. If it was already running, it's restarted, to be triggered again
     * after its scheduled period.
     */
    public void start() {
        // Registers only on the first start, so the single unregister in stop() undoes it. A
        // repeated start only pushes the next alarm out by a full interval.
        if (!running) {
            AppLog.logDebugWithTag(TAG, "Starting replication fail-safe checks: periodic checks every " + TimeUnit
                    .MILLISECONDS.toMinutes(intervalMillis) + " minutes");
            registerReceiver();
        } else {
            AppLog.logDebugWithTag(TAG, "Updating replication fail-safe checks to " + TimeUnit.MILLISECONDS.toMinutes
                    (intervalMillis) + " minutes from now");
        }

        // schedule the periodic alarm every time to trigger it after 'intervalMillis' time
        scheduleAlarm(context, intervalMillis);

        running = true;
    }

    /**
     * Stops the fail-safe mechanism
     */
    public void stop() {
        // Calling stop on a scheduler that is not running does nothing.
        if (!running) {
            return;
        }

        unregisterReceiver();
        running = false;
        // The alarm is cancelled after the receiver is gone and running is false. A broadcast
        // arriving in between therefore cannot re-arm the loop.
        cancelAlarm(context);
    }

    private boolean isRunning() {
        return running;
    }

    private void registerReceiver() {
        context.registerReceiver(retryReceiver, new IntentFilter(FAIL_SAFE_ACTION));
    }

    private void unregisterReceiver() {
        try {
            context.unregisterReceiver(retryReceiver);
        } catch (IllegalArgumentException e) {
            // This is fine to ignore; e.g. can be thrown when unregistering a receiver not yet registered
        }
    }

    private void scheduleAlarm(Context context, long intervalMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code and action must stay identical to those in cancelAlarm, or
        // FLAG_NO_CREATE will not find this PendingIntent. Setting an alarm for the same
        // PendingIntent replaces the earlier one, so the alarms never stack.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0x55, new Intent(FAIL_SAFE_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, alarmPendingIntent);

        AppLog.logDebugWithTag(TAG, "Scheduled the next check for " +
                new SimpleDateFormat("dd/MM HH:mm:ss", Locale.UK).format(new Date(System.currentTimeMillis() +
                        intervalMillis)));
    }

    private void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancelling never
        // creates one.
        PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, 0x55, new Intent(FAIL_SAFE_ACTION),
                PendingIntent.FLAG_NO_CREATE);

        if (null != retryPendingIntent) {
            alarmManager.cancel(retryPendingIntent);
            AppLog.logDebugWithTag(TAG, "Canceled replication fail-safe checks");
        } else {
            AppLog.logWarnWithTag(TAG, "Tried to cancel replication fail safe retries but could not match any " +
                    "pending intent scheduled.");
        }
    }
}
