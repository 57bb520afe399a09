/*
 * Warns that no Google account is set up and offers three buttons: configure an account, go to the
 * Android home screen, or cancel. requestCode 0 starts the Google account picker for a result, and
 * onActivityResult passes that result code unchanged to this activity's caller before finishing.
 * Other codes end the dialog with RESULT_CANCELED.
 */
package pt.fraunhofer.homesmartcompanion.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.AccountPicker;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class EmptyGoogleAccountDialog extends DialogActivity {
    private static final String TAG = EmptyGoogleAccountDialog.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMessage(getString(R.string.google_account_not_configured, getString(R.string.app_name_spaced)));
        addButtonRes(1, R.string.configure, R.drawable.ic_settings);
        addButtonRes(0, R.string.preference_screen_go_to_android_env_title, R.drawable.ic_android_launcher_p);
        addButtonRes(0, android.R.string.cancel, R.drawable.ic_cross);
    }

    @Override
    protected void onButtonClicked(final int requestCode) {
        switch (requestCode) {
            case 0:
                // Restricts the picker to accounts of type com.google and always prompts for a
                // choice; the other arguments are left null.
                Intent intent = AccountPicker.newChooseAccountIntent(
                        null,
                        null,
                        new String[]{"com.google"},
                        true,
                        null,
                        null,
                        null,
                        null);
                // Request code 10 is not checked in onActivityResult, so any result that comes
                // back closes the dialog.
                startActivityForResult(intent, 10);
                break;
            case 1:
                // Opens the device's home launcher, using the intent built by DeviceInfo.
                Intent homeScreenIntent = DeviceInfo.getHomeLauncherIntent(getApplicationContext());
                startActivity(homeScreenIntent);
                finish();
            default:
                setResult(RESULT_CANCELED);
                finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logDebugWithTag(TAG, "Activity result for " + TAG + " is " + resultCode);
        // Forwards the picker's resultCode, e.g. RESULT_OK after an account is chosen, so the
        // caller sees the same outcome as the picker.
        setResult(resultCode);
        finish();
    }

    @Override
    protected int getDefaultType() {
        return 1;
    }
}
