/*
 * Stores one day's activity summary as a database document, keyed by device and local midnight of
 * that day. The full constructor fills the base record for the daily subtype and builds the id. It
 * also copies the current goal type and value from the activity-monitoring settings, so later
 * settings changes do not alter an existing record. Saving goes through the base class's
 * asynchronous save.
 */
package pt.fraunhofer.mover.couch;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.mover.data.model.records.DailyGoal;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyRecord extends Record implements DailyGoal {

    @JsonProperty("Day")
    public int day;

    @JsonProperty("Goal type")
    private int goalType;

    @JsonProperty("Goal value")
    private int goalValue;

    public DailyRecord() {
    }

    public DailyRecord(int day, int month, int year) throws MoverNotCreatedException {
        super(DatabaseModelType.DAILY_MOVER_RECORD.getSubtype(), year, month, null);
        setId(createId(day, month, year));
        this.day = day;
        // Read once at creation; the goal stays a snapshot until setGoalType or setGoalValue
        // changes it.
        IActivityMonitoringSettings settings = SettingsManager.getInstance().getRepository().getActivityMonitoringSettings();
        this.goalType = settings.getGoalType();
        this.goalValue = settings.getGoalValue();
    }

    @Override
    public String toString() {
        return "DailyRecord [day=" + day + ", year=" + year + ", month=" + month + ", category=" + category + ", adls="
                + adls + "]";
    }

    /**
     * month goes straight into Calendar.MONTH, so it is zero-based. The device's default time zone
     * applies, so the same date yields a different millisecond part in another zone.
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

        String id = DatabaseModelType.DAILY_MOVER_RECORD.getSubtype().replace(" ", "_");
        id += "_" + DeviceInfo.getAndroidId();
        id += "_" + cal.getTimeInMillis();
        return id;
    }

    @JsonIgnore
    @Override
    public long getTime() {
        return TimeUtils.hoursToMillis(24);
    }

    @Override
    public int getDay() {
        return day;
    }

    @Override
    public int getGoalType() {
        return goalType;
    }

    @Override
    public int getGoalValue() {
        return goalValue;
    }

    @Override
    public void setGoalType(int goalType) {
        this.goalType = goalType;
    }

    @Override
    public void setGoalValue(int goalValue) {
        this.goalValue = goalValue;
    }

    /**
     * Uses the no-argument base constructor, so the record gets only its day and an empty
     * AdlSummary; this constructor sets no id or subtype.
     */
    public DailyRecord(int day) {
        this.day = day;
    }

    @Override
    public void save() {
        // saveAsync strips empty activity states for the write and restores them afterwards; the
        // returned Future is discarded.
        saveAsync();
    }

}
