/*
 * Ties availability to NetworkUtils' connectivity check, and otherwise supplies an intent that
 * opens NoInternetConnectionDialog.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.dialogs.NoInternetConnectionDialog;
import pt.fraunhofer.homesmartcompanion.util.NetworkUtils;

public class NoInternetPrerequisite implements Prerequisite {

    @Override
    public boolean isAvailable(Context context) {
        // Evaluated at each call, so the result follows the current connection state and is not
        // cached.
        return NetworkUtils.isNetworkConnected(context);
    }

    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, NoInternetConnectionDialog.class);
    }

}
