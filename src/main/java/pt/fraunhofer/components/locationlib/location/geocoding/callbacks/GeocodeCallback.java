package pt.fraunhofer.components.locationlib.location.geocoding.callbacks;

/**
 * Simple interface for reverse-geocoding result callbacks.
 */
public interface GeocodeCallback {

    /**
     * Called on the main thread with the address, or empty text on failure.
     */
    void onResult(String formattedAddress);
}
