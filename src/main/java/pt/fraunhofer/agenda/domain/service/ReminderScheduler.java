package pt.fraunhofer.agenda.domain.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.fraunhofer.agenda.domain.service.pojo.ScReminder;
import pt.fraunhofer.agenda.domain.service.pojo.ScReminderTime;
import pt.fraunhofer.smartcompanion.lib.util.AlarmScheduler;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Arms one alarm per future reminder time. Each alarm broadcasts to ReceiverAlarmEvents with the
 * serialized reminder; alarms of reminders that are no longer listed are cancelled. Request codes
 * are positive, because the receiver's one-minute snooze uses negative ones.
 */
public class ReminderScheduler {

    private static final String TAG = ReminderScheduler.class.getSimpleName();

    private final Context context;
    private final AlarmManager alarmManager;
    private final AlarmScheduler alarmScheduler;
    /** The armed alarms by request code, with their trigger times. */
    private final Map<Integer, PendingIntent> alarms = new HashMap<>();
    private final Map<Integer, Long> triggerTimes = new HashMap<>();

    public ReminderScheduler(Context context, AlarmManager alarmManager) {
        this.context = context;
        this.alarmManager = alarmManager;
        alarmScheduler = new AlarmScheduler(context);
    }

    /** Arms the given reminders (null entries are skipped) and cancels the others. */
    public synchronized void scheduleReminders(List<ScReminder> reminders) {
        Map<Integer, PendingIntent> previous = new HashMap<>(alarms);
        alarms.clear();
        for (ScReminder reminder : reminders) {
            if (reminder == null) {
                continue;
            }
            List<ScReminderTime> times = reminder.getReminderTimes();
            for (int i = 0; i < times.size(); i++) {
                long time = times.get(i).getTriggerAtMillis();
                if (time < System.currentTimeMillis()) {
                    continue;
                }
                int requestCode = (int) ((reminder.getInstanceId() * times.size() + i) % Integer.MAX_VALUE) & Integer.MAX_VALUE;
                PendingIntent alarm = createAlarm(reminder, requestCode);
                if (alarm != null) {
                    alarms.put(requestCode, alarm);
                    triggerTimes.put(requestCode, time);
                    alarmScheduler.schedule(AlarmManager.RTC_WAKEUP, time, alarm);
                    previous.remove(requestCode);
                }
            }
        }
        for (Map.Entry<Integer, PendingIntent> gone : previous.entrySet()) {
            alarmManager.cancel(gone.getValue());
            triggerTimes.remove(gone.getKey());
        }
    }

    /** Arms again the alarms still to come. */
    public synchronized void refreshAlarms() {
        for (Map.Entry<Integer, PendingIntent> alarm : alarms.entrySet()) {
            long time = triggerTimes.get(alarm.getKey());
            if (time >= System.currentTimeMillis()) {
                alarmScheduler.schedule(AlarmManager.RTC_WAKEUP, time, alarm.getValue());
            }
        }
    }

    private PendingIntent createAlarm(ScReminder reminder, int requestCode) {
        try {
            Intent intent = new Intent(context, ReceiverAlarmEvents.class)
                    .setAction("pt.fraunhofer.smartcompanion.action.ALARM_ACTION")
                    .putExtra("pt.fraunhofer.smartcompanion.ALERT_EVENT_ID_KEY", (long) requestCode)
                    .putExtra("pt.fraunhofer.smartcompanion.ALERT_EVENT_DATA_KEY", AndroidUtils.serialize(reminder));
            return PendingIntent.getBroadcast(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (IOException e) {
            AppLog.logErrorWithTag(TAG, "Cannot serialize " + reminder + ": " + e);
            return null;
        }
    }
}
