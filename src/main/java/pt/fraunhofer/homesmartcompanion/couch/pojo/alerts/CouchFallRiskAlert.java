package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.j;
import com.fasterxml.jackson.annotation.k;
import com.fasterxml.jackson.annotation.n;

/**
 * Couch POJO for the fall risk level change alert
 */
@k(b = true)
public class CouchFallRiskAlert extends ScCouchAlertDocument {

    private static final String TAG = "CouchFallRiskAlert";

    // Risk level value before the change
    @n(a = "From")
    private int mFromState;

    // Risk level value after the change
    @n(a = "To")
    private int mToState;

    // For Jackson
    private CouchFallRiskAlert() {
        // Unlike the other no-argument constructors here, this runs the full base setup: it reads
        // the current location and alarm settings and generates a new id.
        super("FALL_RISK");
    }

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

    @j
    public int getFromState() {
        return mFromState;
    }

    @j
    public int getToState() {
        return mToState;
    }
}
