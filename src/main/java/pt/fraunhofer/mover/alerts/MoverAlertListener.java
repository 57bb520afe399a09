/*
 * Receives Mover's three kinds of events and turns them into user-facing actions. A fall,
 * signalled through reset, starts the fall alarm. Inactivity saves an alert for caregivers when
 * privacy settings allow it, then always shows an inform dialog. A change in fall-risk state
 * records at most one alert per day and per state change. Starting and dismissing the fall alarm
 * are serialized on a private lock. The latest fall-risk alert is cached, so the repository is
 * queried only while no alert is cached.
 */
package pt.fraunhofer.mover.alerts;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.CaregiversManager;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IAlertModel;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchFallRiskAlert;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsRepository;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.mover.algorithms.fallrisk.RiskObserver;
import pt.fraunhofer.mover.algorithms.listeners.InactivityListener;
import pt.fraunhofer.mover.algorithms.listeners.Resettable;
import pt.fraunhofer.mover.system.AndroidMover;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

public class MoverAlertListener implements RiskObserver, Resettable, InactivityListener {

    private static final String TAG = "c";

    private final FallAlarmController alarmController;
    /**
     * Guards alarmController so that starting a fall alarm and dismissing it never run at the same
     * time.
     */
    private final Object lock = new Object();
    private SettingsRepository settings;
    private CouchFallRiskAlert fallRiskAlert;
    private final Context context;

    public MoverAlertListener(Context context) {
        alarmController = new FallAlarmController(context);
        settings = SettingsManager.getInstance().getRepository();

        // Runs before context is assigned; registerListener does not use it.
        registerListener();

        this.context = context;
    }

    public void dismissAlarm() {
        synchronized (lock) {

            alarmController.cancelAlarm();
        }
    }

    @Override
    public void onInactivity(long timetstamp) {

        // frequency is read from Mover's settings and, in the range below, subtracted from a
        // millisecond timestamp, so it is treated as milliseconds.
        int frequency;
        try {
                frequency = Mover.getInstance().getSettings().getAlertFrequency();
                // Keeps the inactive window for the cascade's later messages; the monitor restarts its clock after notifying.
                Mover.getInstance().getActivityMonitor().getInactivityMonitor().saveSnapshot();

        } catch (MoverNotCreatedException e) {
            // Without a Mover instance, neither an alert nor a dialog is produced.
            ErrorReporter.report(e);
            return;
        }

        if (settings.getPrivacySettings().isAlertInactivity()) {
            // Example: a timestamp of 5,000,000 ms and a frequency of 1,800,000 give a start of
            // 3200 s. The end is the current time in seconds.
            long startTime = TimeUnit.MILLISECONDS.toSeconds(timetstamp- frequency);
            long endTime = TimeUnit.MILLISECONDS.toSeconds(Calendar.getInstance().getTimeInMillis());
            IAlertModel model = AlertManager.getInstance().getModelFactory().createForTimeRange(startTime, endTime);

            if(settings.getCaregiversInformationSettings().isUseCascadingAlarms()){
                // With cascading alarms, the main caregiver is recorded on the model as the
                // recipient of the SMS.
                model.setSmsSent(CaregiversManager.CaregiverType.MAIN.name());
            }

            model.saveAsync();
            SmartCompanionApplication.caregivers.sendAlert("INACTIVITY", model.getId());

        }

        // The dialog is shown whether or not the privacy setting allowed an alert to be saved;
        // only its text depends on whether caregivers exist.
        String message;

        if(SmartCompanionApplication.caregivers.hasCaregivers())
            message = context.getString(R.string.alert_text_inactivity_detected_caregivers);
        else
            message = context.getString(R.string.alert_text_inactivity_detected);

        launchInformDialog(message);
    }

    private void launchInformDialog(String message) {
        AndroidMover.alertUser(context);
        Intent dialogIntent = DeviceInfo.buildIntent(context, InformDialogActivity.class);
        dialogIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE, message);
        dialogIntent.putExtra(InformDialogActivity.EXTRA_TYPE, 0);
        dialogIntent.putExtra(InformDialogActivity.EXTRA_ACTION_TYPE, 2);
        dialogIntent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(dialogIntent);
    }

    @Override
    public void reset() {
        synchronized (lock) {
            Log.e("Mover Alert Listener", "Received new fall notification!");
            alarmController.startAlarm();
        }
    }


    @Override
    public void update(int from, int to) {
            // Nothing is recorded or sent unless fall-risk sharing is enabled in privacy settings.
            if(!SettingsManager.getInstance().getRepository().getPrivacySettings().isShareFallRiskAlerts())
                return;

            if (shouldRecordFallRisk(from, to)) {
                CouchFallRiskAlert alert = new CouchFallRiskAlert(from, to);

                if(settings.getCaregiversInformationSettings().isUseCascadingAlarms()){
                    alert.setSmsSent(CaregiversManager.CaregiverType.MAIN.name());
                }

                alert.saveAsync();
                this.fallRiskAlert = alert;
                SmartCompanionApplication.caregivers.sendAlert("FALL_RISK", alert.getId());
            }
    }

    /**
     * When nothing is cached, the repository's pending alert for now is loaded and cast to
     * CouchFallRiskAlert. A new record is needed when no alert exists, or when the last one is
     * more than a day old and its from or to state differs. Example: a 1→2 alert from 25 hours ago
     * blocks another 1→2 but allows 2→3. Any change within 24 hours is not recorded.
     */
    private boolean shouldRecordFallRisk(int from, int to){
        Calendar now = Calendar.getInstance();
        if(fallRiskAlert == null)
            fallRiskAlert = (CouchFallRiskAlert) AlertManager.getInstance().getRepository().getPendingAlert(now.getTimeInMillis());

        return (fallRiskAlert == null) ||
                // last fall risk record is older than one day
                ((fallRiskAlert.getTimestamp() < (now.getTimeInMillis() - TimeUnit.DAYS.toMillis(1))) &&
                        // and has changed states
                        (fallRiskAlert.getFromState() != from || fallRiskAlert.getToState() != to));
    }

    private void registerListener() {
        try {
            // The listener is added or removed to match the fall-risk setting. If Mover is not
            // created yet, the exception is only printed and nothing is registered.
            if(settings.getActivityMonitoringSettings().isFallRiskEnable())
                Mover.getInstance().getFallRisk().addListener(this);
            else
                Mover.getInstance().getFallRisk().removeListener(this);

        } catch (MoverNotCreatedException e) {
            e.printStackTrace();
        }
    }

    public CouchFallRiskAlert getFallRiskAlert() {
        return fallRiskAlert;
    }
}
