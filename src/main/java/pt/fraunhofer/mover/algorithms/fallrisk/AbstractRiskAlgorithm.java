/*
 * Computes a day's fall-risk score from five risk categories, stores it in the day's fall-risk
 * record and tells registered observers when the score moves into another risk level. Subclasses
 * supply the day's ADL data, transition counts and times, stride deviations and fall count.
 * loadDay runs first inside computeRisk, so those getters reflect the evaluated date.
 * getRiskForDate drives the flow: it gathers the stored records of other days and rebuilds today's
 * record through getTodayRecord and buildFallRiskReport, which recompute every category. It then
 * averages the risk of all those records and passes the average to updateRisk. Static helpers
 * merge several stored reports into one weighted report.
 */
package pt.fraunhofer.mover.algorithms.fallrisk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.mover.algorithms.fallrisk.category.GaitCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PersonalInfoRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PhysicalActivityRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.QuestionnairesRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.TransitionsRiskCategory;
import pt.fraunhofer.mover.data.statistics.daily.DailyStatistics;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.MotionMetrics;
import pt.fraunhofer.mover.data.model.records.FallRiskRecord;
import pt.fraunhofer.mover.storage.DataStore;
import pt.fraunhofer.mover.fallrisk.sqlite.FallRiskReport;
import pt.fraunhofer.mover.fallrisk.sqlite.FallRiskValue;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.personalinfo.PersonalInfo;
import pt.fraunhofer.mover.utils.personalinfo.PersonalInfoProvider;

/**
 * Fall-risk algorithm that computes a daily fall-risk score as a weighted combination of several risk categories
 * (transitions, personal information, physical activity, gait and questionnaires).
 */
public abstract class AbstractRiskAlgorithm {
    private static final String TAG = "a";

    /**
     * Posture transitions
     */
    private TransitionsRiskCategory transitionData;

    /**
     * ADLs (e.g. walking time)
     */
    protected PhysicalActivityRiskCategory activityData;

    /**
     * Walking characteristics extracted from ADL data (e.g. step time variability)
     */
    protected GaitCategory gaitData;

    private PersonalInfoRiskCategory personalData;

    private QuestionnairesRiskCategory questionData;

    /**
     * Observers called by notifyBucketChange; addListener keeps each observer in the list at most
     * once.
     */
    private List<RiskObserver> listeners = new ArrayList<>();

    /**
     * Day being evaluated and its fall-risk record.
     */
    Calendar date;
    /**
     * Cached record of the day in date. getTodayRecord reuses it while its day of month matches,
     * and updateRisk writes the new risk into it, so it must be loaded before updateRisk runs.
     */
    FallRiskRecord dayRecord;

    /**
     * Cache filled by getDailyRecords; recordsDay is the day of month it was listed for, and a
     * different day forces a reload.
     */
    private List<FallRiskRecord> dailyRecords;
    private int recordsDay;

