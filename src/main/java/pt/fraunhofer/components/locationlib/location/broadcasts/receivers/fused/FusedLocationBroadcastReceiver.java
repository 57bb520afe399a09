/*
 * Base receiver for fused-provider updates. onLocationFiltered first runs the shared base hook,
 * then on a first fix clears the inherited continuousEnabled flag. handleLocation only logs the
 * location at debug level and returns false; FusedGeofenceLocationChangedReceiver overrides it to
 * act on the location.
 */
package pt.fraunhofer.components.locationlib.location.broadcasts.receivers.fused;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.AbstractLocationBroadcastReceiver;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.util.ScLog;

/**
 * Base class for all broadcast receivers listening for Fused location changes.
 */
public class FusedLocationBroadcastReceiver extends AbstractLocationBroadcastReceiver {

    @Override
    protected void onLocationFiltered(Context context, LocationFhp location, boolean firstFix) {
        // The base hook runs before the flag is cleared, so it still sees the flag's earlier
        // value.
        super.onLocationFiltered(context, location, firstFix);

        if (firstFix) {
            continuousEnabled = false; // Cancel continuous updates
        }
    }

    @Override
    protected boolean handleLocation(Context context, LocationFhp location, Intent i) {
        ScLog.logDebug(logTag, "Location update: " + location);
        return false;
    }
}
