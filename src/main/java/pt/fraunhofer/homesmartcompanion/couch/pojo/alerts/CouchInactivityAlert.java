package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Couch POJO that contains the interval of an inactivity period
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchInactivityAlert extends ScCouchAlertDocument {

    // Initial time of the inactivity
    @JsonProperty("Interval Start")
    private long intervalStart;

    // Final time of the inactivity
    @JsonProperty("Interval End")
    private long intervalEnd;

    // For Jackson
    public CouchInactivityAlert() {}


    /**
     * @param intervalStart initial time of the inactivity
     * @param intervalEnd   final time of the inactivity
     */
    public CouchInactivityAlert(long intervalStart, long intervalEnd) {
        // Location comes from the current device location. Start and end are stored as given;
        // nothing checks that start precedes end.
        super("INACTIVITY");
        setIntervalStart(intervalStart);
        setIntervalEnd(intervalEnd);
    }

    public long getIntervalStart() {
        return intervalStart;
    }

    private void setIntervalStart(long intervalStart) {
        this.intervalStart = intervalStart;
    }

    public long getIntervalEnd() {
        return intervalEnd;
    }

    private void setIntervalEnd(long intervalEnd) {
        this.intervalEnd = intervalEnd;
    }
}
