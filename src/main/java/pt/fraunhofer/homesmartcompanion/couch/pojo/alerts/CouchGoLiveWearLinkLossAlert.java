package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Couch POJO that contains data regarding lost connectivity to the GoLiveWear.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchGoLiveWearLinkLossAlert extends ScCouchAlertDocument {

    // Flag if the connection has been lost
    @JsonProperty("Lost Connectivity")
    private boolean lostConnectivity;

    // For Jackson
    public CouchGoLiveWearLinkLossAlert() {}

    /**
     * Alert if connection is lost.
     *
     * @param lostConnectivity true if the link was lost
     */
    public CouchGoLiveWearLinkLossAlert(boolean lostConnectivity) {
        // Location fields come from the current device location.
        super("GOLIVEWEAR_LINK_LOSS");
        setLostConnectivity(lostConnectivity);
    }

    public boolean getLostConnectivity() {
        return lostConnectivity;
    }

    /**
     * Public, so the flag can change after construction.
     */
    public void setLostConnectivity(boolean lostConnectivity) {
        this.lostConnectivity = lostConnectivity;
    }
}
