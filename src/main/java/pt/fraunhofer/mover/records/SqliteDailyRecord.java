/*
 * Daily SqliteRecord that adds a day-of-month field and a fixed 24-hour period. Its DailyGoal
 * methods store nothing: the getters return 0, and the setters and save do nothing.
 */
package pt.fraunhofer.mover.records;

import android.database.Cursor;

import pt.fraunhofer.mover.data.model.records.DailyGoal;
import pt.fraunhofer.mover.storage.sqlite.DatabaseHelper;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class SqliteDailyRecord extends SqliteRecord implements DailyGoal {

	public int day;
	
	public SqliteDailyRecord(Cursor c) {
		super(c);
		// The base constructor has already read the id, month, year, category and ADL JSON from
		// the same cursor row.
		this.day = DatabaseHelper.readDay(c);
	}

	/**
	 * Leaves day at 0 and month and year unset; the base constructor gives it fresh ADLs but never
	 * calls setAdls.
	 */
	public SqliteDailyRecord() throws MoverNotCreatedException {
		super();
	}
	
	/**
	 * Create empty daily record.
	 * 
	 * @param day
	 * @param month
	 * @param year
	 * @throws MoverNotCreatedException
	 */
	public SqliteDailyRecord(int day, int month, int year) throws MoverNotCreatedException {
		// Passing null ADLs makes the base constructor create new ones from storage.
		super(year, month, null);
		this.day = day;
	}

	@Override
	public String toString() {
		// The id appears in the text only once the record has a database id.
		if (this.id == null) {
			return "DailyRecord [day=" + day + ", year=" + year + ", month="
					+ month + ", category=" + category + ", adls=" + adls + "]";
		} else {
			return "DailyRecord [day=" + day + ", id=" + id + ", year=" + year
					+ ", month=" + month + ", category=" + category + ", adls="
					+ adls + "]";
		}
	}

	@Override
	public long getPeriodMillis() {
		return TimeUtils.hoursToMillis(24);
	}

	@Override
	public int getDay() {
		return this.day;
	}

	@Override
	public void setGoalType(int goalValue) {		
	}

	@Override
	public int getGoalType() {
		return 0;
	}

	@Override
	public int getGoalValue() {
		return 0;
	}

	@Override
	public void save() {		
	}

	@Override
	public void setGoalValue(int goalValue) {		
	}

}
