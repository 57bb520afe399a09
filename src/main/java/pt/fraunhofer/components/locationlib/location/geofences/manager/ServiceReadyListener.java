/*
 * Callback fired once when GeofenceManager's service binding completes.
 */
package pt.fraunhofer.components.locationlib.location.geofences.manager;

public interface ServiceReadyListener {
    void onReady();
}
