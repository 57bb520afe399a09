/*
 * Persists activity records and fall risk results in SQLite through DatabaseHelper, which supplies
 * the schema and the conversion between record objects and rows. Each save looks up the row for
 * its date key, updates or creates the record object, and writes it back with replace, so the
 * table's unique key keeps one row per period. saveHourly is the entry point for activity data:
 * after storing the hour it updates the daily, weekly and monthly summaries, each categorized by
 * the energy calculator from the Mover singleton. Lookups use the readable handle and writes the
 * writable one, both from the same helper.
 */
package pt.fraunhofer.mover.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.algorithms.energy.calculators.CategoryCalculator;
import pt.fraunhofer.mover.algorithms.fallrisk.FallRiskParameter;
import pt.fraunhofer.mover.algorithms.fallrisk.category.GaitCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PersonalInfoRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PhysicalActivityRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.QuestionnairesRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.TransitionsRiskCategory;
import pt.fraunhofer.mover.data.model.AdlSnapshot;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.EnergyValues;
import pt.fraunhofer.mover.data.model.MotionMetrics;
import pt.fraunhofer.mover.data.model.records.DailyGoal;
import pt.fraunhofer.mover.data.model.records.FallRiskRecord;
import pt.fraunhofer.mover.data.model.records.IHourlyRecord;
import pt.fraunhofer.mover.data.model.records.PeriodRecord;
import pt.fraunhofer.mover.data.model.records.IWeeklyRecord;
import pt.fraunhofer.mover.storage.DataStore;
import pt.fraunhofer.mover.records.ActivityAccumulator;
import pt.fraunhofer.mover.records.ActivityRecord;
import pt.fraunhofer.mover.records.CategoryTotals;
import pt.fraunhofer.mover.records.SqliteDailyRecord;
import pt.fraunhofer.mover.records.SqliteHourlyRecord;
import pt.fraunhofer.mover.records.SqliteMonthlyRecord;
import pt.fraunhofer.mover.records.SqliteWeeklyRecord;
import pt.fraunhofer.mover.fallrisk.sqlite.FallRiskReport;
import pt.fraunhofer.mover.fallrisk.sqlite.FallRiskValue;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * This class receives information about current user states (ADLs) and stores
 * them locally. Activity states can also be accessed for previous periods. The
 * date and time of the activity states are kept as a "key" to identify them.
 * <br>
 * <br>
 * <ul>
 * <li>Save activity states (given their date + hour)</li>
 * <li>Save "daily summary" / category/day</li>
 * <li>Save "weekly summary" / category/week</li>
 * <li>Save "monthly summary" / category/month</li>
 * <li>Save the fall risk of a day and a log of activities</li>
 * <li>Activity states are stored as a {@link String} JSON
 * serialization</li>
 * </ul>
 */
public class SqliteDataStore implements DataStore {

    /**
     * Persistence structure for base activity states
     */

    private DatabaseHelper helper;
    /**
     * Handle for every replace and insert.
     */
    private SQLiteDatabase database;
    /**
     * Handle for every rawQuery lookup; it comes from the same helper as the writable one, so
     * close() ends both.
     */
    private SQLiteDatabase readDatabase;

    /**
     * The helper gets no context, so the database lives only in memory. When Mover is not ready,
     * an exception is reported if logging is on, but construction still goes on.
     */
    public SqliteDataStore()
            throws MoverNotCreatedException {
        if (!Mover.isReady()) {
            if (Mover.getInstance().getDefaults().isLoggingEnabled())
                ErrorReporter.report(new Exception("Factory should receive a context in a real application!"));
        }
        // Opening the handles here runs onCreate for a new database, so all tables exist before
        // any find or save.
        helper = new DatabaseHelper();
        database = helper.getWritableDatabase();
        readDatabase = helper.getReadableDatabase();
    }

    /*Instantiation methods*/
    @Override
    public AdlStates createAdls() {
        return new CategoryTotals();
    }

    @Override
    public DailyGoal createDaily(int day, int month, int year) throws MoverNotCreatedException {
        return new SqliteDailyRecord(day, month, year);
    }

    @Override
    public IHourlyRecord createEmptyHourly() throws MoverNotCreatedException {
        return new SqliteHourlyRecord();
    }

    @Override
    public IHourlyRecord createHourlyWithId(int hour) throws MoverNotCreatedException {
        return new SqliteHourlyRecord(hour);
    }

    @Override
    public DailyGoal createEmptyDaily() throws MoverNotCreatedException {
        return new SqliteDailyRecord();
    }

    @Override
    public AdlSnapshot createAuxiliaryData() {
        return new ActivityAccumulator();
    }


    @Override
    public void close() {
        // Closing the helper ends both handles, so no find or save may follow.
        if (helper != null) helper.close();
    }

