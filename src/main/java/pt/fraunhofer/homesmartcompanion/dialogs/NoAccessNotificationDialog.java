/*
 * Explains that notification access is missing and routes the user to grant it, in one of two
 * modes set by EXTRA_FOR_CALLS. It pauses NotificationAccessHelper's access dialogs in onCreate
 * and resumes them in onDestroy, so the suppression lasts for this activity's lifetime. In the
 * general mode it opens the access settings or skips, then finishes; in the calls mode it asks for
 * access under REQUEST_CALL and finishes when that result returns.
 */
package pt.fraunhofer.homesmartcompanion.dialogs;

import android.content.Intent;
import android.os.Bundle;

import pt.fraunhofer.homesmartcompanion.NotificationAccessHelper;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

public class NoAccessNotificationDialog extends DialogActivity {
    private static final String TAG = NoAccessNotificationDialog.class.getSimpleName();
    public static final String EXTRA_GO_BACK_TO_LAUNCHER = TAG + ".go_back_to_launcher_extra";
    public static final String EXTRA_FOR_CALLS = TAG + ".for_calls_extra";

    private static final int REQUEST_CALL = 3875;

    boolean forCalls = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with resumeAccessDialogs in onDestroy, so other access dialogs stay quiet while
        // this one is alive.
        NotificationAccessHelper.suppressAccessDialogs();

        Intent intent = getIntent();
        this.forCalls = intent.getBooleanExtra(EXTRA_FOR_CALLS, false);
        if (this.forCalls) {
            setMessage(getString(R.string.no_notification_access_calls_dialog));
        } else {
            setMessage(getString(R.string.no_notification_access_dialog));
        }

        addButtonRes(1, R.string.yes, R.drawable.ic_check);
        addButtonRes(0, R.string.no, R.drawable.ic_cross);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationAccessHelper.resumeAccessDialogs();
    }

    @Override
    protected void onButtonClicked(final int requestCode) {
        if (!forCalls) {
            final Intent intent = getIntent();
            // A missing extra defaults to true, so the helper goes back to the launcher unless the
            // caller opts out.
            final boolean goBackToLauncher = intent.getBooleanExtra(EXTRA_GO_BACK_TO_LAUNCHER, true);

            if (requestCode == 0) {
                Intent settingsIntent = NotificationAccessHelper.createAccessSettingsIntent();
                // FLAG_ACTIVITY_NO_HISTORY keeps the settings screen out of the back stack once
                // the user leaves it.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(settingsIntent);
                // Watching starts right after the settings screen is launched, with
                // goBackToLauncher handed to the helper.
                NotificationAccessHelper.getInstance().observeAccessChanges(getApplicationContext(), goBackToLauncher);
            } else if (requestCode == 1) {
                // On requestCode 1 the pending access check is disarmed before the helper opens
                // the launcher or settings.
                NotificationAccessHelper.getInstance().disarmAccessCheck();
                NotificationAccessHelper.getInstance().openLauncherOrSettings(getApplicationContext(), goBackToLauncher);
            }
            finish();
        } else {
            switch (requestCode) {
                case 0:
                    // The dialog stays open here; it closes when the REQUEST_CALL result arrives
                    // in onActivityResult.
                    NotificationAccessHelper.requestAccessForResult(this, REQUEST_CALL);
                    break;
                default:
                    finish();
                    break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CALL) {
            finish();
        }
    }

    @Override
    protected int getDefaultType() {
        return 1;
    }
}
