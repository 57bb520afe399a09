package pt.fraunhofer.homesmartcompanion.dialogs;

import android.content.Intent;
import android.os.Bundle;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

/**
 * Activity responsible for informing the user that not all permissions were granted
 * <p/>
 * The result is always RESULT_OK, with an extra telling whether the go to settings button was pressed
 */
public class PermissionsNotGrantedDialog extends DialogActivity {

    private static final String TAG = PermissionsNotGrantedDialog.class.getSimpleName();
    public static final String EXTRA_BUTTON_GO_TO_SETTINGS_PRESSED = TAG + ".BUTTON_GO_TO_SETTINGS_PRESSED_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMessage(getString(R.string.permissions_not_all_granted_dialog_text, getString(R.string.app_name_spaced)));
        addButtonRes(0, R.string.permissions_close_app_dialog_button_text, R.drawable.ic_cross);
        addButtonRes(1, R.string.permissions_go_to_app_settings_dialog_button_text, R.drawable.ic_settings);
    }

    @Override
    protected void onButtonClicked(final int requestCode) {
        Intent data = new Intent();
        // The extra is true only for button code 1, the settings button. The result is RESULT_OK
        // either way, so callers must read the extra.
        data.putExtra(EXTRA_BUTTON_GO_TO_SETTINGS_PRESSED, (requestCode == 1));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected int getDefaultType() {
        return 0;
    }
}
