/*
 * Pairs a condition tested against a Context with an intent for resolving it.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites;

import android.content.Context;
import android.content.Intent;

public interface Prerequisite {

    public boolean isAvailable(Context context);

    public Intent createIntent(Context context);

}
