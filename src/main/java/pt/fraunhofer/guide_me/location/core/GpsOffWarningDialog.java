/*
 * Dialog activity showing the GPS warning for location sharing, with a single button whose click
 * just finishes the activity.
 */
package pt.fraunhofer.guide_me.location.core;

import android.os.Bundle;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

public class GpsOffWarningDialog extends DialogActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMessage(getString(R.string.share_location_gps_warning));

        addButtonRes(1, R.string.next, R.drawable.ic_check);
    }

    @Override
    protected void onButtonClicked(int button) {
        finish();
    }

    @Override
    protected int getDefaultType() {
        return 0;
    }
}
