/*
 * Stores one month's activity summary as a database document. It is keyed by device and a fixed
 * instant derived from the month and year, and its period length comes from the number of days in
 * that month.
 */
package pt.fraunhofer.mover.couch;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Calendar;

import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.mover.data.model.records.PeriodRecord;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MonthlyRecord extends Record implements PeriodRecord {

    public MonthlyRecord() {
    }

    public MonthlyRecord(int month, int year) throws MoverNotCreatedException {
        super(DatabaseModelType.MONTHLY_MOVER_RECORD.getSubtype(), year, month, null);
        setId(createId(month, year));
    }

    public static String createId(int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        // Day 0 is accepted by the lenient default Calendar and rolls back to the last day of the
        // previous month, so the id's instant is that day's midnight; it still differs for each
        // month.
        cal.set(Calendar.DAY_OF_MONTH, 0);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        String id = DatabaseModelType.MONTHLY_MOVER_RECORD.getSubtype().replace(" ", "_");
        id += "_" + DeviceInfo.getAndroidId();
        id += "_" + cal.getTimeInMillis();
        return id;
    }

    @JsonIgnore
    @Override
    public long getTime() {
        return TimeUtils.hoursToMillis(TimeUtils.daysInMonth(year, month) * 24);
    }

}
