/*
 * Declares how activity records, period summaries, fall risk results and the activity log are
 * created, looked up and stored, so callers need not touch a database. Records are keyed by day,
 * month and year ints, plus an hour for hourly ones; the recorders shown pass Calendar fields, so
 * month is zero-based. In the SQLite implementation, find methods return null when nothing
 * matches, and saveHourly also updates the daily, weekly and monthly summaries.
 */
package pt.fraunhofer.mover.storage;

import java.util.List;

import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.algorithms.fallrisk.category.GaitCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PersonalInfoRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PhysicalActivityRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.QuestionnairesRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.TransitionsRiskCategory;
import pt.fraunhofer.mover.data.model.AdlSnapshot;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.MotionMetrics;
import pt.fraunhofer.mover.data.model.records.DailyGoal;
import pt.fraunhofer.mover.data.model.records.FallRiskRecord;
import pt.fraunhofer.mover.data.model.records.IHourlyRecord;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public interface DataStore {

    /*Instantiation methods*/
    AdlStates createAdls();

    /**
     * Returns a new record keyed to the date without reading stored data, so call findDaily first
     * to keep existing values.
     */
    DailyGoal createDaily(int day, int month, int year) throws MoverNotCreatedException;

    DailyGoal createEmptyDaily() throws MoverNotCreatedException;

    IHourlyRecord createEmptyHourly() throws MoverNotCreatedException;

    IHourlyRecord createHourlyWithId(int hour) throws MoverNotCreatedException;

    AdlSnapshot createAuxiliaryData();

    FallRiskRecord findFallRisk(int day, int month, int year);

    FallRiskRecord lookupFallRiskStub(int day, int month, int year);

    /**
     * Replaces any stored risk for the date with one built from the report, and returns that
     * record.
     */
    FallRiskRecord saveFallRisk(float risk, MotionMetrics report, int day, int month, int Year);

    /**
     * Packs the per-category fall risk parameters into one report; pass it to saveFallRisk to
     * store it.
     */
    MotionMetrics createFallDetectionReport(float score, GaitCategory gait, PersonalInfoRiskCategory pi,
                                            PhysicalActivityRiskCategory pa, TransitionsRiskCategory transitions,
                                            QuestionnairesRiskCategory questionnaire);

    IHourlyRecord findHourly(int hour, int day, int month, int year);

    DailyGoal lookupDailyStub(int day, int month, int year);

    /**
     * Stores ADLs for the specified day and hour, and computes the daily, weekly and monthly category
     */
    void saveHourly(AdlStates adls, int hour, int day, int month, int year)
            throws MoverNotCreatedException;

    DailyGoal findDaily(int day, int month, int year);

    /**
     * @param startTime in milliseconds
     * @param endTime   in milliseconds
     */
    void logActivity(long startTime, long endTime, ActivityMetrics metrics) throws MoverNotCreatedException;

    public List<FallRiskRecord> listRecords(int seekFallFreeDays, int i, int year, int steps);

    /**
     * The SQLite implementation closes its helper here, after which its database handles cannot be
     * used.
     */
    public void close();

}
