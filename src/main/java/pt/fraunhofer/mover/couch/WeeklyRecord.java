/*
 * Stores one week's activity summary as a database document, identified by device and the local
 * midnight of the week's first day, with a fixed seven-day period length.
 */
package pt.fraunhofer.mover.couch;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.mover.data.model.records.IWeeklyRecord;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeeklyRecord extends Record implements IWeeklyRecord {

    /**
     * First day of the week, returned by getFirstDayOfWeek and also used in the id.
     */
    @JsonProperty("Day")
    public int day;

    public WeeklyRecord() {
    }

    /**
     * day is assigned after the base constructor has already called getTime, which does not depend
     * on it.
     */
    public WeeklyRecord(int day, int month, int year) throws MoverNotCreatedException {
        super(DatabaseModelType.WEEKLY_MOVER_RECORD.getSubtype(), year, month, null);
        setId(createId(day, month, year));
        this.day = day;
    }

    /**
     * Built the same way as the daily id, so a weekly and a daily record starting on the same date
     * share the millisecond part and are told apart only by the subtype prefix; month is
     * zero-based.
     */
    public static String createId(int day, int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        String id = DatabaseModelType.WEEKLY_MOVER_RECORD.getSubtype().replace(" ", "_");
        id += "_" + DeviceInfo.getAndroidId();
        id += "_" + cal.getTimeInMillis();
        return id;
    }

    @JsonIgnore
    @Override
    public long getTime() {
        return TimeUtils.hoursToMillis(7 * 24);
    }

    @Override
    public int getFirstDayOfWeek() {
        return day;
    }

}
