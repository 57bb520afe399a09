/*
 * Base for workers that run later. schedule wraps the worker id, the target service class and the
 * extras into a broadcast intent for TasksWakefulReceiver and hands it to AlarmManager, leaving
 * getId and run to subclasses.
 */
package pt.fraunhofer.license_manager.worker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import pt.fraunhofer.license_manager.worker.support.TasksWakefulReceiver;
import pt.fraunhofer.license_manager.worker.support.ValidationsIntentService;

public abstract class ScheduledWorker implements Worker {
    private static final String TAG = "c";

    public ScheduledWorker() {
    }

    @Override
    public void schedule(Context context, long delay, Bundle data) {
        Log.d(TAG, "Scheduling " + this.getId() + " in " + delay + "ms.");
        int flags = 134217728;
        // The request code is 0 for every worker, so PendingIntents are told apart only by the
        // intent that TasksWakefulReceiver builds.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, TasksWakefulReceiver.createIntent(context, this.getId(), ValidationsIntentService.class, data), flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // API 23 and later use the variant that may fire while the device is idle, and older
            // releases fall back to set. Without an AlarmManager service nothing is scheduled and
            // no error is raised.
            if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(0, delay, sender);
            } else {
                alarmManager.set(0, delay, sender);
            }
        }

    }
}
