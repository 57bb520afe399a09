/*
 * Checks that someone can be contacted, and when nobody can, supplies an intent that opens
 * EmptyCaregiversDialog.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.dialogs.EmptyCaregiversDialog;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenterManager;

public class EmptyCaregiversPrerequisite implements Prerequisite {

    @Override
    public boolean isAvailable(Context context) {
        // Either condition is enough: at least one caregiver, or a call center that has been
        // selected, even with no caregivers.
        return SmartCompanionApplication.caregivers.hasCaregivers()
                || CallCenterManager.getInstance().getSelectedCallCenter() != null;
    }

    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, EmptyCaregiversDialog.class);
    }

}
