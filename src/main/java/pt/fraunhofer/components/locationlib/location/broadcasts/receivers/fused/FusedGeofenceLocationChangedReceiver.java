/*
 * Runs each location delivered by fused continuous updates through the GeofenceManager singleton
 * with a true flag. When onNewLocation returns false, it stops those continuous updates through
 * the inherited stopContinuousUpdates. It then returns true, where the fused base receiver returns
 * false.
 */
package pt.fraunhofer.components.locationlib.location.broadcasts.receivers.fused;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.components.locationlib.location.geofences.manager.GeofenceManager;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * Receiver class used for background geofence check on location changes through continuous location requests.
 */
public class FusedGeofenceLocationChangedReceiver extends FusedLocationBroadcastReceiver {

    static final String logTag = FusedGeofenceLocationChangedReceiver.class.getSimpleName();

    @Override
    protected boolean handleLocation(Context context, LocationFhp location, Intent intent) {
        if (!GeofenceManager.getInstance(context).onNewLocation(location, true)) {
            stopContinuousUpdates(context, intent);
        }
        return true;
    }
}
