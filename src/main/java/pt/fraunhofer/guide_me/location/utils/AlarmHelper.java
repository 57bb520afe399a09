/*
 * Schedules and cancels a one-shot wakeup broadcast to a receiver class, keyed by request code.
 */
package pt.fraunhofer.guide_me.location.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Handles service/alarm related helper methods
 */
public class AlarmHelper {

    public static void scheduleAlarm(Context context, Class<?> broadcastReceiverClass, long everyXMillis, int requestCode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, broadcastReceiverClass);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // With ELAPSED_REALTIME_WAKEUP the trigger value is read as time since boot, and set fires
        // once rather than repeating.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, everyXMillis, pi);
    }

    public static void cancelAlarm(Context context, Class<?> broadcastRceiverClass, int requestCode) {
        // Cancel matches the scheduled alarm only when context, receiver class and request code
        // equal those used in scheduleAlarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, new Intent(context, broadcastRceiverClass), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

}
