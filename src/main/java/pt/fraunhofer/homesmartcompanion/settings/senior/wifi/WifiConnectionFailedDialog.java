/*
 * Shows a two-button dialog on top of DialogActivity. Clicking the button with index 0 opens the
 * system Wi-Fi settings screen and closes the dialog; any other index closes it with
 * RESULT_CANCELED.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

public class WifiConnectionFailedDialog extends DialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addButtonRes(1, R.string.permissions_go_to_app_settings_dialog_button_text, R.drawable.ic_settings);
        addButtonRes(0, android.R.string.cancel, R.drawable.ic_cross);
    }


    @Override
    protected void onButtonClicked(int buttonIndex) {
        // Index 0 finishes without calling setResult; every other index reports RESULT_CANCELED
        // before finishing.
        switch (buttonIndex) {
            default:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case 0:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * @return the default type
     */
    @Override
    protected int getDefaultType() {
        return 1;
    }
}
