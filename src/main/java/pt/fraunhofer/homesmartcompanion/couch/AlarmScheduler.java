/*
 * Schedules one-shot wake-up alarms through the system AlarmManager: a delayed continuous check
 * delivered to ContinuousCheckerBroadcastReceiver, and backoff retries delivered to
 * ExponentialBackoffRetry. Each alarm is keyed by its PendingIntent, so rebuilding the same intent
 * with request code 1 lets a later call replace or cancel an earlier alarm. The two targets differ
 * by component, so their alarms never overwrite each other.
 */
package pt.fraunhofer.homesmartcompanion.couch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConstants;
import pt.fraunhofer.homesmartcompanion.couch.util.ContinuousCheckerBroadcastReceiver;
import pt.fraunhofer.homesmartcompanion.couch.util.backoff.ExponentialBackoffRetry;

public class AlarmScheduler {

    public static void scheduleContinuousCheck(){
        AlarmManager manager = (AlarmManager) SmartCompanionApplication.
                getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(SmartCompanionApplication.getAppContext(), ContinuousCheckerBroadcastReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(SmartCompanionApplication.getAppContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires at wall-clock time even while the device sleeps; set is one-shot and
        // fires once, DEFAULT_PULL_INTERVAL ms from now, replacing any check alarm already pending
        // for the same PendingIntent.
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SyncConstants.DEFAULT_PULL_INTERVAL, pending);
    }

    public static void scheduleBackoffRetry(long retryDelay){
        AlarmManager manager = (AlarmManager) SmartCompanionApplication.
                getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent retryIntent = new Intent(SmartCompanionApplication.getAppContext(), ExponentialBackoffRetry.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SmartCompanionApplication.getAppContext(), 1, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // retryDelay is in milliseconds: 30000 fires the retry thirty seconds from now, replacing
        // any retry still pending.
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryDelay, pendingIntent);
    }

    public static void cancelRetry(){
        AlarmManager manager = (AlarmManager) SmartCompanionApplication.
                getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent retryIntent = new Intent(SmartCompanionApplication.getAppContext(), ExponentialBackoffRetry.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SmartCompanionApplication.getAppContext(), 1, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The PendingIntent is built exactly as in scheduleBackoffRetry so cancel matches the
        // pending retry alarm; the retrying flag is cleared only after the cancel.
        manager.cancel(pendingIntent);
        ExponentialBackoffRetry.retrying = false;
    }
}
