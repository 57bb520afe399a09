/*
 * Contract for objects that write themselves into, and delete themselves from, a SharedPreferences
 * store, plus a checked exception for a geofence that cannot be found.
 */
package pt.fraunhofer.components.locationlib.location.geofences.persistence;

import android.content.SharedPreferences;

public interface ISharedPrefsPersistence {
    void saveToPreferences(SharedPreferences sharedPreferences);

    void removeFromPreferences(String geofenceId, SharedPreferences sharedPreferences);

    final class GeofenceNotFoundException extends Exception {
        public GeofenceNotFoundException(String message) {
            super(message);
        }

        public GeofenceNotFoundException() {
            super("");
        }
    }
}
