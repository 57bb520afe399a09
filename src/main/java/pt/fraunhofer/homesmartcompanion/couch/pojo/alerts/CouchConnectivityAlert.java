package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Couch POJO that contains data regarding lost and regained connectivity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchConnectivityAlert extends ScCouchAlertDocument {

    // Time of the lost connectivity event
    @JsonProperty("Lost Connectivity")
    private long lostConnectivity;

    // Time of the regained connectivity event
    @JsonProperty("Regained Connectivity")
    private long regainedConnectivity;

    // For Jackson
    private CouchConnectivityAlert() {}

    /**
     * Subtype is fixed to CONNECTIVITY and location comes from the current device location. Both
     * times are stored as given; nothing checks that regain follows loss.
     */
    public CouchConnectivityAlert(long lostConnectivity, long regainedConnectivity) {
        super("CONNECTIVITY");
        setLostConnectivity(lostConnectivity);
        setRegainedConnectivity(regainedConnectivity);
    }

    public long getLostConnectivity() {
        return lostConnectivity;
    }

    private void setLostConnectivity(long lostConnectivity) {
        this.lostConnectivity = lostConnectivity;
    }

    public long getRegainedConnectivity() {
        return regainedConnectivity;
    }

    private void setRegainedConnectivity(long regainedConnectivity) {
        this.regainedConnectivity = regainedConnectivity;
    }
}
