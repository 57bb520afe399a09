/*
 * Base receiver for native Android location updates. onLocationFiltered defers to the shared base
 * hook first. On a first fix it then posts RequestCancellation(-1, true) on the LocationSystem
 * event bus, so cancellation goes through the bus rather than through a local flag as in the fused
 * receiver. handleLocation logs at verbose level and returns false.
 */
package pt.fraunhofer.components.locationlib.location.broadcasts.receivers.single;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.events.RequestCancellation;
import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.AbstractLocationBroadcastReceiver;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.util.ScLog;

/**
 * Base class for all broadcast receivers listening for Android native location changes.
 */
public class LocationBroadcastReceiver extends AbstractLocationBroadcastReceiver {

    @Override
    protected void onLocationFiltered(Context context, LocationFhp location, boolean firstFix) {
        super.onLocationFiltered(context, location, firstFix);

        if (firstFix) {
            LocationSystem.getOrCreateInstance(context).getEventBus().post(new RequestCancellation(-1, true)); // Cancel continuous updates
        }
    }

    @Override
    protected boolean handleLocation(Context context, LocationFhp location, Intent i) {
        ScLog.logVerbose(logTag, "Location update: " + location);
        return false;
    }
}
