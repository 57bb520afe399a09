/*
 * Tells the user there is no internet connection and offers the Wi-Fi settings. requestCode 0
 * opens the system Wi-Fi settings screen and closes the dialog; any other code sets
 * RESULT_CANCELED before closing.
 */
package pt.fraunhofer.homesmartcompanion.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

public class NoInternetConnectionDialog extends DialogActivity {
    private static final String TAG = "NoInternetConnectionDialog";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMessage(getString(R.string.dialog_no_internet_connection));
        addButtonRes(1, R.string.configure, R.drawable.ic_check);
        addButtonRes(0, android.R.string.cancel, R.drawable.ic_cross);
    }

    @Override
    protected void onButtonClicked(final int requestCode) {
        switch (requestCode) {
            case 0:
                // Settings.ACTION_WIFI_SETTINGS is the platform action for the Wi-Fi settings
                // screen; no result is set on this path.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                finish();
                break;
            default:
                setResult(RESULT_CANCELED);
                finish();
        }
    }

    @Override
    protected int getDefaultType() {
        return 1;
    }
}
