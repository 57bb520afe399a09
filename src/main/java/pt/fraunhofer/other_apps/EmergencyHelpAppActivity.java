/*
 * Runs a request-for-help flow over the lock screen. A HelpAlarmController drives the flow and
 * calls back through the HelpHost methods below to show a countdown dialog, a sending spinner and
 * an outcome message. The launching intent is handled on first window focus, and each later intent
 * is handled through onNewIntent. Either path tears down any running controller and open dialog,
 * reads the countdown length and starts a fresh controller. Dialog results return to
 * onActivityResult under request codes 0x2A for the countdown and 0x57 for the spinner, which then
 * go to the controller. The static visible flag is true between onStart and onStop.
 */
package pt.fraunhofer.other_apps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.dialog.CountdownDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;

/**
 * "I need help" other app UI
 */

public class EmergencyHelpAppActivity extends FragmentActivity implements HelpAlarmController.HelpHost {

    private static final String TAG = "EmergencyHelpAppActivity";

    public static final String ICON_RESOURCE_EXTRA = TAG + "ICON_RESOURCE_EXTRA";
    public static final String CANCEL_ACTION = TAG + ".CANCEL";
    /**
     * Shared static flag: set true in onStart, and set false in onStop and whenever a dialog
     * result arrives.
     */
    public static final AtomicBoolean visible = new AtomicBoolean(false);

    /**
     * Makes sure the launching intent is handled only once, on the first focus gain.
     */
    private boolean newIntentDelivered = false;
    /**
     * Stays null until the first intent or dialog result is handled; it is replaced with a new
     * controller on each new intent.
     */
    private HelpAlarmController countdownHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // Lets the screen wake the device, show above the keyguard and stay lit while the
        // countdown runs.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus can be gained many times, but only the first gain starts the flow; later gains do
        // nothing.
        if(!newIntentDelivered && hasFocus) {
            onNewIntent(getIntent());

            newIntentDelivered = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An earlier flow is stopped before a new one starts. With no controller yet, any spinner
        // opened under 0x57 is closed instead.
        if(countdownHelper != null) {
            countdownHelper.finishHelp();
            countdownHelper.stopWaiting();
        } else {
            hideSending();
        }

        // Closes a countdown dialog still open from an earlier flow, so two countdowns never
        // stack.
        finishActivity(0x2A);

        if (intent == null) {
            intent = getIntent();
        }

        // DURATION_EXTRA is in milliseconds. The default takes a resource value in seconds, so a
        // resource value of 30 gives 30000 ms.
        long duration = intent.getLongExtra("DURATION_EXTRA", TimeUnit.SECONDS.toMillis(getResources()
                .getInteger(R.integer.help_im_fine_countdown_timer_seconds)));

        // start the countdown
        countdownHelper = new HelpAlarmController(this);
        countdownHelper.start(duration);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EmergencyHelpAppActivity.visible.set(true);
    }

    @Override
    protected void onStop() {
        EmergencyHelpAppActivity.visible.set(false);
        // The controller is finished but not cleared, so the next onNewIntent finishes it again
        // before replacing it.
        if (countdownHelper != null){
            countdownHelper.finishHelp();
            countdownHelper.stopWaiting();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        EmergencyHelpAppActivity.visible.set(false);
        // A screen recreated while a dialog was open gets its result before the first focus
        // builds a controller; that focus must not start the countdown again.
        if (countdownHelper == null) {
            countdownHelper = new HelpAlarmController(this);
            newIntentDelivered = true;
        }

        switch (requestCode) {
            // countdown
            case 0x2A:
                // The countdown dialog's result code is passed on unchanged; the controller
                // decides what it means.
                countdownHelper.onAlarmResult(resultCode);
                break;

            // network loading
            case 0x57:
                // The spinner's result code is passed on unchanged; any other request code is
                // ignored.
                countdownHelper.onDialogResult(resultCode);
                break;

            default:
                break;
        }
    }

    @Override
    public void startAlarm(long duration) {
        // Request code 0x2A sends the result to onActivityResult and lets onNewIntent close this
        // dialog. The icon comes from ICON_RESOURCE_EXTRA in the launching intent, or the
        // caregivers alarm icon when that extra is absent.
        Intent intent = new Intent(this, CountdownDialogActivity.class);
        intent.putExtra(CountdownDialogActivity.EXTRA_MESSAGE, R.string.dialog_countdown_help_app_message);
        intent.putExtra(CountdownDialogActivity.EXTRA_TIMEOUT, duration);
        intent.putExtra(CountdownDialogActivity.EXTRA_DISMISSIBLE, true);
        intent.putExtra(CountdownDialogActivity.EXTRA_ICON, getIntent().getIntExtra(ICON_RESOURCE_EXTRA, R.drawable.ic_alarm_caregivers));
        startActivityForResult(intent, 0x2A);
    }

    @Override
    public void showSending() {
        // Opened under 0x57 so that hideSending can close it by the same code and its result
        // reaches onDialogResult.
        Intent spinner = new Intent(getApplicationContext(), SpinnerDialogActivity.class);
        spinner.putExtra(SpinnerDialogActivity.EXTRA_MESSAGE, getString(R.string.dialog_sending_message));
        spinner.putExtra(SpinnerDialogActivity.EXTRA_TYPE, 1);
        startActivityForResult(spinner, 0x57);
    }

    @Override
    public void hideSending() {
        // Closes the spinner by its request code; this does nothing when no spinner is open.
        finishActivity(0x57);
    }

    @Override
    public void showFailure() {
        // Shows the no-connectivity message and ends this screen, which ends the flow.
        Intent inform = new Intent(this, InformDialogActivity.class);
        inform.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_inform_help_app_message_no_connectivity);
        inform.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(inform);

        finish();
    }

    @Override
    public void showTimeout() {
        // Unlike showFailure, this leaves the activity running after the message is shown.
        Intent inform = new Intent(this, InformDialogActivity.class);
        inform.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_inform_help_app_message_timeout);
        startActivity(inform);
    }

    @Override
    public void notifyResult(int result) {
        // Maps the result: 1 gives the success message, -1 the no-connectivity message, and any
        // other value the network-error message. The message starts in a new task because this
        // activity finishes right after.
        Intent inform = new Intent(this, InformDialogActivity.class);
        inform.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch(result) {
            case (1):
                inform.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_inform_help_app_message);
                break;
            case (-1):
                inform.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_inform_help_app_message_no_connectivity);
                inform.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
                break;
            default:
                inform.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_inform_help_app_message_network_error);
                inform.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
                break;
        }

        startActivity(inform);
        finish();
    }

    @Override
    public Context getContext() {
        // HelpHost requires a Context; the activity serves as that Context itself.
        return this;
    }
}
