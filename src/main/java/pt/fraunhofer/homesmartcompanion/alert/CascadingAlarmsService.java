/*
 * Handles each timeout of a cascading alarm, escalating the alert to the next caregiver in
 * CaregiverType order. The alert id comes from the intent's data path, and its stored state
 * records the last caregiver contacted. Each run either ends the cascade, falls back to the call
 * center, or alerts the next caregiver, stores the updated state and schedules the next timeout.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.CaregiversManager;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.license_manager.worker.support.TasksWakefulReceiver;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class CascadingAlarmsService extends IntentService {
    private static final String TAG = CascadingAlarmsService.class.getSimpleName();

    /**
     * Timeout of a cascading alarm step.
     */
    public static final long CASCADE_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(3);

    public CascadingAlarmsService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Requires the intent to carry a data URI; if it doesn't, this throws, but the finally
            // block still completes the wakeful intent.
            final String alertId = intent.getData().getPath();
            AppLog.logDebugWithTag(TAG, "Cascading Alarm " + alertId + " triggered timeout");

            CaregiversManager caregiversManager = SmartCompanionApplication.caregivers;

            CaregiversManager.CaregiverAlertState state = caregiversManager.getAlarmState(alertId);
            if (state == null) {
                AppLog.logDebugWithTag(TAG, "State unknown, cancel alarm");
                caregiversManager.cancelCascadingAlarm(alertId);
                return;
            }

            CaregiversManager.CaregiverType lastType = state.caregiverType;

            // A null type means no caregiver was contacted yet, so the call center is called and
            // the contact is marked without checking the call center setting.
            if (lastType == null) {
                AppLog.logDebugWithTag(TAG, "No caregiver, call to call center");
                caregiversManager.callCallCenter();
                caregiversManager.markCallcenterContact(state.alertType, state.alertId);
                caregiversManager.cancelCascadingAlarm(alertId);
                return;
            }

            // Escalation follows enum declaration order, ordinal k then k+1; past the last
            // constant the cascade stops without calling the call center.
            final int nextIndex = lastType.ordinal() + 1;
            if (nextIndex >= CaregiversManager.CaregiverType.values().length) {
                AppLog.logDebugWithTag(TAG, "Cascading Alarm " + alertId + " finished");
                caregiversManager.cancelCascadingAlarm(alertId);
                return;
            }

            CaregiversManager.CaregiverType nextCaregiver = CaregiversManager.CaregiverType.values()[nextIndex];
            String name = caregiversManager.getCaregiver(nextCaregiver).getName();

            // An empty name means that caregiver slot is not configured; the cascade then ends at
            // the call center, with the contact marked only when the call center setting is on.
            if (TextUtils.isEmpty(name)) {
                // no next caregiver, call the call center
                caregiversManager.callCallCenter();
                if (caregiversManager.getCaregiverSettings().isUseCallCenter()) {
                    caregiversManager.markCallcenterContact(state.alertType, state.alertId);
                }
                AppLog.logDebugWithTag(TAG, "Cascading Alarm " + alertId + " finished");
                caregiversManager.cancelCascadingAlarm(alertId);

                return;
            }

            caregiversManager.sendAlertAndMarkSms(state.alertType, nextCaregiver, null, state.alertId);

            // Update state before we reprogram the alarm
            state.caregiverType = nextCaregiver;
            // The state is stored before rescheduling so the next timeout reads the caregiver just
            // alerted and escalates from there.
            caregiversManager.updateAlarmState(alertId, state);

            caregiversManager.scheduleCascadingAlarm(alertId);
        } finally {
            // Completes the wakeful intent on every path, including early returns and exceptions.
            TasksWakefulReceiver.completeWakefulIntent(intent);
        }
    }
}
