package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * Couch POJO that contains data if a fall was detected or not.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchFallAlert extends ScCouchAlertDocument {

    // Flag if the fall alert was canceled.
    @JsonProperty("Canceled")
    private boolean canceled;

    // For Jackson
    private CouchFallAlert() {}

    /**
     * Creates a new fall alert
     * @param canceled      true if the fall alert was canceled
     */
    public CouchFallAlert(boolean canceled) {
        // Uses the current device location.
        super("FALL_DETECTED");

        setCanceled(canceled);
    }

    /**
     * Uses the given location; null leaves the base location fields at their unset defaults.
     */
    public CouchFallAlert(boolean canceled, LocationFhp location) {
        super("FALL_DETECTED", location);

        setCanceled(canceled);
    }

    public boolean getCanceled() {
        return canceled;
    }

    private void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