    /**
     * Runs all data categorization routines (e.g. {@link #calcGait()})
     * and then integrates these categories into the fall-risk score of an observed day.
     *
     * @return fall-risk score of the observed day
     */
    private float computeRisk() throws MoverNotCreatedException {
        // Refreshes the subclass's day data and stored features for date before any category reads
        // them; every calc step below depends on this.
        loadDay(date);

        calcPersonal();
        calcTransition();
        calcActivity();
        calcGait();
        calcQuestion();

        // Weights of incomplete categories are left out of the normalization
        float score = 0.0f;
        float missingWeight = 0.0f;

        // Each complete category adds its risk times its weight, and each incomplete one adds its
        // weight to missingWeight instead; the five weights sum to 1.
        boolean transitionNotComplete = !transitionData.isComplete();
        if (transitionNotComplete) {
            missingWeight += 0.02f;
        } else {
            score += transitionData.getFallRisk() * 0.02f;
        }

        if (!personalData.isComplete()) {
            missingWeight += 0.28f;
        } else {
            score += personalData.getFallRisk() * 0.28f;
        }

        if (!activityData.isComplete()) {
            missingWeight += 0.1f;
        } else {
            score += activityData.getFallRisk() * 0.1f;
        }

        if (!gaitData.isComplete()) {
            missingWeight += 0.3f;
        } else {
            score += gaitData.getFallRisk() * 0.3f;
        }

        if (!questionData.isComplete()) {
            missingWeight += 0.3f;
        } else {
            score += questionData.getFallRisk() * 0.3f;
        }

        // Rescales so the weights of the complete categories sum to 1. Example: gait and
        // questionnaire incomplete gives missingWeight 0.6, so a partial score of 0.2 becomes 0.2
        // / 0.4 = 0.5. With every category incomplete the score stays 0 whether or not the
        // division runs.
        if (missingWeight < 1.0f) score = score / (1.0f - missingWeight);

        LoggerFactory.getInstance().debug(TAG, "calcCurrentDayRisk: Transition --> " + transitionData.isComplete()
                + " -> " + transitionData.getFallRisk());
        LoggerFactory.getInstance().debug(TAG, "calcCurrentDayRisk: Personal --> " + personalData.isComplete()
                + " -> " + personalData.getFallRisk());
        LoggerFactory.getInstance().debug(TAG, "calcCurrentDayRisk: Activity --> " + activityData.isComplete() + " " +
                "-> " + activityData.getFallRisk());
        LoggerFactory.getInstance().debug(TAG, "calcCurrentDayRisk: Gait --> " + gaitData.isComplete() + " " +
                "-> " + gaitData.getFallRisk());
        LoggerFactory.getInstance().debug(TAG, "calcCurrentDayRisk: Question --> " + questionData.isComplete()
                + " -> " + questionData.getFallRisk());
        LoggerFactory.getInstance().debug(TAG, "calcCurrentDayRisk: FINAL --> " + score);

        return score;
    }


    /**
     * Get features for the transitions metrics.
     */
    private void calcTransition() {
        // Live counts and average times come from the subclass's current tracking, and the stored
        // counts and times come from the saved report read by loadDay; both are merged into one
        // category below.
        int toSitCount = getToSitCount();
        int toStandCount = getToStandCount();

        float avgToSitTime = getAvgToSitTime();
        float avgToStandTime = getAvgToStandTime();

        int storedToSitCount = getStoredToSitCount();
        int storedToStandCount = getStoredToStandCount();

        // x and y are floats so that toSitCount / x below is a fraction and not an integer division
        // that would truncate to 0.
        float x = toSitCount + storedToSitCount;
        float y = toStandCount + storedToStandCount;

        // Count-weighted mean of the live average and the stored bout duration. Example: toSitCount
        // 3 at 2.0 and storedToSitCount 1 at 4.0 gives 2.0 * 0.75 + 4.0 * 0.25 = 2.5. With x equal to
        // 0 the weights are 0/0, so toSitTime is NaN.
        float toSitTime = (avgToSitTime * (toSitCount / x)) + (getStoredToSitTime() * (storedToSitCount / x));
        float toStandTime = (avgToStandTime * (toStandCount / y)) + (getStoredToStandTime() * (storedToStandCount / y));


        // A fresh category replaces the previous run's, so no feature values carry over between
        // evaluations.
        transitionData = new TransitionsRiskCategory();
        transitionData.setNToSitTransitions(x);
        transitionData.setNToStandTransitions(y);
        transitionData.setToSitTime(toSitTime);
        transitionData.setToStandTime(toStandTime);
    }


