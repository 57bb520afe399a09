package pt.fraunhofer.mover.records;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import pt.fraunhofer.mover.algorithms.energy.calculators.CategoryCalculator;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.records.MoverRecord;
import pt.fraunhofer.mover.storage.sqlite.DatabaseHelper;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Base for period records stored in SQLite. The ADL totals are kept as JSON text in the row.
 */
public abstract class SqliteRecord implements MoverRecord {
	/**
	 * The database id of this record.
	 */
	protected Long id = null;
	/**
	 * The month that contains this record's activity data.
	 */
	protected int month;
	/**
	 * The year that contains this record's activity data.
	 */
	protected int year;
	/**
	 * The category of this record's activity.
	 */
	protected CategoryCalculator.Category category;
	/**
	 * The activities recorded for this period.
	 */
	protected AdlStates adls;
	/**
	 * The current settings for units.
	 */
	protected boolean metricUnits;

	/**
	 * Parse a record from the storage cursor
	 * 
	 * @param c
	 */
	public SqliteRecord(Cursor c) {
		// id, month and year are read before setAdls, which calls getPeriodMillis. Subclass fields
		// such as day are still unset at that point, so overrides must not rely on them.
		this.id = DatabaseHelper.readId(c);
		this.month = DatabaseHelper.readMonth(c);
		this.year = DatabaseHelper.readYear(c);
		this.category = CategoryCalculator.Category.getCategoryByName(DatabaseHelper
				.readCategory(c));
		this.setAdls(parseAdls(DatabaseHelper.readAdlsJson(c)));
	}

	/**
	 * Create an empty record for some date.
	 * 
	 * @param year
	 * @param month
	 * @param adls
	 * @throws MoverNotCreatedException 
	 */
	public SqliteRecord(int year, int month, AdlStates adls) throws MoverNotCreatedException {
		// Year and month must be set first: setAdls calls getPeriodMillis, and the monthly record
		// derives its length from them.
		this.setYear(year);
		this.setMonth(month);
		if (adls == null) {
			this.setAdls(Mover.getInstance().getStorage().createAdls());
		} else {
			this.setAdls(adls);
		}
		this.metricUnits = Mover.getInstance().getSettings().isMetricUnits();
	}

	/**
	 * Assigns adls directly, so addNotUsingEnergy is not applied, and year, month and the unit
	 * setting keep their defaults.
	 */
	public SqliteRecord() throws MoverNotCreatedException {
		this.adls = Mover.getInstance().getStorage().createAdls();
		this.id = null;
	}
	
	/**
	 * Gson fills CategoryTotals from the JSON. resetStates then restores any accumulator that was
	 * left out when the JSON was written.
	 */
	protected AdlStates parseAdls(String adlsJson) {
		Gson gson = new GsonBuilder().create();
		CategoryTotals adls = gson.fromJson(adlsJson,
				CategoryTotals.class);
		adls.resetStates();
		return adls;
	}
	
	@Override
	public String getADLsJSON() {
		// Accumulators with no time are dropped only for serialization and restored right after.
		// The stored JSON omits empty activities, while this object keeps all of them.
		this.adls.clearStates();
		Gson gson = new GsonBuilder().create();
		String adlsJson = gson.toJson(this.adls);
		this.adls.resetStates();
		return adlsJson;
	}

	@Override
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	@Override
	public CategoryCalculator.Category getCategory() {
		return category;
	}

	@Override
	public void setCategory(CategoryCalculator.Category category) {
		this.category = category;
	}

	@Override
	public AdlStates getAdls() {
		return adls;
	}

	/**
	 * Sets and processes the ADLstates for this period.
	 * 
	 * @param adls
	 */
	public void setAdls(AdlStates adls) {
		this.adls = adls;
		// Passes the full period length in milliseconds, for example 3,600,000 for an hourly
		// record.
		adls.addNotUsingEnergy(this.getPeriodMillis());
	}

	public abstract long getPeriodMillis();

	@Override
	public String getId() {
		return String.valueOf(this.id);
	}
}
