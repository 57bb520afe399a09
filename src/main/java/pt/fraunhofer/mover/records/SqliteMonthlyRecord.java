/*
 * Monthly SqliteRecord whose period length follows the calendar month given by its year and month
 * fields.
 */
package pt.fraunhofer.mover.records;

import android.database.Cursor;

import pt.fraunhofer.mover.data.model.records.PeriodRecord;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class SqliteMonthlyRecord extends SqliteRecord implements PeriodRecord {

	public SqliteMonthlyRecord(Cursor c) {
		super(c);
	}

	/**
	 * Construct empty monthly record from date.
	 * 
	 * @param month
	 * @param year
	 * @throws MoverNotCreatedException 
	 */
	public SqliteMonthlyRecord(int month, int year) throws MoverNotCreatedException {
		super(year, month, null);
	}

	public SqliteMonthlyRecord() throws MoverNotCreatedException {
		super();
	}

	@Override
	public long getPeriodMillis() {
		// Both base constructors that call setAdls set year and month before it, so this sees
		// them; a 30-day month gives 720 hours.
		return TimeUtils.hoursToMillis(TimeUtils.daysInMonth(this.year, this.month) * 24);
	}

}