    /**
     * Get features for the physical activity metrics.
     */
    protected void calcGait() throws MoverNotCreatedException {
        // Fills the physical-activity category from the ADL data loaded by loadDay, so it must run
        // after loadDay.
        AdlStates adls = getDayData();

        long walkingDuration = adls.getWalking().getTime() + adls.getRunning().getTime();

        // Scales total energy to a 24-hour rate, 86,400,000 being the milliseconds in a day.
        // Example: energy 100 over 43,200,000 ms of data gives 200.
        float energy = adls.getTotalEnergy() * 24 * 60 * 60 * 1000 / adls.getTotalDuration();
        int nSteps = adls.getWalking().getSteps() + adls.getRunning().getSteps();

        long restingDuration = adls.getSitting().getTime() + adls.getLaying().getTime() +
                adls.getLookingAtPhone().getTime() + adls.getNotUsing().getTime();

        // With the phone worn on a belt, standing also counts as resting time.
        if (Mover.getInstance().getSettings().getPhoneUsage() == MoverConstants.PhoneUsage.BELT) {
            restingDuration += adls.getStanding().getTime();
        }

        long totalDuration = adls.getTotalDuration();


        activityData = new PhysicalActivityRiskCategory();
        activityData.setEnergy(energy, Mover.getInstance().getSettings().getPersonalInfo().getWeightFactor());
        activityData.setNSteps(nSteps);
        activityData.setWalkingTime(walkingDuration);
        activityData.setRestingTime(restingDuration, totalDuration);
        activityData.setMet(adls.getWalking().getDistance() + adls.getRunning().getDistance());
    }

    /**
     * True only for durations strictly above 10 minutes (600,000 ms); exactly 600,000 is not long.
     * weightOf applies it to the idle state's minimum.
     */
    public static boolean isLongSession(long duration) {
        long reference = TimeUnit.MINUTES.toMillis(10);
        return duration > reference;
    }


    /**
     * Updates all personal-information based categories.
     *
     * @throws MoverNotCreatedException if the Mover class hasn't been properly initialized.
     */
    private void calcPersonal() throws MoverNotCreatedException {
        PersonalInfoProvider personalManager = Mover.getInstance().getSettings().getPersonalInfo();

        personalData = new PersonalInfoRiskCategory();
        personalData.setAge(personalManager.getAge());
        personalData.setBmi(personalManager.getBmi());
        // Gender is coded 0 for male and 1 for any other value.
        personalData.setGender(personalManager.getGender() == PersonalInfo.Gender.MALE ? 0 : 1);

        personalData.setNumMedicines(personalManager.getNumMedicines());
        personalData.setHealthConditions(personalManager.getHealthConditions());
        personalData.setRecentFalls(personalManager.getRecentFalls());
    }


    /**
     * Get features for the gait metrics.
     */
    protected void calcActivity() {
        // Fills the gait category with mean walking speed and step-time variability, from the
        // loaded ADL data and the subclass's two stride deviations.
        AdlStates adls = getDayData();

        // Distance per second of walking, then times 3.6. Example: 1200 over 600,000 ms is 2 per
        // second, or 7.2 after scaling. With no walking time the float division gives Infinity or
        // NaN.
        float avgSpeedWalk = adls.getWalking().getDistance() / (adls.getWalking().getTime() / 1000.f);
        avgSpeedWalk = avgSpeedWalk * 3.6f;

        float dev1 = getStrideDev();
        float dev2 = getAltStrideDev();
        // A -1 from either getter marks that deviation as unavailable; variability stays NaN when
        // both are missing.
        float variability = Float.NaN;

        // With both available, the live deviation is weighted by the share of non-fall steps and
        // the stored one by the fall share, using walking steps as the total. Example: dev1 0.1,
        // dev2 0.2, 100 steps and 20 falls give 0.08 + 0.04 = 0.12. With 0 steps the shares are
        // 0/0 and the result is NaN.
        if (dev1 != -1.0f && dev2 != -1.0f) {
            float bouts = adls.getWalking().getSteps();
            float falls = getFallCount();

            dev1 = dev1 * ((bouts - falls) / bouts);
            dev2 = dev2 * (falls / bouts);

            variability = dev1 + dev2;

        } else if (dev2 != -1.0f) {
            variability = dev2;
        } else if (dev1 != -1.0f) {
            variability = dev1;
        }

        // Negative values are logged and clamped to 0; NaN fails this test and is kept.
        if (variability < 0) {
            LoggerFactory.getInstance().error(TAG, "Suspicious stride dev value: " + variability);
            variability = 0;
        }

        gaitData = new GaitCategory();
        gaitData.setMeanSpeed(avgSpeedWalk);
        gaitData.setStepTimeVariability(variability);
    }

