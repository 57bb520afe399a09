/*
 * Runs one fall alarm at a time. startAlarm opens the fall dialog service, starts location
 * tracking and the alert sound, and schedules a 30-second timeout on the main looper. If
 * cancelAlarm runs first, it removes the timeout and saves a location alert. Otherwise the timeout
 * dismisses the dialog, alerts caregivers and may call the selected call center. The soundPlayer
 * field marks a running alarm; clearing it in stopSound lets the next alarm start. Local
 * broadcasts announce when an alarm starts and finishes.
 */
package pt.fraunhofer.mover.alerts;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.guide_me.location.utils.LocationUpdatesManager;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenter;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenterManager;
import pt.fraunhofer.homesmartcompanion.util.AlertPlayer;
import pt.fraunhofer.smartcompanion.lib.util.Phone;

public class FallAlarmController {

    private static final String TAG = "b";

    /**
     * Used both as the sound player's duration and as the delay before the timeout runnable runs.
     */
    public static final long ALARM_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);

    private final Context context;
    private final LocationUpdatesManager alarmTracker;
    private AlertPlayer soundPlayer;

    /**
     * Bound to the main looper, so the timeout runs on the main thread whichever thread started
     * the alarm.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs only when the alarm was not cancelled within ALARM_TIMEOUT_MILLIS, because cancelAlarm
     * removes it.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            sendAlarmFinishedBroadcast();
            sendDialogDismissBroadcast();
            alarmTracker.stopListening();
            SmartCompanionApplication.caregivers.sendAlertWithoutDetails("FALL_DETECTED");
            stopSound();
            // call the selected call center unless cascading alarms are used
            CallCenterManager callCenterManager = CallCenterManager.getInstance();
            CallCenter callCenter = callCenterManager.getSelectedCallCenter();

            // The call center is dialled only when all of these hold: one is selected, its phone
            // is not empty, cascading alarms are off, and the SIM is ready with network.
            if (callCenter != null && !callCenter.getPhone().isEmpty() && !SettingsManager.getInstance().getRepository().getCaregiversInformationSettings().isUseCascadingAlarms() && Phone.isSimReadyWithNetwork(context)) {
                Phone.PhoneCall.startCall(context, callCenter.getPhone(), Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    };

    public FallAlarmController(Context context) {
        this.context = context;
        alarmTracker = new LocationUpdatesManager(context);
    }

    public synchronized void startAlarm() {
        // do not launch an alarm if there's already one running
        if (soundPlayer != null) {
            Log.e(TAG, "Did not launch an alert because another is already ON");
            return;
        }

        Log.d(TAG, "Proceeding with alert!");

        // Assigned before anything else starts so this alarm counts as running; a second
        // startAlarm returns early until stopSound clears the field.
        soundPlayer = new AlertPlayer(context, ALARM_TIMEOUT_MILLIS, 2);

        // launch fall alarm dialog screen
        startAlertService();

        // start location tracking
        alarmTracker.startListening(0, 0);

        // start alarm
        soundPlayer.start();

        // start timeout timer deadline
        handler.postDelayed(timeoutRunnable, ALARM_TIMEOUT_MILLIS);

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ALARM_ACTION_STARTED"));
    }

    private void startAlertService() {
        Intent intent = new Intent(context, getServiceClass());
        context.startService(intent);
    }

    private Class getServiceClass() {
        return FallAlertDialogService.class;
    }

    /**
     * Removing the timeout callback keeps the caregiver alert and the call-center call from
     * happening after a cancel. Unlike the timeout, this sends no dismiss-dialog broadcast.
     */
    public void cancelAlarm() {
        sendAlarmFinishedBroadcast();

        alarmTracker.stopListening();

        handler.removeCallbacks(timeoutRunnable);

        stopSound();

        AlertManager.getInstance().getModelFactory().createLocationAlertWithFlag(true, null).saveAsync();
    }

    private void stopSound() {
        Log.d(TAG,"cancelSoundAlert() called with: " );
        if (soundPlayer != null) {
            soundPlayer.stop();
            soundPlayer = null;
        }
    }

    private void sendDialogDismissBroadcast() {
        // Sent as a global broadcast with the action that FallAlertHandler returns as its dismiss
        // action.
        context.sendBroadcast(new Intent(FallAlertHandler.ACTION_DISMISS_DIALOG));
    }

    private void sendAlarmFinishedBroadcast() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ALARM_ACTION_FINISHED"));
    }
}
