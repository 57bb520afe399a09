package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * Couch POJO that contains the "no user response" alert data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchNoUserResponseAlert extends ScCouchAlertDocument {

    // For Jackson
    public CouchNoUserResponseAlert() {}

    /**
     * Creates a "no user response" document
     *
     * @param location                      location
     */
    public CouchNoUserResponseAlert(LocationFhp location) {
        // Records the given location; null leaves the location fields at their unset defaults.
        super("NO_USER_RESPONSE", location);
    }
}
