/*
 * Receives reminder alarms whose extras carry a serialized ScReminder. During a phone call the
 * alarm is posted again for one minute later with the same id and data, and this repeats on each
 * firing until the call ends. Otherwise the reminder is deserialized and its notification started.
 */
package pt.fraunhofer.agenda.domain.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.agenda.domain.service.pojo.ScReminder;
import pt.fraunhofer.smartcompanion.lib.util.AlarmScheduler;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;

public class ReceiverAlarmEvents extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("ReceiverAlarmEvents", "onReceive: " + "ReceiverAlarmEvents");
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int audioMode = am.getMode();
        // Only MODE_IN_CALL defers the alarm; other audio modes, such as ringing, deliver it at
        // once.
        if (audioMode == AudioManager.MODE_IN_CALL) {
            final AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            final long alertId = intent.getLongExtra("pt.fraunhofer.smartcompanion.ALERT_EVENT_ID_KEY", 0);
            final Intent alarmIntent = new Intent(context, ReceiverAlarmEvents.class)
                    .setAction("pt.fraunhofer.smartcompanion.action.ALARM_ACTION")
                    .putExtra("pt.fraunhofer.smartcompanion.ALERT_EVENT_ID_KEY", alertId)
                    .putExtra("pt.fraunhofer.smartcompanion.ALERT_EVENT_DATA_KEY",
                            intent.getByteArrayExtra("pt.fraunhofer.smartcompanion.ALERT_EVENT_DATA_KEY"));
            // The request code comes from the alert id, so repeats for one alert update the same
            // pending intent, and FLAG_UPDATE_CURRENT replaces its extras. Example: alert id 5
            // gives request code -5.
            final PendingIntent pendingBroadcastIntent = PendingIntent.getBroadcast(context, -(int) (alertId % Integer.MAX_VALUE), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP uses wall-clock time and wakes the device.
            alarmScheduler.schedule(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1), pendingBroadcastIntent);
        } else {
            handleAlarmReminder(context, intent);
        }
    }

    /**
     * Deserialization errors are printed and the alarm is dropped without a notification.
     */
    private void handleAlarmReminder(final Context context, final Intent intent) {
        ScReminder scReminder = null;
        try {
            scReminder = (ScReminder) AndroidUtils.deserialize(
                    intent.getByteArrayExtra("pt.fraunhofer.smartcompanion.ALERT_EVENT_DATA_KEY"));
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (scReminder != null) {
            scReminder.startNotification(context);
        }
    }
}
