/*
 * Places an emergency call, either after the user confirms in a dialog or straight away, depending
 * on ProjectProperties.showEmergencyDialog. loadIconExtra picks the number from the emergency
 * settings, starts the call through Phone.PhoneCall.callOrInformWithFlags and closes the activity.
 * callPending is reset on create and destroy and is checked before calling on requestCode 0.
 */
package pt.fraunhofer.homesmartcompanion.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IEmergencySettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ToggleControl;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.Phone;

/**
 * Activity responsible for launching a dialog asking the user if he really wants to call an emergency number
 */
public class EmergencyDialogActivity extends DialogActivity {

    private static final String TAG = EmergencyDialogActivity.class.getSimpleName();

    private boolean callPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callPending = false;
        // With the dialog disabled, the call starts from onCreate and the activity finishes
        // without ever showing buttons.
        if (ProjectProperties.showEmergencyDialog) {
            findViews();
        } else {
            loadIconExtra();
        }
    }

    /**
     * Calls the main caregiver emergency phone or the emergency number, depending on the emergency settings
     */
    private void loadIconExtra() {
        final SettingsManager manager = SettingsManager.getInstance();
        final IEmergencySettings settings = manager.getRepository().getEmergencySettings();

        final ToggleControl toggle = settings.getEmergencyContact();

        final String mainCaregiverPhone = settings.getMainCaregiverEmergencyPhone();

        // The main caregiver's phone is used only when the toggle is not primary and that phone is
        // non-empty; otherwise the general emergency number is dialled, e.g. a primary toggle, or
        // a blank caregiver phone, both give the emergency number.
        Phone.PhoneCall.callOrInformWithFlags(this, (!toggle.isPrimary() && !TextUtils.isEmpty(mainCaregiverPhone) ? mainCaregiverPhone :
                settings.getEmergencyNumber()), Intent.FLAG_ACTIVITY_NEW_TASK);

        finish();
    }

    /**
     * Finds the views and sets the texts, colors and styles needed
     */
    private void findViews() {
        setMessage(getString(R.string.call_emergency_text));
        setIconResource(R.drawable.ic_launcher_emergency_generic);
        addButtonRes(1, android.R.string.yes, R.drawable.ic_check);
        addButtonRes(0, android.R.string.no, R.drawable.ic_cross);
        // Colours the dialog border with the emergency launcher colour so it matches the emergency
        // entry.
        applyBorder(getResources().getColor(R.color.launcher_emergency_selected_color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callPending = false;
    }

    @Override
    protected void onButtonClicked(final int requestCode) {
        switch (requestCode) {
            case 0:
                // If a call is marked pending the dialog just closes; otherwise requestCode 0
                // starts the call, and any other code closes.
                if (callPending) {
                    finish();
                } else {
                    loadIconExtra();
                }
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected int getDefaultType() {
        return 0;
    }
}
