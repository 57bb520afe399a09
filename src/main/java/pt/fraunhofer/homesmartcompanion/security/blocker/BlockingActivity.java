/*
 * Shows the user why the app is locked, disables the blocked components through the
 * PackageBlocker, and lets the user try to unlock it. On each start the activity does one of three
 * things: it lets the account monitor restart, it opens the facade-account setup, or it runs a
 * TokenFetchTask license check. Token errors come back through onError, and the activities that
 * resolve them return with request code 1001 to run the check again. The unlock button runs the
 * license workers at once, shows a spinner and arms a 20-second timeout that falls back to a
 * no-contact dialog, started with request code 101. A local ACTION_FINISH broadcast closes that
 * dialog and this activity.
 */
package pt.fraunhofer.homesmartcompanion.security.blocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.NoInternetPrerequisite;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.util.AccountChangeMonitor;
import pt.fraunhofer.homesmartcompanion.util.TokenFetchTask;
import pt.fraunhofer.license_manager.LicenseManager;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.license_manager.blocker.ApplicationBlocker;
import pt.fraunhofer.license_manager.blocker.BlockingManager;
import pt.fraunhofer.license_manager.blocker.PackageBlocker;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;

public class BlockingActivity extends FragmentActivity implements TokenFetchTask.RecoveryCallback {

    /**
     * Account watcher whose receiver is registered in onCreate and unregistered and nulled in
     * onDestroy. onStart and requestUnblock rely on onCreate having set it.
     */
    private AccountChangeMonitor glpChecker;
    /**
     * Used by requestUnblock only when the subscription defaults require internet. When it reports
     * no access, its intent is launched instead of the unlock attempt.
     */
    private NoInternetPrerequisite paymentChecker;
    /**
     * Created with the activity, so it posts to the thread that built the activity. This is why
     * timeoutRunnable can touch views directly.
     */
    private final Handler handler = new Handler();

    private static final String TAG = BlockingActivity.class.getSimpleName();

    /**
     * On ACTION_FINISH it first closes the dialog started with request code 101, then finishes
     * this activity, so that dialog is not left behind.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (PackageBlocker.ACTION_FINISH.equals(intent.getAction())) {
                finishActivity(101);
                finish();
            }
        }
    };

    // runnable run when the license check times out
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-enables the unlock button that requestUnblock disabled, so the user can retry
            // after the spinner is gone.
            findViewById(R.id.first_option).setEnabled(true);
            dismissSpinner();
            showNoServerContactDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_ll_appblockedlayout);

        final Intent intent = getIntent();

        final ApplicationBlocker.BlockingReason reason;
        // If the extra is absent, the reason falls back to DEFAULT, which gives the generic
        // message.
        if (intent.hasExtra(PackageBlocker.EXTRA_BLOCKING_REASON)) {
            reason = (ApplicationBlocker.BlockingReason) intent.getSerializableExtra(PackageBlocker.EXTRA_BLOCKING_REASON);
        } else {
            reason = ApplicationBlocker.BlockingReason.DEFAULT;
        }
        showBlockingReason(reason);

        // Runs on each creation of this activity, before the receivers are registered.
        blockComponents();

        // Must be paired with the unregister in onDestroy. Both calls use the application context,
        // so they reach the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, new IntentFilter(PackageBlocker.ACTION_FINISH));

        paymentChecker = new NoInternetPrerequisite();
        glpChecker = new AccountChangeMonitor(this);
        glpChecker.registerAccountReceiver();
    }

    private void blockComponents() {
        try {
            // Only a PackageBlocker can disable components. If BlockingManager holds another
            // ApplicationBlocker type, the cast throws, the error is logged and the screen is
            // still shown with components left as they are.
            final PackageBlocker blocker = (PackageBlocker) BlockingManager.getBlocker();
            blocker.disableComponents();
        } catch (ClassCastException e) {
            AppLog.logErrorWithTag(TAG, "Could not block components: Invalid ApplicationBlocker.");
            e.printStackTrace();
        }
    }

    private void showBlockingReason(final ApplicationBlocker.BlockingReason reason) {
        final TextView reasonView = (TextView) findViewById(R.id.tv_license_expired);
        reasonView.setText(getBlockingMessage(reason));
    }

    private String getBlockingMessage(final ApplicationBlocker.BlockingReason reason) {

        // Every message format receives the app name and the account name as arguments, in that
        // order.
        final String appName = this.getString(R.string.app_name_spaced);
        final String accountName = GoogleAuthHelper.getAccountName(this);

        switch (reason) {
            case LICENSE_EXPIRED:
                return this.getString(R.string.license_check_expired, appName, accountName);

            case LICENSE_CANCELED:
                return this.getString(R.string.license_check_canceled, appName, accountName);

            case NUMBER_RETRIES:
                return this.getString(R.string.license_check_number_retries, appName, accountName);

            // DEFAULT and any reason without its own case share the generic message.
            default:
                return this.getString(R.string.license_check_default, appName, accountName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the inform dialog if it is still open and cancels a pending timeout, so
        // timeoutRunnable cannot touch the views of a destroyed activity.
        finishActivity(101);
        handler.removeCallbacks(timeoutRunnable);

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(finishReceiver);

        glpChecker.unregisterAccountReceiver();
        glpChecker = null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs every time the activity becomes visible again, for example after the facade setup
        // or the recovery screens, so the license check repeats each time. When the account
        // changed, the monitor handles the restart and no check starts here.
        final boolean restarting = glpChecker.restartIfAccountChanged();
        if (restarting) {
            AppLog.logDebugWithTag(TAG, "Restarting GLP");
        } else if (SubscriptionDefaults.getInstance().isFacadeAccountRequired()
                && !glpChecker.isFacadeAvailable()) {
            // check if we need to create our facade account
            startActivity(glpChecker.createFacadeIntent());
        } else {
            // false keeps the account check that TokenFetchTask would otherwise skip.
            checkLicense(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.logDebugWithTag(TAG, "Activity result for appId " + requestCode + " is: " + resultCode);

        // 1001 is the request code used by both recovery paths in onError. A successful result
        // re-runs the check with the account check skipped.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            // get license from cloud anew
            checkLicense(true);
        }
    }

    /**
     * Called when a button that contains onClick attribute is clicked
     * @param view the clicked view by the user
     */
    public void onActionButtonClick(final View view) {

        // Clicks on any other view id are ignored.
        switch (view.getId()) {
            case R.id.first_option:
                requestUnblock();
                break;
            case R.id.second_option:
                closeActivity();
                break;
        }
    }

