/*
 * Turns wearable events into phone-side actions. A click opens the help app, or a fallback
 * emergency screen. A long press broadcasts cancels for help, fall and safezone alerts. Each
 * battery update is classified, saved at set levels and, when not charging, announced with sound
 * and a dialog. Link-loss warnings are kept in one LinkLossAlert at a time, and replaceAlert stops
 * the old one before starting the new one. Callbacks arrive only after register(glwManager) and
 * stop after unregister with the same manager.
 */
package pt.fraunhofer.golivewear.alerts;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.golivewear.BatteryAlertHandler;
import pt.fraunhofer.golivewear.ButtonHandler;
import pt.fraunhofer.golivewear.GlwManager;
import pt.fraunhofer.golivewear.dialogs.CancelableInformDialogActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.StateService;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationUtils;
import pt.fraunhofer.guide_me.ui.safezone.SafezoneDialog;
import pt.fraunhofer.mover.alerts.FallAlertHandler;
import pt.fraunhofer.other_apps.EmergencyHelpAppActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GoLiveWearAlertManager implements BatteryAlertHandler.BatteryStateListener, ButtonHandler.ClickListener, ButtonHandler.LongPressListener {
    private static final String TAG = "a";

    public static final String PATH_LOSS_EVENT = TAG + ".PATH_LOSS_EVENT";

    private final Context context;

    private LinkLossAlert linkLossAlert;

    /**
     * Paired with alertDelay, the default gives a link-loss warning 30 seconds after
     * startLinkLossAlert unless it is cancelled first.
     */
    private TimeUnit delayUnit = LinkLossAlert.DELAY_UNIT;

    private int alertDelay = 30;

    public GoLiveWearAlertManager(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored and the current alert keeps running. The old alert's stop()
     * cancels its schedule and broadcasts the link-loss dismiss before the new alert starts.
     */
    public void replaceAlert(LinkLossAlert newAlert) {
        if (newAlert == null)
            return;

        if (this.linkLossAlert != null) {
            this.linkLossAlert.stop();
            this.linkLossAlert = null;
        }

        this.linkLossAlert = newAlert;
        this.linkLossAlert.start();
    }

    public void startLinkLossAlert() {
        // A new alert is built on every call because cancelling an alert shuts down its executors,
        // so an old instance cannot be scheduled again.
        replaceAlert(new LinkLossAlert(this.context, this.alertDelay, this.delayUnit));
    }

    public void cancelLinkLossAlert() {

        if (this.linkLossAlert == null) {
            AppLog.logDebugWithTag(TAG, "Dude, there's no link loss alert..");
            return;
        }

        // notifyRecovered either shows the recovered dialog, if the loss warning already fired, or
        // just cancels. Dropping the reference makes a second cancel only log and return.
        this.linkLossAlert.notifyRecovered();
        this.linkLossAlert = null;
    }

    public void register(GlwManager glwManager ) {
        // The buttons hold one click listener and one long-press listener, set through setters, so
        // this replaces any earlier listener. unregister clears them with null.
        glwManager.getGlwButtons().setClickListener(this);
        glwManager.getGlwButtons().setLongPressListener(this);
        glwManager.getBatteryManager().addListener(this);
    }

    public void unregister(GlwManager glwManager) {
        glwManager.getGlwButtons().setClickListener(null);
        glwManager.getGlwButtons().setLongPressListener(null);
        glwManager.getBatteryManager().removeListener(this);
    }

    /* CLICK LISTENER */
    @Override
    public void onClicked() {

        // The activity's shared visible flag stops a second help screen from stacking while one is
        // showing.
        if(EmergencyHelpAppActivity.visible.get()) { // there is already one active...
            AppLog.logDebugWithTag(TAG, "Ignoring help request as there is already one going on!");
            return;
        }

        AppLog.logDebugWithTag(TAG, "Help request");

        // Keeps the device awake for up to 10 seconds while the help screen starts.
        DeviceInfo.acquireWakeLock(TAG, TimeUnit.SECONDS.toMillis(10));
        // The HELP app's own launch intent is used when it gives one. A null intent falls through
        // to launching EmergencyHelpAppActivity directly.
        Intent intent = SmartCompanionApplication.getAppsHolder().findApp(AppIds.HELP, false).getLaunchIntent(context);
        if (intent != null) {
            // NEW_TASK is needed because the stored context is not necessarily an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }else {
            intent = new Intent(this.context, EmergencyHelpAppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("SOUND_RESOURCE_EXTRA", 1);
            intent.putExtra(EmergencyHelpAppActivity.ICON_RESOURCE_EXTRA, R.drawable.ic_glw_alarm);
            intent.putExtra("ALERT_FROM_GLW_EXTRA", true);
            this.context.startActivity(intent);
        }
    }

    @Override
    public boolean onLongPressed() {
        // Cancel help request
        Intent intent = new Intent(EmergencyHelpAppActivity.CANCEL_ACTION);
        // The help cancel goes through the in-process LocalBroadcastManager, while the fall and
        // safezone cancels use global broadcasts, so each receiver must be registered the matching
        // way.
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);

        // Fully cancel any fall alert
        Intent explosion = new Intent(FallAlertHandler.ACTION_FULL_CANCEL_ALERT);
        this.context.sendBroadcast(explosion);

        //Dismiss possible safezone dialog
        Intent dismissIntent = new Intent(SafezoneDialog.ACTION_DISMISS_DIALOG);
        this.context.sendBroadcast(dismissIntent);

        // Returning true reports the long press as handled.
        return true;
    }
    /* BATTERY ALERTS */

    @Override
    public void onBatteryChanged(int batteryLevel, boolean isCharging) {
        AppLog.logDebugWithTag(TAG, "Battery update: " + batteryLevel + ", charging " + isCharging);

        StateService.BatteryStatus batteryStatus;
        // Thresholds: below 15 is DYING, 15 to 35 is LOW, 36 to 99 is OK, 100 and above is
        // CHARGED. For example, 35 maps to LOW and 36 maps to OK.
        if(batteryLevel < 15) {
            batteryStatus = StateService.BatteryStatus.DYING;
        }else if(batteryLevel <= 35) {
            batteryStatus = StateService.BatteryStatus.LOW;
        }else if(batteryLevel < 100) {
            batteryStatus = StateService.BatteryStatus.OK;
        }else {
            batteryStatus = StateService.BatteryStatus.CHARGED;
        }

        // report at 5%, 15% and every multiple of 10%
        if(batteryLevel == 5 || batteryLevel == 15 || batteryLevel % 10 == 0) {
            // Saved at 5, 15 and every multiple of 10, including 0 and 100. For example, 20 is
            // saved and 25 is not. Saving happens even while charging because it comes before the
            // charging check.
            AlertManager.getInstance().getModelFactory().createBatteryAlert("GOLIVEWEAR_BATTERY", batteryLevel, batteryStatus, isCharging).saveAsync();
        }

        // While charging, the level is still saved, but no sound or dialog follows.
        if (isCharging) {
            // don't bother
            return;
        }

        // only 5%, 10% and 15% are notified here
        switch (batteryLevel) {
            // Only exact readings trigger these alerts. A reading that jumps from 16 to 14
            // produces none of them.
            case 5:
                // notify with HARSH_SOUND type
                SoundVibrationUtils.notifyUser(this.context, 1, SoundVibrationUtils.NotificationType.HARSH_SOUND);
                // also show a dialog
                showBatteryAlertDialog(this.context);
                break;
            case 10:
                // show dialog, then notify with LOUD_SOUND type
                showBatteryAlertDialog(this.context);
                SoundVibrationUtils.notifyUser(this.context, 1, SoundVibrationUtils.NotificationType.LOUD_SOUND);
                break;
            case 15:
                // show dialog, then notify with MILD_SOUND type
                showBatteryAlertDialog(this.context);
                SoundVibrationUtils.notifyUser(this.context, 1, SoundVibrationUtils.NotificationType.MILD_SOUND);
                break;
        }
    }

    private void showBatteryAlertDialog(Context context) {
        // SINGLE_TOP lets a dialog already on top take the new intent instead of stacking another
        // copy.
        Intent intent = DeviceInfo.buildIntent(context, CancelableInformDialogActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(CancelableInformDialogActivity.EXTRA_MESSAGE, R.string.dialog_message_glw_battery_alert);
        intent.putExtra(CancelableInformDialogActivity.EXTRA_TYPE_KEY, 2);
        // Broadcasting this action later closes the dialog through its dismiss receiver.
        intent.putExtra(CancelableInformDialogActivity.EXTRA_DISMISS_ACTION, BatteryAlertHandler.DISMISS_ACTION);
        context.startActivity(intent);
    }
}
