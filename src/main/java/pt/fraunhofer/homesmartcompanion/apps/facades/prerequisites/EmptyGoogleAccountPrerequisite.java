/*
 * Checks that a Google account is known for this context, and otherwise supplies an intent that
 * opens EmptyGoogleAccountDialog.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.dialogs.EmptyGoogleAccountDialog;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;

public class EmptyGoogleAccountPrerequisite implements Prerequisite {

    @Override
    public boolean isAvailable(Context context) {
        // Met whenever GoogleAuthHelper returns any account object, whichever account it is.
        return GoogleAuthHelper.getGoogleAccount(context) != null;
    }

    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, EmptyGoogleAccountDialog.class);
    }

}
