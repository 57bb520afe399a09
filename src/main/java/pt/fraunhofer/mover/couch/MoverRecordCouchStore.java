/*
 * Persists daily-living activity states and fall-risk results as database documents through the
 * DatabaseOperations given to the constructor. Lookups by id use its document reader, and
 * key-range queries use its view runner. Each save first looks the record up synchronously by its
 * derived id and builds a new one if it is absent. It then changes the record and calls
 * createAsync for a new record or saveAsync for an existing one. Saving an hourly record also
 * rolls the same states into the daily, weekly and monthly records. Range keys join a type name
 * (spaces turned to underscores), the device Android id and a local-midnight epoch millisecond
 * value.
 */
package pt.fraunhofer.mover.couch;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.database.query.QueryRange;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.algorithms.fallrisk.FallRiskParameter;
import pt.fraunhofer.mover.algorithms.fallrisk.category.GaitCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PersonalInfoRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PhysicalActivityRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.QuestionnairesRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.TransitionsRiskCategory;
import pt.fraunhofer.mover.couch.fallrisk.FallRiskDailyRecordCouch;
import pt.fraunhofer.mover.couch.fallrisk.FallRiskFactorCouch;
import pt.fraunhofer.mover.couch.fallrisk.FallRiskReportCouch;
import pt.fraunhofer.mover.data.model.AdlSnapshot;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.EnergyValues;
import pt.fraunhofer.mover.data.model.MotionMetrics;
import pt.fraunhofer.mover.data.model.records.FallRiskRecord;
import pt.fraunhofer.mover.data.model.records.IHourlyRecord;
import pt.fraunhofer.mover.data.model.records.PeriodRecord;
import pt.fraunhofer.mover.data.model.records.IWeeklyRecord;
import pt.fraunhofer.mover.storage.DataStore;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class MoverRecordCouchStore implements DataStore {

    /**
     * Supplies both the document reader used for lookups by id and the view runner used for
     * key-range queries.
     */
    private final DatabaseOperations database;

    public MoverRecordCouchStore(DatabaseOperations database) {
        this.database = database;
    }

    @Override
    public void close() {
        // Intentionally left empty: the database stays open.
    }

    @Override
    public void logActivity(long start, long end, ActivityMetrics activity) {
    }

    @Override
    public void saveHourly(AdlStates adls, int hour, int day, int month, int year)
            throws MoverNotCreatedException {
        // The cast holds because findHourly asks retrieveSync for HourlyRecord.class; a null
        // result means no record exists yet for that hour.
        HourlyRecord h = (HourlyRecord) this.findHourly(hour, day, month, year);

        if (h == null) {
            h = new HourlyRecord(adls, hour, day, month, year);
            h.createAsync();
        } else {
            // An existing hourly record has its states replaced by copyFrom, whereas the daily,
            // weekly and monthly saves below add the states onto their running totals with
            // addAdls.
            h.getAdls().copyFrom(adls);
            h.saveAsync();
        }

        // The three aggregate saves run in this order with the same states; a
        // MoverNotCreatedException from one of them stops the ones after it.
        this.saveDailyRecord(adls, day, month, year);
        this.saveWeeklyRecord(adls, day, month, year);
        this.saveMonthlyRecord(adls, month, year);
    }

    /**
     * Adds one batch of states to the day's record and recomputes the energy category from the new
     * total, so the category reflects every batch added so far.
     */
    public void saveDailyRecord(AdlStates adls, int day, int month, int year)
            throws MoverNotCreatedException {
        DailyRecord d = (DailyRecord) this.findDaily(day, month, year);

        boolean createNewRecord = false;

        if (d == null) {
            d = new DailyRecord(day, month, year);
            createNewRecord = true;
        }

        d.addAdls(adls);
        // Mover.getInstance() may throw MoverNotCreatedException here, after addAdls has changed
        // the in-memory record but before anything is written.
        d.setCategory(Mover.getInstance().getEnergyCalculator().categorizeDaily(d.getAdls().getTotalEnergy()));

        if (createNewRecord) {
            d.createAsync();
        } else {
            d.saveAsync();
        }

    }

    public void saveWeeklyRecord(AdlStates adls, int day, int month, int year) throws
            MoverNotCreatedException {

        // The month is a java.util.Calendar month, zero-based. Calendar.getInstance starts from
        // the current time and set replaces only the date, so the time of day stays; only the date
        // fields of weekStart are read below.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        Calendar weekStart = TimeUtils.startOfWeek(calendar);
        // Day, month and year all come from the week start, which may lie in the previous month or
        // year. findWeeklyRecord builds its id from the same date.
        day = weekStart.get(Calendar.DAY_OF_MONTH);
        month = weekStart.get(Calendar.MONTH);
        year = weekStart.get(Calendar.YEAR);

        WeeklyRecord w = (WeeklyRecord) this.findWeeklyRecord(day, month, year);

        boolean newRecord = false;

        if (w == null) {
            w = new WeeklyRecord(day, month, year);
            newRecord = true;
        }

        w.addAdls(adls);
        // The weekly category is computed from the week's accumulated total energy, not from this
        // batch alone.
        w.setCategory(Mover.getInstance().getEnergyCalculator().categorizeWeekly(w.getAdls().getTotalEnergy()));

        if (newRecord) {
            w.createAsync();
        } else {
            w.saveAsync();
        }
    }

    /**
     * Follows the same create-or-update pattern as the daily record, keyed by month and year only;
     * categorizeForPeriod also receives the month and year alongside the total.
     */
    public void saveMonthlyRecord(AdlStates adls, int month, int year) throws
            MoverNotCreatedException {
        MonthlyRecord d = (MonthlyRecord) this.findMonthlyRecord(month, year);

        boolean createNewRecord = false;

        if (d == null) {
            d = new MonthlyRecord(month, year);
            createNewRecord = true;
        }

        d.addAdls(adls);
        d.setCategory(Mover.getInstance().getEnergyCalculator().categorizeForPeriod(d.getAdls().getTotalEnergy(), month, year));

        if (createNewRecord) {
            d.createAsync();
        } else {
            d.saveAsync();
        }
    }

    @Override
    public IHourlyRecord findHourly(int hour, int day, int month, int year) {
        String id = HourlyRecord.createID(hour, day, month, year);
        return this.database.getDocumentReader().retrieveSync(id, HourlyRecord.class);
    }

    @Override
    public pt.fraunhofer.mover.data.model.records.DailyGoal findDaily(int day, int month, int year) {
        String id = DailyRecord.createId(day, month, year);
        return this.database.getDocumentReader().retrieveSync(id, DailyRecord.class);
    }

    @Override
    public pt.fraunhofer.mover.data.model.records.DailyGoal lookupDailyStub(int day, int month, int year) {
        // Range keys are this prefix followed by epoch milliseconds; the prefix comes from the
        // daily type's subtype with spaces turned into underscores, plus the device id.
        String head =
                DatabaseModelType.DAILY_MOVER_RECORD.getSubtype().replace(" ", "_") + "_" + DeviceInfo
                        .getAndroidId() + "_";
        QueryRange range;

        // Both calendars sit at local midnight of the given date, because the
        // GregorianCalendar(year, month, day) constructor leaves the time fields at zero.
        Calendar c = new GregorianCalendar(year, month, day);
        Calendar c2 = new GregorianCalendar(year, month, day);

        // Search window: the 60 days up to the given date
        c.setTimeInMillis(c.getTimeInMillis() - TimeUnit.DAYS.toMillis(60));

        // The range runs over string keys, so it acts as a time window only while both millisecond
        // values have the same number of digits.
        String startKey = head + String.valueOf(c.getTimeInMillis());
        String endKey = head + String.valueOf(c2.getTimeInMillis());

        range = new QueryRange.QueryRangeBuilder()
                .startKey(startKey)
                .endKey(endKey)
                .build();

        List<DailyRecord> ds = database.getViewRunner().queryDocuments(range, DailyRecord.class);

        if (ds == null || ds.size() == 0) {
            return null;
        }
        // Returns the last element of the view result, or null when the result is null or empty;
        // with results in key order this is the latest day in the window.
        return ds.get(ds.size() - 1);
    }

    /**
     * Looks the record up by the id of the week start computed from the given date, which is the
     * same id that saveWeeklyRecord creates.
     */
    public IWeeklyRecord findWeeklyRecord(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        Calendar weekStart = TimeUtils.startOfWeek(calendar);

        String id = WeeklyRecord.createId(weekStart.get(Calendar.DAY_OF_MONTH), weekStart.get(Calendar.MONTH), weekStart.get(Calendar.YEAR));
        return this.database.getDocumentReader().retrieveSync(id, WeeklyRecord.class);
    }

    public PeriodRecord findMonthlyRecord(int month, int year) {
        String monthId = MonthlyRecord.createId(month, year);
        return this.database.getDocumentReader().retrieveSync(monthId, MonthlyRecord.class);
    }

    /**
     * These factory methods return this store's concrete classes behind the DataStore interfaces,
     * so callers never name the classes themselves.
     */
    @Override
    public AdlSnapshot createAuxiliaryData() {
        return new AdlMetrics();
    }

    @Override
    public AdlStates createAdls() {
        return new AdlSummary();
    }

    @Override
    public IHourlyRecord createEmptyHourly() {
        return new HourlyRecord();
    }

    @Override
    public IHourlyRecord createHourlyWithId(int id) {
        return new HourlyRecord(id);
    }

    @Override
    public pt.fraunhofer.mover.data.model.records.DailyGoal createEmptyDaily() {
        return new DailyRecord();
    }

    /**
     * Builds a record without reading or writing the database; saveDailyRecord is what persists
     * one.
     */
    @Override
    public pt.fraunhofer.mover.data.model.records.DailyGoal createDaily(int day, int month, int year)
            throws MoverNotCreatedException {
        return new DailyRecord(day, month, year);
    }

    /**
     * Turns every parameter of the five categories into a factor, in the constructor's positional
     * order. A null category throws NullPointerException, while a null parameter inside a category
     * becomes a null factor.
     */
    @Override
    public MotionMetrics createFallDetectionReport(float fallRiskScore, GaitCategory gaitCategory,
                                                   PersonalInfoRiskCategory personalInfoCategory, PhysicalActivityRiskCategory physicalActCategory, TransitionsRiskCategory transitionCategory, QuestionnairesRiskCategory questionnaireCategory) {
        // physicalActCategory.getMet() is passed unconverted into the slot that
        // FallRiskReportCouch stores as Distance.
        return new FallRiskReportCouch(fallRiskScore,
                toFallRiskReportCouch(gaitCategory.getMeanSpeed()),
                toFallRiskReportCouch(gaitCategory.getStepTimeVariability()),
                toFallRiskReportCouch(personalInfoCategory.getAge()),
                toFallRiskReportCouch(personalInfoCategory.getBmi()),
                toFallRiskReportCouch(personalInfoCategory.getGender()),
                toFallRiskReportCouch(personalInfoCategory.getNumMedicines()),
                toFallRiskReportCouch(personalInfoCategory.getHealthConditions()),
                toFallRiskReportCouch(personalInfoCategory.getRecentFalls()),
                toFallRiskReportCouch(physicalActCategory.getEnergy()),
                toFallRiskReportCouch(physicalActCategory.getWalkingTime()),
                toFallRiskReportCouch(physicalActCategory.getNSteps()),
                toFallRiskReportCouch(physicalActCategory.getRestingTime()),
                physicalActCategory.getMet(),
                toFallRiskReportCouch(transitionCategory.getNToSitTransitions()),
                toFallRiskReportCouch(transitionCategory.getNToStandTransitions()),
                toFallRiskReportCouch(transitionCategory.getToSitTime()),
                toFallRiskReportCouch(transitionCategory.getToStandTime()),
                toFallRiskReportCouch(questionnaireCategory.getFesQuestionnaireScore())
        );
    }

    /**
     * Maps the parameter's score to the factor's risk and its value to the factor's value, in that
     * argument order; a null parameter stays null.
     */
    public EnergyValues toFallRiskReportCouch(FallRiskParameter param) {
        if (param == null) return null;
        return new FallRiskFactorCouch(param.getScore(), param.getValue());
    }

    /**
     * A riskScore of -1 leaves the stored risk value unchanged, so a new record keeps its default
     * of 0; the report is replaced on every call, even with null. The returned record is the
     * in-memory object whose write has only been started.
     */
    @Override
    public FallRiskRecord saveFallRisk(float riskScore, MotionMetrics fallRiskReport, int day,
                                       int month, int year) {
        boolean createNew = false;
        // The cast holds because findFallRisk reads with FallRiskDailyRecordCouch.class.
        FallRiskDailyRecordCouch fr = (FallRiskDailyRecordCouch) this.findFallRisk(day, month, year);
        if (fr == null) {
            createNew = true;
            fr = new FallRiskDailyRecordCouch(day, month, year);
        }
        fr.updateFallRiskReport(fallRiskReport);
        if (riskScore != -1) fr.setRiskValue(riskScore);

        if (createNew) fr.createAsync(); else fr.saveAsync();
        return fr;
    }

    @Override
    public FallRiskRecord findFallRisk(int day, int month, int year) {
        String id = FallRiskDailyRecordCouch.createId(day, month, year);
        return this.database.getDocumentReader().retrieveSync(id, FallRiskDailyRecordCouch.class);
    }

    @Override
    public FallRiskRecord lookupFallRiskStub(int day, int month, int year) {
        // Returns an unsaved record for the date with risk value 0 and no stored report, without
        // touching the database.
        return new FallRiskDailyRecordCouch(day, month, year);
    }

    /**
     * Covers limit days ending at the given date, with both ends inclusive. For example, limit 7
     * and day 10 give midnight of day 4 to midnight of day 10, and limit 1 gives one day. Both
     * ends use the same local-midnight instant as FallRiskDailyRecordCouch.createId, so the keys
     * line up with stored ids.
     */
    @Override
    public List<FallRiskRecord> listRecords(int limit, int day, int month, int year) {
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(year, month, day, 0, 0, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);
        Calendar calendarEnd = Calendar.getInstance();
        // The end is copied before the start is moved back, so it stays on the given date.
        calendarEnd.setTimeInMillis(calendarStart.getTimeInMillis());
        calendarStart.add(Calendar.DAY_OF_YEAR, -limit + 1);
        return queryFallRiskDailyRecords(calendarStart, calendarEnd);
    }

    private List<FallRiskRecord> queryFallRiskDailyRecords(Calendar start, Calendar end) {
        List<FallRiskRecord> res;
        QueryRange range;
        // This prefix uses getType(), the same string createId uses, so the range keys share the
        // stored ids' format.
        String head =
                DatabaseModelType.FALL_RISK_DAILY_RECORD.getType().replace(" ", "_") + "_" + DeviceInfo
                        .getAndroidId() + "_";

        String startKey = head + String.valueOf(start.getTimeInMillis());
        String endKey = head + String.valueOf(end.getTimeInMillis());

        range = new QueryRange.QueryRangeBuilder()
                .startKey(startKey)
                .endKey(endKey)
                .build();
        // A null result is replaced by Collections.emptyList(), which callers cannot add to.
        List all = database.getViewRunner().queryDocuments(range, FallRiskDailyRecordCouch.class);
        if (all == null) {
            res = Collections.emptyList();
        } else {
            res = all;
        }

        return res;
    }

}