    /**
     * Updates the questionnaire-based category from the FES score, when one is available.
     *
     * @throws MoverNotCreatedException if the Mover class hasn't been properly initialized.
     */
    private void calcQuestion() throws MoverNotCreatedException {
        // A new category is built on each run; without a Scorable it gets no FES score.
        questionData = new QuestionnairesRiskCategory();
        Scorable scorable = Mover.getInstance().getDefaults().createActivityDefaults();

        if (scorable != null) questionData.setFesQuestionnaireScore(scorable.getScore());
    }

    /**
     * Recomputes the risk, which reloads the day through computeRisk, then has storage build a
     * report from that risk and the five categories just filled. date must be set before the call.
     */
    public MotionMetrics buildFallRiskReport() throws MoverNotCreatedException {
        float risk = computeRisk();
        DataStore storage = Mover.getInstance().getStorage();
        return storage.createFallDetectionReport(risk, gaitData, personalData, activityData, transitionData, questionData);
    }

    /**
     * Merges stored reports into one, with each report contributing the weight that weightOf gives
     * it. Every state value accumulates the weighted values of all records before it is
     * normalized.
     */
    public static MotionMetrics combineReports(List<FallRiskRecord> records) {

        FallRiskValue walking = new FallRiskValue();
        FallRiskValue running = new FallRiskValue();
        FallRiskValue cycling = new FallRiskValue();
        FallRiskValue sitting = new FallRiskValue();
        FallRiskValue laying = new FallRiskValue();
        FallRiskValue standing = new FallRiskValue();
        FallRiskValue notUsing = new FallRiskValue();
        FallRiskValue phone = new FallRiskValue();
        FallRiskValue tilted = new FallRiskValue();
        FallRiskValue idle = new FallRiskValue();
        FallRiskValue unclassified = new FallRiskValue();
        FallRiskValue active = new FallRiskValue();
        FallRiskValue energy = new FallRiskValue();
        FallRiskValue steps = new FallRiskValue();
        FallRiskValue distance = new FallRiskValue();
        FallRiskValue time = new FallRiskValue();
        FallRiskValue summary = new FallRiskValue();
        float weight = 0;
        float speedSum = 0;
        float weightSum = 0;
        for (FallRiskRecord record : records) {
            MotionMetrics report = record.getFallRiskReport();
            float w = weightOf(report);
            walking.accumulate(report.getWalkingState(), w);
            running.accumulate(report.getRunningState(), w);
            cycling.accumulate(report.getCyclingState(), w);
            sitting.accumulate(report.getSittingState(), w);
            laying.accumulate(report.getLayingState(), w);
            standing.accumulate(report.getStandingState(), w);
            notUsing.accumulate(report.getNotUsingState(), w);
            phone.accumulate(report.getPhoneState(), w);
            tilted.accumulate(report.getTiltingState(), w);
            idle.accumulate(report.getIdleState(), w);
            unclassified.accumulate(report.getUnknownState(), w);
            active.accumulate(report.getActiveState(), w);
            energy.accumulate(report.getEnergyState(), w);
            steps.accumulate(report.getStepsState(), w);
            distance.accumulate(report.getDistanceState(), w);
            time.accumulate(report.getTimeState(), w);
            summary.accumulate(report.getSummaryState(), w);
            // Each average speed is divided by 10 before weighting, and the result is the weighted
            // mean over all records. With an empty list weightSum stays 0, so the mean is 0/0,
            // NaN.
            speedSum += report.getAverageSpeed() / 10 * w;
            weightSum += w;
            // Each pass overwrites weight, so the report gets the last record's total speed, or 0
            // for an empty list.
            weight = report.getTotalSpeed();
        }

        walking.normalize();
        running.normalize();
        cycling.normalize();
        sitting.normalize();
        laying.normalize();
        standing.normalize();
        notUsing.normalize();
        phone.normalize();
        // tilted, idle, unclassified, energy and steps finish with normalizeRisk; the other values
        // use normalize.
        tilted.normalizeRisk();
        idle.normalizeRisk();
        unclassified.normalizeRisk();
        active.normalize();
        energy.normalizeRisk();
        steps.normalizeRisk();
        distance.normalize();
        time.normalize();
        summary.normalize();

        return new FallRiskReport(speedSum / weightSum, walking, running, cycling, sitting, laying, standing,
                notUsing, phone, tilted, idle, unclassified, active, weight,
                energy, steps, distance, time, summary);

    }

