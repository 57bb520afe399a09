/*
 * Schedules and cancels one-shot alarms that broadcast either to a replication-check receiver or
 * to an exponential backoff retry receiver. Each method builds an explicit Intent for its receiver
 * class, wraps it in a broadcast PendingIntent with request code 1, and passes it to the
 * AlarmManager. PendingIntents match on the Intent's component, so the two receivers get distinct
 * PendingIntents despite sharing the request code. cancelExponentialInitRetries rebuilds an equal
 * one, so its cancel reaches the alarm set by scheduleExponentialInitRetry.
 */
package pt.fraunhofer.homesmartcompanion.couch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import o.AppContextHolder;

import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConstants;
import pt.fraunhofer.homesmartcompanion.couch.util.ContinuousCheckerBroadcastReceiver;
import pt.fraunhofer.homesmartcompanion.couch.util.backoff.ExponentialBackoffRetry;

/**
 * Handles helper methods for SyncService
 */
public class SyncServiceUtils {

    /**
     * Schedules an alarm to check the replications;
     * The alarm triggers a broadcast which starts the {@link ContinuousCheckerBroadcastReceiver}
     */
    public static void scheduleReplicationsCheck() {
        AlarmManager alarmManager = (AlarmManager) AppContextHolder.getContext().getSystemService(
                Context.ALARM_SERVICE);
        Intent activeIntent = new Intent(AppContextHolder.getContext(),
                                         ContinuousCheckerBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                AppContextHolder.getContext(), 1, activeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires on wall-clock time and wakes the device. Setting an alarm for an equal
        // PendingIntent replaces any earlier one, so repeated calls move the check rather than
        // stack checks.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                         System.currentTimeMillis() + SyncConstants.DEFAULT_FAIL_CHECK_INTERVAL,
                         pendingIntent);

    }

    /**
     * Schedules an exponential retry broadcast to run after the given delay.
     */
    public static void scheduleExponentialInitRetry(long delay) {
        AlarmManager alarmManager = (AlarmManager) AppContextHolder.getContext().getSystemService(
                Context.ALARM_SERVICE);
        Intent activeIntent = new Intent(AppContextHolder.getContext(), ExponentialBackoffRetry.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                AppContextHolder.getContext(), 1, activeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The delay is in milliseconds added to the current wall-clock time; for example, a delay
        // of 4000 fires about four seconds from now. A new call replaces a retry that is still
        // pending.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                         System.currentTimeMillis() + delay,
                         pendingIntent);

    }

    /**
     * Cancels the exponential retry, and clears its scheduled flag.
     */
    public static void cancelExponentialInitRetries() {
        AlarmManager alarmManager = (AlarmManager) AppContextHolder.getContext().getSystemService(
                Context.ALARM_SERVICE);
        Intent activeIntent = new Intent(AppContextHolder.getContext(),
                                         ExponentialBackoffRetry.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                AppContextHolder.getContext(), 1, activeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        ExponentialBackoffRetry.sScheduled = false;
    }
}
