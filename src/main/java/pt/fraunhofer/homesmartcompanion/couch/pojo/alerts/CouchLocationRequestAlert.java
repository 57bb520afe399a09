/*
 * Records a location request as an alert document with subtype LOCATION_REQUEST. It stores the
 * requester's phone number and uses the caller's location, not the current one, for the base
 * latitude, longitude, accuracy, time and address.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * Couch POJO that contains data about the location request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchLocationRequestAlert extends ScCouchAlertDocument {

    /**
     * Serialized under the key Requester; Jackson fills it on read through the private
     * constructor.
     */
    @JsonProperty("Requester")
    private String requestingPhoneNumber;

    // For Jackson
    private CouchLocationRequestAlert() {}

    public CouchLocationRequestAlert(String fromPhoneNumber, LocationFhp location) {
        super("LOCATION_REQUEST", location);

        setRequestingPhoneNumber(fromPhoneNumber);
    }

    public String getRequestingPhoneNumber() {
        return requestingPhoneNumber;
    }

    private void setRequestingPhoneNumber(String requestingPhoneNumber) {
        this.requestingPhoneNumber = requestingPhoneNumber;
    }
}
