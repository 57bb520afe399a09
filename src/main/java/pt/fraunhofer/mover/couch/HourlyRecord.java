/*
 * Stores one hour's activity summary as a database document, built from an AdlStates the caller
 * supplies and keyed by device and the start of that hour in the default time zone.
 */
package pt.fraunhofer.mover.couch;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.records.IHourlyRecord;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HourlyRecord extends Record implements IHourlyRecord {

    @JsonProperty("Hour")
    public int hour;

    @JsonProperty("Day")
    public int day;

    public HourlyRecord(AdlStates adls, int hour, int day, int month, int year) throws MoverNotCreatedException {
        // The given adls must be an AdlSummary, because the base class casts it; a null adls makes
        // the base create a fresh one from storage.
        super(DatabaseModelType.HOURLY_MOVER_RECORD.getSubtype(), year, month, adls);
        setId(createID(hour, day, month, year));

        this.day = day;
        this.hour = hour;
        this.month = month;
        this.year = year;
        // Hourly records carry no category.
        this.category = null;
    }

    public HourlyRecord() {
    }

    /**
     * Uses the no-argument base constructor, so only hour and an empty AdlSummary are set.
     */
    public HourlyRecord(int hour) {
        this.hour = hour;
    }

    /**
     * Same scheme as the daily id but with the hour set, and month is zero-based. Example: hour 14
     * gives that date's local midnight plus 14 hours, unless a daylight-saving change falls in
     * between.
     */
    public static String createID(int hour, int day, int month, int year) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);

        String id = DatabaseModelType.HOURLY_MOVER_RECORD.getSubtype().replace(" ", "_");
        id += "_" + DeviceInfo.getAndroidId();
        id += "_" + cal.getTimeInMillis();
        return id;
    }

    @JsonIgnore
    @Override
    public long getTime() {
        return TimeUtils.hoursToMillis(1);
    }

    @JsonIgnore
    @Override
    public int getDay() {
        return day;
    }

    @JsonIgnore
    @Override
    public int getHour() {
        return hour;
    }

}
