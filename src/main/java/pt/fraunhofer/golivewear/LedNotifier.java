/*
 * Drives two LEDs on the connected device from local broadcasts. One LED signals alarm start, end
 * and failure; the other signals lost connections, important notifications and ringing calls.
 * onDeviceConnected subscribes the receiver only when both LEDs are present, and
 * onDeviceDisconnected turns every LED off, drops pending timed turn-offs and unsubscribes. Timed
 * blinks post their turn-off tasks on a main-looper Handler, so those tasks run on the main
 * thread.
 */
package pt.fraunhofer.golivewear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.golivewear.alerts.GoLiveWearAlertManager;
import pt.fraunhofer.homesmartcompanion.calls.IncomingCallReceiver;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.pandlets.hardware.Actuator;
import pt.fraunhofer.pandlets.hardware.BleHardwareManager;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Indicates certain Live Wear notifications with the LEDs located on the Go Live Wear Pandlet
 */
public class LedNotifier {
    private static final String TAG = "e";
    /** Duration of the important notification blink */
    private static final long NOTIFICATION_DURATION_MS = TimeUnit.SECONDS.toMillis(10);
    /** Duration of the connection blink */
    private static final long CONNECTION_BLINK_DELAY_MS = TimeUnit.SECONDS.toMillis(10);
    /** Duration of the alarm blink in case of a problem */
    private static final long ALARM_BLINK_DELAY_MS = TimeUnit.SECONDS.toMillis(5);

    /**
     * All delayed turn-offs go through this handler, which lets onDeviceDisconnected cancel them
     * with one removeCallbacksAndMessages call.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private BleHardwareManager ledController;

    /** Turns the notification LED off; shared by the connection blink and the notification pulse */
    private final Runnable notificationLedOff = new Runnable() {
        @Override
        public void run() {
            turnOff(0);
        }
    };

    public LedNotifier(BleHardwareManager ledController) {
        this.ledController = ledController;
    }

    public void onDeviceConnected(Context context) {
        AppLog.logDebugWithTag(TAG, "onDeviceConnected");
        // Both LEDs are required; without them the receiver is never registered and no broadcast
        // is acted on.
        if (getLed(1) == null || getLed(0) == null) {
            AppLog.logWarnWithTag(TAG, "onDeviceConnected ignored, we do not have access to the LEDs!");
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ALARM_ACTION_STARTED");
        intentFilter.addAction("ALARM_ACTION_FINISHED");
        intentFilter.addAction("ALARM_ACTION_FAILED");
        intentFilter.addAction(DeviceInfo.importantNotificationAction);
        intentFilter.addAction(IncomingCallReceiver.IDLE_ACTION);
        intentFilter.addAction(IncomingCallReceiver.RINGING_ACTION);
        intentFilter.addAction(GoLiveWearAlertManager.PATH_LOSS_EVENT);

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public void onDeviceDisconnected(Context context) {
        AppLog.logDebugWithTag(TAG, "onDeviceDisconnect");
        turnOffAll();
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.logDebugWithTag(TAG, "onReceive: " + action);
            // Alarm and path-loss actions are handled regardless of settings. The notification and
            // call actions below depend on the LED notification setting, which is read again on
            // each broadcast.
            if (action.equals("ALARM_ACTION_STARTED")) {
                startAlarm();
            } else if(action.equals("ALARM_ACTION_FINISHED")) {
                turnOff(1);
            } else if (action.equals("ALARM_ACTION_FAILED")) {
                blinkAlarm();
            } else if(action.equals(GoLiveWearAlertManager.PATH_LOSS_EVENT)) {
                blinkConnection();
            } else if (SettingsManager.getInstance().getRepository().getGoLiveWearSettings().isLedNotification()) {
                // all below is only active when ledNotification is enabled
                if (action.equals(DeviceInfo.importantNotificationAction)) {
                    pulseNotification();
                } else if (action.equals(IncomingCallReceiver.RINGING_ACTION)) {
                    // A ringing call lights the notification LED with no timeout; it stays on
                    // until an IDLE broadcast or a disconnect turns it off.
                    startNotification();
                } else if (action.equals(IncomingCallReceiver.IDLE_ACTION)) {
                    turnOff(0);
                }
            }
        }
    };

    private void startAlarm() {
        // No timed turn-off is posted, so the alarm LED stays on until ALARM_ACTION_FINISHED or a
        // disconnect.
        boolean success = ledController.triggerLed(getLed(1), 3, 30);
        AppLog.logDebugWithTag(TAG, "startAlarm: " + success);
    }

    private void blinkAlarm() {
        boolean success = ledController.triggerLed(getLed(1), 2, 20);
        AppLog.logDebugWithTag(TAG, "blinkAlarm: " + success);

        // Each call posts a new Runnable, so this turn-off can be cancelled only by the
        // removeCallbacksAndMessages call in onDeviceDisconnected.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                turnOff(1);
            }
        }, ALARM_BLINK_DELAY_MS);
    }

    private void blinkConnection() {
        boolean success = ledController.triggerLed(getLed(0), 2, 5);
        AppLog.logDebugWithTag(TAG, "blinkConnection: " + success);

        // Repeated path-loss events queue further turn-offs without removing earlier ones, so the
        // earliest turn-off ends the blink 10 s after the first event.
        handler.postDelayed(notificationLedOff, CONNECTION_BLINK_DELAY_MS);
    }

    private void pulseNotification() {
        startNotification();

        // Removing the pending notification LED turn-off restarts the 10 s window on repeated
        // notifications. It also cancels any pending connection turn-off.
        handler.removeCallbacks(notificationLedOff);
        handler.postDelayed(notificationLedOff, NOTIFICATION_DURATION_MS);
    }

    private void startNotification() {
        boolean success = ledController.triggerLed(getLed(0), 3, 30);
        AppLog.logDebugWithTag(TAG, "startNotification: " + success);
    }

    private void turnOff(int ledId) {
        Actuator led = getLed(ledId);
        // getLed returns null when the device lacks that actuator, and then nothing is sent.
        if (led == null) return;
        boolean success = ledController.triggerLed(led, 0, 0);
        AppLog.logDebugWithTag(TAG, "turnOff success: " + success);
    }

    private void turnOffAll() {
        // Switches off every actuator the controller returns for type -1, independently of the
        // lookup in getLed.
        List<Actuator> leds = ledController.getActuatorsByType(-1);
        for (Actuator led : leds) {
            boolean success = ledController.triggerLed(led, 0, 0);
            AppLog.logDebugWithTag(TAG, "turnOff " + led.getName() + "success: " + success);
        }
    }

    // 1 selects the alarm LED, any other id the notification LED
    private Actuator getLed(int ledId) {
        // Each call queries the controller again, so no LED reference is kept between connections.
        switch (ledId) {
            case 1:
                return ledController.getFirstActuatorByType(1);
            default: return ledController.getFirstActuatorByType(2);
        }
    }

}
