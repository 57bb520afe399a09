/*
 * Wraps the system AlarmManager, obtained once at construction, to set and cancel one-shot alarms
 * for a PendingIntent, picking the idle-tolerant call when the platform offers it.
 */
package pt.fraunhofer.smartcompanion.lib.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class AlarmScheduler {

    private final AlarmManager alarmManager;

    public AlarmScheduler(Context ctx) {
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    public void schedule(int type, long triggerTime, PendingIntent operation) {

        // From API 23 the alarm may fire while the device is in Doze idle; older versions use the
        // plain set call.
        if (isAllowWhileIdleSupported()) {
            alarmManager.setAndAllowWhileIdle(type, triggerTime, operation);
        } else {
            alarmManager.set(type, triggerTime, operation);
        }
    }

    public void cancel(PendingIntent operation) {
        alarmManager.cancel(operation);
    }

    private boolean isAllowWhileIdleSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
