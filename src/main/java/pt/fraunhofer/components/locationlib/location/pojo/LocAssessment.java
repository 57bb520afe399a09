/*
 * Stores a pass/fail result with a message; it starts as not passed with a placeholder message
 * until setAssessment replaces both values.
 */
package pt.fraunhofer.components.locationlib.location.pojo;

import pt.fraunhofer.components.locationlib.util.ParcelablePair;

public class LocAssessment extends ParcelablePair<Boolean, String> {

    public LocAssessment() {
        super(false, "Default msg: no assessments yet");
    }

    /**
     * Returns this so the call can be chained or returned directly.
     */
    public LocAssessment setAssessment(boolean passed, String message) {
        setFirst(passed);
        setSecond(message);

        return this;
    }

    public boolean isPassed() {
        return first;
    }

    public String getMessage() {
        return second;
    }

}
