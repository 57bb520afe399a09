package pt.fraunhofer.mover.records;

import android.database.Cursor;

import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.records.IHourlyRecord;
import pt.fraunhofer.mover.storage.sqlite.DatabaseHelper;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class SqliteHourlyRecord extends SqliteRecord implements IHourlyRecord {

	public int hour;
	public int day;
	
	/**
	 * Day and hour are read after super(c), so neither is set yet while setAdls runs there.
	 */
	public SqliteHourlyRecord(Cursor c) {
		super(c);
		this.day = DatabaseHelper.readDay(c);
		this.hour = DatabaseHelper.readHour(c);
	}
	
	/**
	 * Empty constructor
	 * @throws MoverNotCreatedException 
	 */
	public SqliteHourlyRecord() throws MoverNotCreatedException {
		super();
	}

	/**
	 * Hourly record to hold a summary of ADL periods for an hour. The
	 * category is left unset.
	 * 
	 * @param adls the updated Activity states
	 * @param hour
	 * @param day the day of the ADLs
	 * @param month
	 * @param year
	 * @throws MoverNotCreatedException 
	 */
	public SqliteHourlyRecord(AdlStates adls, int hour, int day, int month, int year) throws MoverNotCreatedException {
		super(year, month, adls);
		this.day = day;
		this.hour = hour;
		this.month = month;
		this.year = year;
		this.category = null;
	}

	/**
	 * Constructor for empty hourly record.
	 * 
	 * @param hour
	 * @throws MoverNotCreatedException 
	 */
	public SqliteHourlyRecord(int hour) throws MoverNotCreatedException {
		// The implicit super() creates the ADL states through Mover, which is why this constructor
		// can throw. Day, month and year stay 0.
		this.hour = hour;
	}

	/**
	 * One hour is 3,600,000 ms.
	 */
	@Override
	public long getPeriodMillis() {
		return TimeUtils.hoursToMillis(1);
	}

	@Override
	public int getDay() {		
		return this.day;
	}

	@Override
	public int getHour() {
		return this.hour;
	}

}
