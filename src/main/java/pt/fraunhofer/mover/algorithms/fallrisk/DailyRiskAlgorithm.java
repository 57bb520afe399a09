/*
 * Implements the daily fall-risk algorithm with live trackers for posture transitions and stride
 * timing, plus features saved in the day's stored fall-risk report. loadDay reads the day's ADL
 * record and the stored report's features, falling back to 0 and -1 when none exist. The getters
 * hand each live tracker value and its stored counterpart to the base class. start begins
 * tracking, loads today's record and computes the day's risk, and stop halts both trackers.
 */
package pt.fraunhofer.mover.algorithms.fallrisk;

import java.util.Calendar;

import pt.fraunhofer.mover.algorithms.transition.TransitionAlgorithm;
import pt.fraunhofer.mover.algorithms.transition.TransitionDetector;
import pt.fraunhofer.mover.tasks.DailyRecorder;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.MotionMetrics;
import pt.fraunhofer.mover.data.model.records.FallRiskRecord;
import pt.fraunhofer.mover.storage.DataStore;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class DailyRiskAlgorithm extends AbstractRiskAlgorithm {
    public static final String TAG = "b";
    private TransitionAlgorithm transitionTracker;
    private StrideVariabilityTracker strideTracker;

    private float storedToStandTime;
    private float storedToSitTime;
    private int storedToSitCount;
    private int storedToStandCount;
    private int fallCount;
    private AdlStates adlData;
    private float strideDev;

    public DailyRiskAlgorithm() {
        strideTracker = new StrideVariabilityTracker();
        transitionTracker = new TransitionDetector();
        date = Calendar.getInstance();
        // -1 marks the stored stride deviation as absent until loadDay finds one.
        strideDev = -1;
    }


    @Override
    protected void loadDay(Calendar calendar) throws MoverNotCreatedException {
        // Every stored feature is reset first, so a day without a stored report does not keep the
        // previous day's values.
        fallCount = 0;
        storedToSitCount = 0;
        storedToStandCount = 0;
        strideDev = -1;
        storedToSitTime = 0;
        storedToStandTime = 0;
        DailyRecorder record = new DailyRecorder(calendar, true);
        adlData = record.getRecord().getAdls();
        DataStore dataStore = Mover.getInstance().getStorage();
        FallRiskRecord risk = dataStore.findFallRisk(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR));
        if (risk != null) {
            MotionMetrics motionMetrics = risk.getFallRiskReport();
            // Stored report states serve as feature holders. Energy gives to-sit counts, steps gives
            // to-stand counts, distance and time give the two transition times, running gives the stride
            // deviation and unknown gives the fall count. Any absent state keeps its default.
            if (motionMetrics.getEnergyState() != null) {
                storedToSitCount = (int) motionMetrics.getEnergyState().getMin();
            }
            if (motionMetrics.getStepsState() != null) {
                storedToStandCount = (int) motionMetrics.getStepsState().getMin();
            }
            if (motionMetrics.getDistanceState() != null) {
                storedToSitTime = motionMetrics.getDistanceState().getMin();
            }
            if (motionMetrics.getTimeState() != null) {
                storedToStandTime = motionMetrics.getTimeState().getMin();
            }
            if (motionMetrics.getRunningState() != null) {
                strideDev = motionMetrics.getRunningState().getMin();
            }
            if (motionMetrics.getUnknownState() != null) {
                fallCount = (int) motionMetrics.getUnknownState().getMin();
            }
        }
    }

    @Override
    public void start() throws MoverNotCreatedException {
        transitionTracker.start();
        strideTracker.start();
        // date must be set before getTodayRecord, which looks the record up by it.
        date = Calendar.getInstance();
        // getTodayRecord runs computeRisk for today; getRiskForDate then averages the other days'
        // records with this one.
        dayRecord = getTodayRecord();
        getRiskForDate(date);
    }

    @Override
    public void stop() throws MoverNotCreatedException {
        transitionTracker.stop();
        strideTracker.stop();
    }

    @Override
    public float getRiskValue() {
        // Relies on dayRecord, which start or getTodayRecord sets.
        return dayRecord.getRiskValue();
    }

    @Override
    public void restart() throws MoverNotCreatedException {
        // Stopping first unregisters the stride tracker, so start registers it again only once.
        stop();
        start();
    }

    @Override
    public void reset() {
        // Clears tracker state and moves date to now; stored features and dayRecord stay until the
        // next loadDay or getTodayRecord.
        transitionTracker.reset();
        strideTracker.reset();
        date = Calendar.getInstance();
    }

    @Override
    protected float getAvgToSitTime() {
        // The tracker's high-state durations feed to-sit time and its low-state durations feed
        // to-stand time; the counts below follow the same pairing.
        return transitionTracker.getAverageHighDuration();
    }

    @Override
    protected float getAvgToStandTime() {
        return transitionTracker.getAverageLowDuration();
    }

    @Override
    protected float getStoredToSitTime() {
        return storedToSitTime;
    }

    @Override
    protected float getStoredToStandTime() {
        return storedToStandTime;
    }

    @Override
    protected int getFallCount() {
        return fallCount;
    }

    @Override
    protected AdlStates getDayData() {
        return adlData;
    }

    @Override
    protected float getStrideDev() {
        // Live deviation from the stride tracker, -1 when it has no data; getAltStrideDev returns
        // the stored one.
        return strideTracker.getVariability();
    }

    @Override
    protected float getAltStrideDev() {
        return strideDev;
    }

    @Override
    protected int getToSitCount() {
        return transitionTracker.getHighCount();
    }

    @Override
    protected int getToStandCount() {
        return transitionTracker.getLowCount();
    }

    @Override
    protected int getStoredToSitCount() {
        return storedToSitCount;
    }

    @Override
    protected int getStoredToStandCount() {
        return storedToStandCount;
    }
}
