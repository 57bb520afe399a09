package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Couch POJO for the fall risk level change alert
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchFallRiskAlert extends ScCouchAlertDocument {

    private static final String TAG = "CouchFallRiskAlert";

    // Risk level value before the change
    @JsonProperty("From")
    private int mFromState;

    // Risk level value after the change
    @JsonProperty("To")
    private int mToState;

    // For Jackson
    private CouchFallRiskAlert() {}

    /**
     * Risk level change alert
     * @param fromState risk level
     * @param toState   risk level
     */
    public CouchFallRiskAlert(int fromState, int toState) {
        // Both levels are stored as given, with no range check.
        super("FALL_RISK");
        this.mFromState = fromState;
        this.mToState = toState;
    }

    @JsonIgnore
    public int getFromState() {
        return mFromState;
    }

    @JsonIgnore
    public int getToState() {
        return mToState;
    }
}
