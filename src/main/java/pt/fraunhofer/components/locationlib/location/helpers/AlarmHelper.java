package pt.fraunhofer.components.locationlib.location.helpers;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import pt.fraunhofer.components.locationlib.util.ScLog;
import pt.fraunhofer.components.locationlib.util.TimeConverter;

/**
 * Provides helper methods for configuring alarms.
 */
public class AlarmHelper {

    static final String TAG = "a";

    /**
     * Registers an exact alarm based on the elapsed realtime clock.
     * From Android SDK 19 on, alarms set with set() may be delivered inexactly, so setExact is used there.
     *
     * @param context                       the application context
     * @param pendingIntent                 the intent to execute when the alarm goes off.
     * @param desiredExpirationTimeInMillis the elapsed realtime, in milliseconds, at which the alarm should go off.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setExactRealtimeAlarm(Context context, PendingIntent pendingIntent, long desiredExpirationTimeInMillis) {

        // The logged delay is measured against elapsedRealtime(), so the expiration time must be
        // on that clock, not on wall-clock time.
        ScLog.logDebug(TAG,
                "setExactRealtimeOneTimeAlarm to "
                        + TimeConverter.millisToSeconds(desiredExpirationTimeInMillis
                        - SystemClock.elapsedRealtime())
                        + "s from now: " + pendingIntent);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // KitKat and later versions should use the setExact call directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including deep sleep, and wakes the
            // device when the alarm goes off.
            alarms.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    desiredExpirationTimeInMillis, pendingIntent);
        } else {
            alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    desiredExpirationTimeInMillis, pendingIntent);
        }
    }

    /**
     * Can be used to cancel an already set alarm by using the pending intent used to register the alarm.
     * @param context the application context
     * @param pendingIntent the intent used to register the alarm.
     */
    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {

        // AlarmManager cancels every alarm whose PendingIntent matches this one. An equivalent
        // PendingIntent built the same way therefore also cancels the alarm.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // cancel the alarm
        alarms.cancel(pendingIntent);

        ScLog.logVerbose(TAG, "Canceled pending intent alarm: " + pendingIntent);
    }
}
