package pt.fraunhofer.components.locationlib.location.geofences.persistence;

public interface ISharedPrefsPersistence {
    final class GeofenceNotFoundException extends Exception {
        public GeofenceNotFoundException(String message) {
            super(message);
        }

        /**
         * Uses an empty message rather than none, so getMessage never returns null.
         */
        public GeofenceNotFoundException() {
            super("");
        }
    }
}
