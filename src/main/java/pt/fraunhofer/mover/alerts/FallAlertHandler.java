/*
 * Fall alert dialog shown inside FallAlertDialogService. Starting it acquires a wake lock for the
 * alarm timeout, registers a receiver for the full-cancel broadcast, and shows a message with one
 * cancel button. Pressing the button or receiving the cancel broadcast dismisses the alarm through
 * MoverManager's alert listener, then passes this dialog back to the service's dispatchRequest.
 * Stopping clears the service reference and unregisters the receiver. The dialog is not skippable
 * and is dismissed by ACTION_DISMISS_DIALOG, which FallAlarmController sends on timeout.
 */
package pt.fraunhofer.mover.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.mover.MoverManager;
import pt.fraunhofer.smartcompanion.lib.services.FixedDialogsService;
import pt.fraunhofer.smartcompanion.lib.services.MessageDialog;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class FallAlertHandler extends MessageDialog {

    public static final String TAG = "a";

    /**
     * Broadcast action that dismisses the fall alert dialog.
     */
    public static final String ACTION_DISMISS_DIALOG = TAG + ".action_dismiss_dialog";

    /**
     * Broadcast action that cancels the fall detection alert.
     */
    public static final String ACTION_FULL_CANCEL_ALERT = TAG + ".FULL_CANCEL_ALERT";

    private CancelReceiver cancelReceiver;

    @Override
    public void stop(FixedDialogsService service) {
        stopAlert((FallAlertDialogService) service);
    }

    @Override
    public boolean start(FixedDialogsService service) {
        return startAlert((FallAlertDialogService) service);
    }

    /**
     * When the parent start fails, nothing else happens: no service is stored, no wake lock is
     * taken and no receiver is registered.
     */
    public boolean startAlert(FallAlertDialogService service) {
        if (!super.start(service))
            return false;

        setService(service);
        // The wake lock lasts as long as the alarm timeout, which keeps the device awake while the
        // dialog is waiting for an answer.
        MoverManager.logTimedEvent(TAG, FallAlarmController.ALARM_TIMEOUT_MILLIS);

        registerDismissReceiver(service);
        showAlertDialog();

        return true;
    }

    private void showAlertDialog() {

        Context context = ((FallAlertDialogService) getService()).getApplicationContext();

        setMessage(context.getString(R.string.alert_text_fall_detected));

        addButtonFromResource(context, 0, android.R.string.cancel, R.drawable.ic_cross);
    }

    public void stopAlert(FallAlertDialogService service) {
        // The service is cleared before the receiver is unregistered, so a later cancelAlert finds
        // no service, and its dispatchRequest call ends up in the NullPointerException handler.
        super.stop(service);

        clearService();

        unregisterDismissReceiver(service);
    }

    @Override
    public void onButtonClick(int which) {
        cancelAlert();
    }

    private void cancelAlert() {
        // Dismissing goes through MoverManager's current alert listener, which cancels the alarm
        // under its lock.
        MoverManager.getInstance().getAlertListener().dismissAlarm();

        try {
            ((FallAlertDialogService) getService()).dispatchRequest(this);
        } catch (NullPointerException ex) {

            AppLog.logDebugWithTag(TAG, "GLP-2404-Fall dialog crash caught");
            SmartCompanionApplication.errorReporter.logException(ex, TAG, ex.getMessage());
        }
    }

    private void registerDismissReceiver(Context context) {
        // Unregistering any earlier receiver first keeps a repeated start from leaving a second
        // registered receiver behind.
        unregisterDismissReceiver(context);
        IntentFilter cancelFilter = new IntentFilter();
        cancelFilter.addAction(ACTION_FULL_CANCEL_ALERT);
        cancelReceiver = new CancelReceiver();
        context.registerReceiver(cancelReceiver, cancelFilter);
    }

    private void unregisterDismissReceiver(Context context) {
        if (cancelReceiver != null) {
            context.unregisterReceiver(cancelReceiver);
            cancelReceiver = null;
        }
    }

    @Override
    protected String getDismissAction() {
        return ACTION_DISMISS_DIALOG;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    class CancelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only the full-cancel action, but the action is checked again
            // before cancelling.
            if (intent.getAction().contentEquals(ACTION_FULL_CANCEL_ALERT)) {
                cancelAlert();
            }
        }
    }
}
