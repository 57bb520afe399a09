/*
 * Weekly SqliteRecord that stores the week's first day and a fixed seven-day period.
 */
package pt.fraunhofer.mover.records;

import android.database.Cursor;

import pt.fraunhofer.mover.data.model.records.IWeeklyRecord;
import pt.fraunhofer.mover.storage.sqlite.DatabaseHelper;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class SqliteWeeklyRecord extends SqliteRecord implements IWeeklyRecord {

	private int firstDayOfWeek;
	
	public SqliteWeeklyRecord(Cursor c) {
		super(c);
		// The week's first day is read from the cursor's day column, the same column that daily
		// and hourly records read.
		this.firstDayOfWeek = DatabaseHelper.readDay(c);
	}

	/**
	 * Construct empty weekly record from the first day of the week.
	 * 
	 * @param firstDayOfWeek
	 * @param month
	 * @param year
	 * @throws MoverNotCreatedException 
	 */
	public SqliteWeeklyRecord(int firstDayOfWeek, int month, int year) throws MoverNotCreatedException {
		super(year, month, null);
		this.firstDayOfWeek = firstDayOfWeek;
	}

	public SqliteWeeklyRecord() throws MoverNotCreatedException {
		super();
	}

	@Override
	public int getFirstDayOfWeek() {
		return this.firstDayOfWeek;
	}

	@Override
	public long getPeriodMillis() {
		// 24 * 7 = 168 hours, no matter how many of those days fall in this record's month.
		return TimeUtils.hoursToMillis(24 * 7);
	}

}
