/*
 * Holds a daily time window as a start and end hour and minute, bound to JSON keys and defaulting
 * to 08:00 to 20:00, and exposes it through RangeChecker. getMinValue, getMaxValue, getCurrent and
 * getStep return the start hour, start minute, end hour and end minute, in that order.
 * isWithinBounds both validates a candidate window and, when it passes, stores it, so it is the
 * checked way to change the range. The four-argument constructor stores its values unchecked.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.RangeChecker;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeRangeSettings implements RangeChecker {

    @JsonProperty("Start Hour")
    private int startHour = 8;

    @JsonProperty("Start Minute")
    private int startMinute = 0;

    @JsonProperty("End Hour")
    private int endHour = 20;

    @JsonProperty("End Minute")
    private int endMinute = 0;

    @JsonCreator
    public TimeRangeSettings(){

    }

    public TimeRangeSettings(int startHour, int startMinute, int endHour, int endMinute){
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    @Override
    public int getMinValue() {
        return startHour;
    }

    @Override
    public int getMaxValue() {
        return startMinute;
    }

    @Override
    public int getCurrent() {
        return endHour;
    }

    @Override
    public int getStep() {
        return endMinute;
    }

    /**
     * The parameters shadow the fields, hence the this. assignments; a rejected window leaves the
     * stored one unchanged.
     */
    @Override
    public boolean isWithinBounds(int startHour, int startMinute, int endHour, int endMinute) {
        if(startHour < 0 || startHour >= 24 || endHour < 0 || endHour >= 24){
            return false;
        }
        if(startMinute < 0 || startMinute >= 60 || endMinute < 0 || endMinute >= 60){
            return false;
        }

        // Examples: 09:30 to 17:00 passes here; 10:30 to 10:45 falls to the next check and passes;
        // 10:30 to 10:30 and 10:45 to 10:30 are rejected, so a window must be at least one minute
        // long.
        if(startHour < endHour){
            //everything is ok!
            this.startHour = startHour;
            this.startMinute = startMinute;
            this.endHour = endHour;
            this.endMinute = endMinute;

            return true;
        }

        if(startHour == endHour && endMinute > startMinute){
            //everything is ok!
            this.startHour = startHour;
            this.startMinute = startMinute;
            this.endHour = endHour;
            this.endMinute = endMinute;

            return true;
        }

        // ranges ending before they start (e.g. crossing midnight) are rejected
        return false;
    }

    @Override
    public boolean equals(Object o){
        if(this == o)
            return true;

        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // TimeRangeSettings.
        if(o == null || getClass() != o.getClass()) return false;

        TimeRangeSettings that = (TimeRangeSettings) o;

        return endHour == that.endHour && endMinute == that.endMinute && startHour == that.startHour && startMinute == that.startMinute;

    }
}
