/*
 * Tells the user that no caregivers are configured and offers a path to the caregiver settings. It
 * wakes the screen and shows over the lock screen; requestCode 0 opens
 * ActivityAdvancedSettingsCaregivers, any other code sets RESULT_CANCELED, and both paths finish.
 */
package pt.fraunhofer.homesmartcompanion.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsCaregivers;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

/**
 * Activity responsible for informing the user that he has no caregivers configured
 * <p/>
 * The activity allows him to go to the caregivers screen
 */
public class EmptyCaregiversDialog extends DialogActivity {
    private static final String TAG = "EmptyCaregiversDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These window flags let the dialog appear over the keyguard, dismiss it, turn the screen
        // on and keep it on while shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setMessage(getString(R.string.dialog_inform_no_caregivers_available));
        addButtonRes(1, R.string.configure, R.drawable.ic_check);
        addButtonRes(0, android.R.string.cancel, R.drawable.ic_cross);
    }

    @Override
    protected void onButtonClicked(final int requestCode) {
        switch (requestCode) {
            case 0:
                Intent intent = new Intent(this, ActivityAdvancedSettingsCaregivers.class);
                startActivity(intent);
                break;
            default:
                setResult(RESULT_CANCELED);
        }
        // Both branches close the dialog, so coming back from the settings screen does not show it
        // again.
        finish();
    }

    @Override
    protected int getDefaultType() {
        return 1;
    }
}
