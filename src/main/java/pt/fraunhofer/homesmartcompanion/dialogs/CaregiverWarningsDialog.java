/*
 * Shows a caregiver warning whose text is picked from an intent extra, with one button leading to
 * the caregiver settings screen. The caller sets EXTRA_EVENT_REPEAT_TYPE; the click handler opens
 * ActivityAdvancedSettingsCaregivers, reports RESULT_OK and closes, whatever button code arrives.
 */
package pt.fraunhofer.homesmartcompanion.dialogs;

import android.content.Intent;
import android.os.Bundle;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsCaregivers;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

public class CaregiverWarningsDialog extends DialogActivity {

    private static final String TAG = CaregiverWarningsDialog.class.getName();
    public static final String EXTRA_EVENT_REPEAT_TYPE = TAG + ".EVENT_REPEAT_TYPE_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A value of 1 selects the migration warning; a missing extra defaults to 0 and, like any
        // other value, shows the reset warning.
        if (intent.getIntExtra(EXTRA_EVENT_REPEAT_TYPE, 0) != 1) {
            setMessage(getString(R.string.caregiver_reset_warning));
        } else {
            setMessage(getString(R.string.caregiver_migration_warning));
        }

        addButtonRes(1, R.string.go_to_caregiversettings, R.drawable.ic_check);
    }

    @Override
    protected void onButtonClicked(final int requestCode) {
        Intent intent = new Intent(this, ActivityAdvancedSettingsCaregivers.class);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected int getDefaultType() {
        return 2;
    }
}