    /**
     * Rates how complete a report is. hasRunning needs both running and walking states,
     * hasLongSession needs an idle state whose minimum exceeds 10 minutes, and hasDistance needs
     * both distance and time states. Example: a long session with running but no distance gives
     * 0.8, and no flag at all gives 0.1. Long session alone and running alone both give 0.5.
     */
    public static float weightOf(MotionMetrics report) {
        boolean hasRunning = report.getRunningState() != null && report.getWalkingState() != null;
        boolean hasLongSession = report.getIdleState() != null && isLongSession((long) report.getIdleState().getMin());
        boolean hasDistance = report.getDistanceState() != null && report.getTimeState() != null;

        if (hasLongSession && hasRunning && hasDistance) {
            return 1.0f;
        } else if (hasLongSession && hasRunning) {
            return 0.8f;
        } else if (hasRunning && hasDistance) {
            return 0.65f;
        } else if (hasLongSession) {
            return 0.5f;
        } else if (hasRunning) {
            return 0.5f;
        } else {
            return 0.1f;
        }
    }

    /**
     * Adds a FallRiskAlgorithm listener
     */
    public void addListener(RiskObserver listener) {
        // contains compares with equals, so an observer already present is not added again and is
        // notified once per change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }


    /**
     * Removes a FallRiskAlgorithm listener
     */
    public void removeListener(RiskObserver listener) {
        if (listeners.contains(listener)) listeners.remove(listener);
    }


    /**
     * Notify Listeners of a change
     *
     * @param oldRisk old risk level
     * @param newRisk new risk level
     */
    private void notifyBucketChange(int oldRisk, int newRisk) {
        // Observers are called in the order they were added.
        for (RiskObserver listener : listeners) {
            listener.update(oldRisk, newRisk);
        }
    }

    /**
     * Stores the new risk value and notifies listeners when the risk level changed
     * while the gait, transition and activity categories are complete.
     */
    protected void updateRisk(float oldRisk, float newRisk) {
        // Example: old 0.3 and new 0.5 map to levels 0 and 1, so observers receive (0, 1) when the
        // check below passes.
        int oldRiskLevel = RiskLevels.toRiskLevel(oldRisk);
        int newRiskLevel = RiskLevels.toRiskLevel(newRisk);
        // Only the gait, transition and activity categories gate the notice; personal and
        // questionnaire completeness is not checked. These fields must already be set, which
        // getRiskForDate ensures through getTodayRecord.
        boolean allCategoriesComplete = gaitData.isComplete() && transitionData.isComplete() && activityData.isComplete();
        if (oldRiskLevel != newRiskLevel && allCategoriesComplete) {
            notifyBucketChange(oldRiskLevel, newRiskLevel);
        }
        // The new risk is stored even when no observer is notified.
        dayRecord.setRiskValue(newRisk);
    }

    public abstract float getRiskValue();

    /**
     * Sets the day's risk value to the average risk of the stored records, including the given day's.
     *
     * @param date date of interest
     * @return the updated fall risk value of the day
     * @throws MoverNotCreatedException if Mover hasn't been initialized
     */
    public float getRiskForDate(Calendar date) throws MoverNotCreatedException {
        // getDailyRecords and getTodayRecord work on this date.
        this.date = date;
        // getRecordsWithToday rebuilds today's record and recomputes every category before the
        // average is taken, so updateRisk below sees fresh categories.
        DailyStatistics days = DailyStatistics.forList(getRecordsWithToday());
        float averageRisk = days.getAverageRisk();
        // The record's stored risk is the old value compared against the new average.
        updateRisk(dayRecord.getRiskValue(), averageRisk);
        return dayRecord.getRiskValue();
    }

    /**
     * Gets the stored fall risk records without the current day's. They are reloaded when the day
     * changed or fewer than two records are cached.
     *
     * @return list of fall risk records
     * @throws MoverNotCreatedException in case Mover hasn't been initialized
     */
    private List<FallRiskRecord> getDailyRecords() throws MoverNotCreatedException {
        // Reloads from storage when the cache was listed for another day-of-month, or when the cache
        // is missing or holds at most one record.
        if (date.get(Calendar.DATE) != recordsDay || dailyRecords == null || dailyRecords.size() <= 1) {
            recordsDay = date.get(Calendar.DATE);
            dailyRecords = Mover.getInstance().getStorage().listRecords(RiskLevels.getMaxScore(), date.get(Calendar.DATE), date.get(Calendar.MONTH), date.get(Calendar.YEAR));
        }
        // Drops records whose day of month equals the date's; only the day is compared, not the
        // month or year.
        List<FallRiskRecord> list = new ArrayList<>();
        if (dailyRecords != null) {
            for (FallRiskRecord record : dailyRecords) {
                if (record.getDay() != date.get(Calendar.DATE)) {
                    list.add(record);
                }
            }
        }
        // The filtered list replaces the cache, so the next call starts from it.
        dailyRecords = list;
        return dailyRecords;
    }

    public abstract void reset();

    public FallRiskRecord getTodayRecord() throws MoverNotCreatedException {
        DataStore storage = Mover.getInstance().getStorage();

        // Reuses the cached record while its day of month matches date; otherwise it looks up the
        // stored record and, failing that, a stub for the date.
        if (dayRecord == null || dayRecord.getDay() != date.get(Calendar.DATE))
            dayRecord = storage.findFallRisk(date.get(Calendar.DATE), date.get(Calendar.MONTH),
                date.get(Calendar.YEAR));

        if (dayRecord == null)
            dayRecord = storage.lookupFallRiskStub(date.get(Calendar.DATE), date.get(Calendar.MONTH),
                    date.get(Calendar.YEAR));
        // Every call rebuilds the report, which runs computeRisk and its loadDay.
        dayRecord.updateFallRiskReport(buildFallRiskReport());
        return dayRecord;
    }

    private List<FallRiskRecord> getRecordsWithToday() throws MoverNotCreatedException {
        // The returned list is the dailyRecords field itself, so today's record is appended to the
        // cache too.
        List<FallRiskRecord> dailyRecords = getDailyRecords();
        dailyRecords.add(getTodayRecord());
        return dailyRecords;
    }

    /**
     * Fall count that calcActivity uses to split weight between the two stride deviations.
     */
    protected abstract int getFallCount();

    /**
     * Both stride-deviation getters return -1 when no value is available, which calcActivity
     * treats as missing.
     */
    protected abstract float getStrideDev();

    protected abstract float getAltStrideDev();

    public abstract void start() throws MoverNotCreatedException;

    public abstract void stop() throws MoverNotCreatedException;

    public abstract void restart() throws MoverNotCreatedException;


    /**
     * Called first in computeRisk; it must prepare everything the getters below return for the
     * given day.
     */
    protected abstract void loadDay(Calendar calendar) throws MoverNotCreatedException;

    protected abstract AdlStates getDayData();

    protected abstract int getToSitCount();

    protected abstract int getToStandCount();

    protected abstract float getAvgToSitTime();

    protected abstract float getAvgToStandTime();

    protected abstract int getStoredToSitCount();

    protected abstract int getStoredToStandCount();

    protected abstract float getStoredToSitTime();

    protected abstract float getStoredToStandTime();
}