    @Override
    public void saveHourly(AdlStates adls, int hour, int day,
                           int month, int year) throws MoverNotCreatedException {

        // The stored hour is read first so that an existing record is updated rather than a fresh
        // one built.
        IHourlyRecord existing = findHourly(hour, day, month, year);

        if (existing == null) {
            existing = new SqliteHourlyRecord(adls, hour, day, month, year);
        } else {
            // For an existing hour only its ADLs change through copyFrom; the other fields come
            // from the stored row.
            existing.getAdls().copyFrom(adls);
        }
        ContentValues values = DatabaseHelper.hourlyValues(existing);
        database.replace("hourly_records", null, values);

        // Each summary saver receives the incoming ADLs and looks up and replaces only its own
        // table, so the order of these three calls does not change the results.
        saveDaily(adls, day, month, year);
        saveWeekly(adls, day, month, year);
        saveMonthly(adls, month, year);
    }

    /**
     * Updates the daily record with the given ADLs and recalculates its category
     *
     * @throws MoverNotCreatedException
     */
    public void saveDaily(AdlStates adls, int day, int month, int year)
            throws MoverNotCreatedException {
        // Null means no row for the date, so a new record is built for it.
        DailyGoal existing = findDaily(day, month, year);
        if (existing == null)
            existing = new SqliteDailyRecord(day, month, year);

        existing.getAdls().copyFrom(adls);

        // The category is computed after copying, from the total energy of the ADLs about to be
        // stored.
        CategoryCalculator.Category category = Mover.getInstance().getEnergyCalculator().categorizeDaily(existing.getAdls().getTotalEnergy());
        existing.setCategory(category);

        ContentValues values = DatabaseHelper.dailyValues(existing);
        database.replace("daily_records", null, values);
    }

    public void saveWeekly(AdlStates adls, int day, int month, int year)
            throws MoverNotCreatedException {
        // Looked up and stored under the first day of the week, which may lie in the previous
        // month or year; weeklyValues stores getFirstDayOfWeek() in the day column.
        Calendar weekStart = Calendar.getInstance();
        // Calendar.set takes a zero-based month, so month must follow Calendar numbering, as the
        // recorders' Calendar.MONTH values do.
        weekStart.set(year, month, day);
        weekStart = TimeUtils.startOfWeek(weekStart);
        // The parameters are reassigned to the week-start date: if startOfWeek returns the 29th of
        // the previous month, day, month and year all name that date from here on.
        day = weekStart.get(Calendar.DAY_OF_MONTH);
        month = weekStart.get(Calendar.MONTH);
        year = weekStart.get(Calendar.YEAR);
        IWeeklyRecord existing = findWeekly(day, month, year);
        if (existing == null)
            existing = new SqliteWeeklyRecord(day, month, year);

        existing.getAdls().copyFrom(adls);
        // Weekly categorization uses the same copied total energy, through categorizeWeekly.
        CategoryCalculator.Category category = Mover.getInstance().getEnergyCalculator().categorizeWeekly(existing.getAdls().getTotalEnergy());
        existing.setCategory(category);


        ContentValues values = DatabaseHelper.weeklyValues(existing);

        database.replace("weekly_records", null, values);
    }

    /**
     * Save monthly with existing adls and category for a specific month
     *
     * @throws MoverNotCreatedException
     */
    public void saveMonthly(AdlStates adls, int month, int year)
            throws MoverNotCreatedException {
        PeriodRecord existing = findMonthly(month, year);
        if (existing == null)
            existing = new SqliteMonthlyRecord(month, year);

        existing.getAdls().copyFrom(adls);
        // Unlike the daily and weekly calls, this one also passes month and year to the
        // calculator.
        CategoryCalculator.Category category = Mover.getInstance().getEnergyCalculator().categorizeForPeriod(existing.getAdls().getTotalEnergy(), month, year);
        existing.setCategory(category);

        ContentValues values = DatabaseHelper.monthlyValues(existing);
        database.replace("monthly_records", null, values);
    }

    /**
     * Save risk for specific day and month, overwriting previous estimate
     */
    @Override
    public FallRiskRecord saveFallRisk(float qualitative, MotionMetrics data, int day,
                                       int month, int year) {
        // FallRiskRecord in this file names the imported interface, so the SQLite class that
        // creates a new record must be written out in full.
        FallRiskRecord existing = findFallRisk(day, month, year);
        if (existing == null) {
            existing = new pt.fraunhofer.mover.fallrisk.sqlite.FallRiskRecord(day,
                    month,
                    year);
        }
        // The record is updated from the report; the row's risk column then holds its
        // getRiskJSON() result.
        existing.updateFallRiskReport(data);
        ContentValues values = DatabaseHelper.fallRiskValues(existing);
        database.replace("fall_risk_records", null, values);

        return existing;
    }

