package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * Couch POJO that contains data from help alert
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchHelpAlert extends ScCouchAlertDocument {

    // For Jackson
    public CouchHelpAlert() {}

    /**
     * @param location location data
     */
    public CouchHelpAlert(LocationFhp location) {
        // A null location is allowed and leaves latitude and longitude at -500 and accuracy at -1.
        super("HELP_REQUEST", location);
    }
}
