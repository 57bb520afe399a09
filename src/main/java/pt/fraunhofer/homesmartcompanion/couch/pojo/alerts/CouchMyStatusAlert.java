package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.alert.interfaces.IMyStatusAlert;

/**
 * Couch POJO that contains the status the user reported to the caregivers
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchMyStatusAlert extends ScCouchAlertDocument {

    // Reported status, stored by its enum constant name
    @JsonProperty("Status")
    private String status;

    // For Jackson
    public CouchMyStatusAlert() {}

    /**
     * @param status status reported by the user
     */
    public CouchMyStatusAlert(IMyStatusAlert.Status status) {
        // Location comes from the current device location.
        super("MY_STATUS");
        setStatus(status.name());
    }

    public String getStatus() {
        return status;
    }

    private void setStatus(String status) {
        this.status = status;
    }
}
