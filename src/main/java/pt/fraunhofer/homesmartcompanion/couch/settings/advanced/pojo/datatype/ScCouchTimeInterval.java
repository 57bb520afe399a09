/*
 * Holds a daily time window as start and end hour and minute, stored under the label keys so
 * Jackson can read and write it. Unknown JSON keys are ignored. A new instance spans 8:00 to
 * 20:00. setTime is the checked way to change the window: it accepts only in-range values where
 * the end is later on the same day, and otherwise leaves the stored values untouched.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.ITimeInterval;

/**
 * See @{@link ITimeInterval}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScCouchTimeInterval implements ITimeInterval {

    /**
     * JSON key names; changing any of them changes the stored format, and older documents would no
     * longer map onto these fields.
     */
    private static final String START_HOUR_LABEL = "Start Hour";
    private static final String START_MINUTE_LABEL = "Start Minute";
    private static final String END_HOUR_LABEL = "End Hour";
    private static final String END_MINUTE_LABEL = "End Minute";

    @JsonProperty(START_HOUR_LABEL)
    private int startHour = 8;
    @JsonProperty(START_MINUTE_LABEL)
    private int startMinute = 0;
    @JsonProperty(END_HOUR_LABEL)
    private int endHour = 20;
    @JsonProperty(END_MINUTE_LABEL)
    private int endMinute = 0;

    /**
     * Jackson calls this first and then fills the annotated fields, so fields missing from the
     * JSON keep the 8:00-20:00 defaults.
     */
    @JsonCreator
    public ScCouchTimeInterval() {
    }

    /**
     * Assigns the four values as given, without the range or ordering checks that setTime applies.
     */
    public ScCouchTimeInterval(final int startHour, final int startMinute, final int endHour,
                               final int endMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    /**
     * Copies the four fields from another instance; a null argument throws NullPointerException.
     */
    public ScCouchTimeInterval(final ScCouchTimeInterval timeInterval) {
        startHour = timeInterval.startHour;
        startMinute = timeInterval.startMinute;
        endHour = timeInterval.endHour;
        endMinute = timeInterval.endMinute;
    }

    private void setStartHour(final int startHour) {
        this.startHour = startHour;
    }

    private void setStartMinute(final int startMinute) {
        this.startMinute = startMinute;
    }

    private void setEndHour(final int endHour) {
        this.endHour = endHour;
    }

    private void setEndMinute(final int endMinute) {
        this.endMinute = endMinute;
    }

    @Override
    public int getStartHour() {
        return startHour;
    }

    @Override
    public int getStartMinute() {
        return startMinute;
    }

    @Override
    public int getEndHour() {
        return endHour;
    }

    @Override
    public int getEndMinute() {
        return endMinute;
    }

    @Override
    public boolean setTime(final int startHour, final int startMinute, final int endHour,
                           final int endMinute) {
        // hours must lie in 0..23 and minutes in 0..59
        if (startHour >= 0 && startHour < 24 && endHour >= 0 && endHour < 24
                && startMinute >= 0 && startMinute < 60 && endMinute >= 0 && endMinute < 60) {
            // attended scenario
            if (startHour < endHour) { // e.g.: 8:10-12:30 - standard behaviour
                this.startHour = startHour;
                this.startMinute = startMinute;
                this.endHour = endHour;
                this.endMinute = endMinute;
                return true;
            } else {
                // When the hours are the same, the window is accepted only if the end minute is
                // later, so 10:15-10:45 is stored while 10:45-10:15 falls through to false.
                if (startHour == endHour && endMinute > startMinute) {
                    this.startHour = startHour;
                    this.startMinute = startMinute;
                    this.endHour = endHour;
                    this.endMinute = endMinute;
                    return true;
                }
                // Unattended scenarios
                // unavailable action support => e.g.: 16:40-9:50
                // ambiguous action support (start time equal to end time) => e.g.: 13:35-13:35
            }
        }
        // Reached for out-of-range values, such as hour 24 or minute 60, and for windows that do
        // not end later on the same day; the fields keep their previous values.
        return false;
    }

    @Override
    public boolean equals(final Object o) {
        boolean isEqual;
        if (this == o) {
            isEqual = true;
        } else if (o == null || getClass() != o.getClass()) {
            isEqual = false;
        } else {
            final ScCouchTimeInterval that = ((ScCouchTimeInterval) o);
            isEqual = (this.endHour == that.endHour && this.endMinute == that.endMinute
            && this.startHour == that.startHour && this.startMinute == that.startMinute);
        }
        return isEqual;
    }
}
