package pt.fraunhofer.homesmartcompanion.couch.util.backoff;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pt.fraunhofer.homesmartcompanion.couch.tasks.Condition;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Broadcast Receiver which listens to its own retry alarms and schedules the next retry based on the set
 * backoff algorithm.
 */
public class BackoffManager extends BroadcastReceiver {
    private static final String TAG = BackoffManager.class.getSimpleName();

    final private IBackoffAlgorithm backoffAlgorithm;
    private final Condition connectivityChecker;
    private final Context context;
    private final String label;
    private final String broadcastAction;
    private boolean running;

    /**
     * Create a BackoffManager which starts (or restarts) a backoff retry using the given algorithm.
     *  @param context
     * @param backoffAlgorithm object which controls the mechanism of incremental backoffs
     * @param connectivityChecker condition to be checked before each backoff is requested. If
     *        unsatisfied, backoffs are stopped
     */
    public BackoffManager(Context context,
                          IBackoffAlgorithm backoffAlgorithm,
                          Condition connectivityChecker,
                          String broadcastAction,
                          String label) {
        // The action keys both the IntentFilter and the alarm intent, so empty strings are
        // rejected as well as null.
        if (TextUtils.isEmpty(broadcastAction)) {
            throw new IllegalArgumentException("broadcastAction can't be null");
        }

        this.running = false;
        // Alarms and the receiver registration are bound to the application context, not to the
        // caller's context.
        this.context = context.getApplicationContext();
        this.backoffAlgorithm = backoffAlgorithm;
        this.connectivityChecker = connectivityChecker;
        this.label = label;
        this.broadcastAction = broadcastAction;
    }

    /**
     * Starts this Backoff's retry mechanism, unless it is already running.
     */
    public void start() {
        // A repeated start keeps the pending alarm and the algorithm state as they are. Nothing is
        // rescheduled.
        if (running) {
            AppLog.logDebugWithTag(TAG, label + " (" +
                    backoffAlgorithm.getClass().getSimpleName() + ")" +
                    " was already running. Kept running.");
        } else {
            // The receiver is registered before scheduling, so even a very short first backoff
            // finds it listening.
            registerReceiver();

            // The first delay comes from the algorithm and already advances its state.
            scheduleRetry(context, backoffAlgorithm.nextBackoff());

            running = true;
            AppLog.logInfo(TAG, label + ": Started backoff retry mechanism");
        }
    }

    /**
     * Stops the retries altogether and resets the algorithm's internal state, allowing for fresh new retries to
     * be scheduled.
     */
    public void stop() {
        if (!running) {
            return;
        }

        unregisterReceiver();
        // Order matters: stop listening, cancel the pending alarm, then reset. The next start()
        // then begins from the initial backoff.
        cancelRetry(context);

        backoffAlgorithm.reset();
        running = false;
        AppLog.logInfo(TAG, label + ": Stopped backoff retry mechanism");
    }

    /**
     * Resets the delays only. A pending alarm and the running state are left untouched.
     */
    public void resetBackoff() {
        backoffAlgorithm.reset();
    }

    public boolean isRunning() {
        return running;
    }

    private void registerReceiver() {
        context.registerReceiver(this, new IntentFilter(broadcastAction));
    }

    private void unregisterReceiver() {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // This is fine to ignore; e.g. can be thrown when unregistering a receiver not yet registered
        }
    }

    private void scheduleRetry(Context context, long backoffInterval) {
        // onReceive passes its own context here, so it is normalised to the application context
        // before building the PendingIntent.
        context = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0x34 is shared by every manager. Separate managers differ only by
        // broadcastAction, which must also match cancelRetry.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0x34, new Intent(broadcastAction),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // set alarm to fire after `backoffInterval` time
        // Using setExact when available, otherwise set
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat, set() may be deferred and batched, so setExact keeps each retry at its
            // computed time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + backoffInterval,
                    alarmPendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + backoffInterval,
                    alarmPendingIntent);
        }


        AppLog.logDebugWithTag(TAG, "Scheduled the next check for " +
                new SimpleDateFormat("dd/MM HH:mm:ss", Locale.UK).format(new Date(System.currentTimeMillis() +
                        backoffInterval)));
    }

    private void cancelRetry(Context context) {
        context = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, 0x34,
                new Intent(broadcastAction), PendingIntent.FLAG_NO_CREATE);

        if (null != retryPendingIntent) {
            alarmManager.cancel(retryPendingIntent);
        } else {
            AppLog.logWarnWithTag(TAG, "Tried to cancel backoff retries but could not match any " +
                    "pending intent scheduled.");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A late alarm that arrives after stop() is ignored.
        if (!isRunning()) {
            return;
        }

        if (connectivityChecker.isSatisfied()) {
            if (isRunning()) {

                // checks if the backoff algorithm has not reached its limit ..
                long backoffTime = backoffAlgorithm.nextBackoff();
                // -1 ends the retries without calling stop(). running stays true and the receiver
                // stays registered, so start() does nothing until stop() is called.
                if (backoffTime != -1) {
                    AppLog.logDebugWithTag(TAG, label + ": Scheduling the next retry..");

                    // .. and if so, schedules the next retry
                    scheduleRetry(context, backoffTime);
                } else {
                    AppLog.logDebugWithTag(TAG, label + ": Reached limit. Stopped retrying.");
                }

            }
        } else {
            // Losing the condition stops the loop fully, which also resets the algorithm.
            stop();
        }
    }
}