    private void closeActivity() {
        this.finish();
    }

    private void requestUnblock() {

        // Prerequisites are checked in a fixed order: facade account first, then internet. A
        // missing one opens its setup screen and returns without a spinner or a timeout.
        if (SubscriptionDefaults.getInstance().isFacadeAccountRequired() && !glpChecker.isFacadeAvailable()) {
            startActivity(glpChecker.createFacadeIntent());
        } else if (SubscriptionDefaults.getInstance().isInternetRequired() && !paymentChecker.isAvailable(this)) {
            startActivity(paymentChecker.createIntent(this));
        } else {
            // The outcome is not observed here. If nothing finishes this activity within 20000 ms
            // (20 s), timeoutRunnable dismisses the spinner and shows the no-contact dialog.
            LicenseManager.getInstance().runWorkersNow();
            showSendingSpinner();

            // Disabled so repeated taps cannot queue several worker runs and timeouts. Only
            // timeoutRunnable re-enables it.
            findViewById(R.id.first_option).setEnabled(false);
            // Set a timeout
            handler.postDelayed(timeoutRunnable, 20000);
        }
    }

    private void showSendingSpinner() {

        // The spinner is a separate activity started without a result code, so dismissSpinner
        // closes it by broadcast rather than finishActivity.
        final Intent spinnerDialogIntent = new Intent(getApplicationContext(), SpinnerDialogActivity.class);
        spinnerDialogIntent.putExtra(SpinnerDialogActivity.EXTRA_MESSAGE, getString(R.string.dialog_sending_message));
        spinnerDialogIntent.putExtra(SpinnerDialogActivity.EXTRA_TYPE, 3);
        startActivity(spinnerDialogIntent);
    }

    private void showNoServerContactDialog() {

        final Intent informDialogIntent = new Intent(getApplicationContext(), InformDialogActivity.class);
        informDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        informDialogIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.license_check_no_contact_with_server);
        informDialogIntent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);

        // Request code 101 matches the finishActivity(101) calls in finishReceiver and onDestroy.
        startActivityForResult(informDialogIntent, 101);
    }

    private void dismissSpinner() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SpinnerDialogActivity.ACTION_DISMISS));
    }

    private void checkLicense(final boolean ignoreAccountCheck) {
        // Passes this activity as the RecoveryCallback, so failures of the fetch arrive through
        // onError.
        new TokenFetchTask(this.getApplicationContext(), this, ignoreAccountCheck).execute();
    }

    @Override
    public void onError(final Exception exception) {
        // onError may be called off the UI thread, so the dialog and activity starts are posted to
        // it.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exception instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Show a dialog created by Google Play services that allows
                    // the user to update the APK
                    if (!isFinishing()) {
                        // Skipped while finishing, so no dialog is shown on an activity that is
                        // going away.
                        int statusCode = ((GooglePlayServicesAvailabilityException) exception)
                                .getConnectionStatusCode();
                        // The dialog reports back with 1001, which sends the user's fix through
                        // onActivityResult into a new license check.
                        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                                BlockingActivity.this, 1001);
                        dialog.show();
                    }
                } else if (exception instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException) exception).getIntent();
                    // Any other exception type shows nothing, and the screen stays as it is.
                    startActivityForResult(intent,
                            1001);
                }
            }
        });
    }
}
