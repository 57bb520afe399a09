/*
 * Broadcast receiver that, on any broadcast it receives, disables geofencing through
 * GeofenceManager.setEnabled with the given context; the intent's contents are never read.
 */
package pt.fraunhofer.components.locationlib.util.broadcasts.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.components.locationlib.location.geofences.manager.GeofenceManager;

public class ShutdownReceiver extends BroadcastReceiver {

    private static final String TAG = "ShutdownReceiver";

    @Override public void onReceive(Context context, Intent intent) {
        GeofenceManager.setEnabled(context, false);
    }
}