    @Override
    public IHourlyRecord findHourly(int hour, int day, int month, int year) {
        // Values are embedded as quoted text; SQLite applies the integer columns' affinity to the
        // text literals, so '5' matches a stored 5.
        Cursor cursor = readDatabase.rawQuery("SELECT * FROM hourly_records"
                + " WHERE hour" + " = '" + hour + "' and day = '" + day
                + "' and month = '" + month + "' and year = '" + year + "'", null);
        try {
            //Goto first result (None if select does not match any rows )
            cursor.moveToFirst();
            // getCount is zero when nothing matches, so null is returned; otherwise only the first
            // row is read, and the unique key allows just one.
            if (cursor.getCount() <= 0) return null;
            // The record is built from the cursor before the finally block closes it, because the
            // return expression is evaluated first.
            return new SqliteHourlyRecord(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Find the record for the selected day
     */
    @Override
    public DailyGoal findDaily(int day, int month, int year) {
        Cursor cursor = readDatabase.rawQuery("SELECT * FROM daily_records"
                + " WHERE day = '" + day + "' and month = '" + month
                + "' and year = '" + year + "'", null);

        try {
            //Goto first result (None if select does not match any rows )
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) return null;

            return new SqliteDailyRecord(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Get fall risk information for a specific day and month
     */
    @Override
    public FallRiskRecord findFallRisk(int day, int month, int year) {
        // Here year is a text column, so its quoted value is compared as text, while day and month
        // get integer affinity.
        Cursor cursor = readDatabase.rawQuery("SELECT * FROM fall_risk_records"
                + " WHERE day = '" + day + "' and month = '" + month
                + "' and year = '" + year + "'", null);
        try {
            //Goto first result (None if select does not match any rows )
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) return null;

            return new pt.fraunhofer.mover.fallrisk.sqlite.FallRiskRecord(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public IWeeklyRecord findWeekly(int day, int month, int year) {
        // Callers must pass the week-start date, as saveWeekly does; any other day of the week
        // finds no row.
        Cursor cursor = readDatabase.rawQuery("SELECT * FROM weekly_records"
                + " WHERE day = '" + day + "' and month = '" + month
                + "' and year = '" + year + "'", null);
        try {
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) return null;

            return new SqliteWeeklyRecord(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Monthly rows are matched on month and year only, with no day.
     */
    public PeriodRecord findMonthly(int month, int year) {
        Cursor cursor = readDatabase.rawQuery("SELECT * FROM monthly_records"
                + " WHERE month = '" + month
                + "' and year = '" + year + "'", null);
        try {
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) return null;
            return new SqliteMonthlyRecord(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }


    @Override
    public DailyGoal lookupDailyStub(int day, int month, int year) {
        return null;
    }
    @Override
    public FallRiskRecord lookupFallRiskStub(int day,
                                             int month, int year) {
        return null;
    }


    /**
     * Builds a fall risk report from the parameters of each risk category
     */
    @Override
    public MotionMetrics createFallDetectionReport(float fRiskScore,
                                                   GaitCategory gaitCat, PersonalInfoRiskCategory personalCat,
                                                   PhysicalActivityRiskCategory activityCat,
                                                   TransitionsRiskCategory transitionsCat,
                                                   QuestionnairesRiskCategory questionnaireCat) {

        // Arguments follow FallRiskReport's positional order, so reordering them swaps values
        // between fields; MET is passed as is while every other parameter is wrapped.
        return new FallRiskReport(fRiskScore,
                wrapSummary(gaitCat.getMeanSpeed()),
                wrapSummary(gaitCat.getStepTimeVariability()),
                wrapSummary(personalCat.getAge()),
                wrapSummary(personalCat.getBmi()),
                wrapSummary(personalCat.getGender()),
                wrapSummary(personalCat.getNumMedicines()),
                wrapSummary(personalCat.getHealthConditions()),
                wrapSummary(personalCat.getRecentFalls()),
                wrapSummary(activityCat.getEnergy()),
                wrapSummary(activityCat.getWalkingTime()),
                wrapSummary(activityCat.getNSteps()),
                wrapSummary(activityCat.getRestingTime()),
                activityCat.getMet(),
                wrapSummary(transitionsCat.getNToSitTransitions()),
                wrapSummary(transitionsCat.getNToStandTransitions()),
                wrapSummary(transitionsCat.getToSitTime()),
                wrapSummary(transitionsCat.getToStandTime()),
                wrapSummary(questionnaireCat.getFesQuestionnaireScore())
        );
    }

    /**
     * A null parameter gives null, so a category without that value leaves the report field null;
     * otherwise its score and value are copied into a FallRiskValue.
     */
    public EnergyValues wrapSummary(FallRiskParameter parameter) {
        if (parameter == null) return null;
        return new FallRiskValue(parameter.getScore(), parameter.getValue());
    }


    @Override
    public void logActivity(long timeLastActivity, long now,
                            ActivityMetrics lastActivity) throws MoverNotCreatedException {
        // The two times, in milliseconds, and the activity are combined into one record that
        // becomes one daily_log row.
        ActivityRecord data = new
                ActivityRecord(timeLastActivity, now, lastActivity);
        ContentValues values = DatabaseHelper.activityValues(data);
        // Insert, not replace: each call adds a row, and the table's trigger removes the oldest
        // rows once the count passes 5000.
        database.insert("daily_log", null, values);

    }

    @Override
    public List<FallRiskRecord> listRecords(int limit, int startFrom, int
            offset, int orderBy) {
        throw new RuntimeException("Not yet implemented");
    }

}
