/*
 * Runs each location from the native location receivers through the GeofenceManager singleton with
 * a true flag. When onNewLocation returns false, it stops continuous updates for the received
 * intent. It then returns true, where the base receiver returns false.
 */
package pt.fraunhofer.components.locationlib.location.broadcasts.receivers.single;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.components.locationlib.location.geofences.manager.GeofenceManager;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * Receiver class used for background geofence check on location changes.
 */
public class GeofenceLocationChangedReceiver extends LocationBroadcastReceiver {

    static final String logTag = GeofenceLocationChangedReceiver.class.getSimpleName();

    @Override
    protected boolean handleLocation(Context context, LocationFhp location, Intent i) {
        if (!GeofenceManager.getInstance(context).onNewLocation(location, true)) {
            stopContinuousUpdates(context, i);
        }
        return true;
    }
}
