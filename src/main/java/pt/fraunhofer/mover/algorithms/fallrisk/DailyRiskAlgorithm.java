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
    private TransitionAlgorithm cadenceTracker;
    private StrideVariabilityTracker strideTracker;

    private float fallRiskValue;
    private float speedFeature;
    private int walkBouts;
    private int stepBouts;
    private int fallCount;
    private AdlStates adlData;
    private float strideDev;

    /**
     * -1 marks the stored stride deviation as absent until a day is loaded.
     */
    public DailyRiskAlgorithm() {
        strideTracker = new StrideVariabilityTracker();
        cadenceTracker = new TransitionDetector();
        date = Calendar.getInstance();
        strideDev = -1;
    }


    @Override
    protected void loadDay(Calendar calendar) throws MoverNotCreatedException {
        // Defaults are restored first, so a day without a stored record does not inherit the
        // previous day's values.
        fallCount = 0;
        walkBouts = 0;
        stepBouts = 0;
        strideDev = -1;
        speedFeature = 0;
        fallRiskValue = 0;
        DailyRecorder record = new DailyRecorder(calendar, true);
        adlData = record.getRecord().getAdls();
        DataStore dataStore = Mover.getInstance().getStorage();
        FallRiskRecord risk = dataStore.findFallRisk(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR));
        if (risk != null) {
            MotionMetrics motionMetrics = risk.getFallRiskReport();
            // Stored report states serve as feature holders. Energy gives walk bouts, steps gives
            // step bouts, distance and time give the two bout durations, running gives the stride
            // deviation and unknown gives the fall count. Any absent state keeps its default.
            if (motionMetrics.getEnergyState() != null) {
                walkBouts = (int) motionMetrics.getEnergyState().getMin();
            }
            if (motionMetrics.getStepsState() != null) {
                stepBouts = (int) motionMetrics.getStepsState().getMin();
            }
            if (motionMetrics.getDistanceState() != null) {
                speedFeature = motionMetrics.getDistanceState().getMin();
            }
            if (motionMetrics.getTimeState() != null) {
                fallRiskValue = motionMetrics.getTimeState().getMin();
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
        // The trackers start before the risk computation, which reads their counts and
        // variability.
        cadenceTracker.start();
        strideTracker.start();
        date = Calendar.getInstance();
        dayRecord = getTodayRecord();
        getRiskForDate(date);
    }

    @Override
    public void stop() throws MoverNotCreatedException {
        cadenceTracker.stop();
        strideTracker.stop();
    }

    @Override
    public float getRiskValue() {
        // Requires start to have run. Until then dayRecord may be null.
        return dayRecord.getRiskValue();
    }

    @Override
    public void restart() throws MoverNotCreatedException {
        // Stopping first flushes the pending walk and unregisters the tracker before it registers
        // again.
        stop();
        start();
    }

    @Override
    public void reset() {
        cadenceTracker.reset();
        strideTracker.reset();
        date = Calendar.getInstance();
    }

    @Override
    protected float getAvgToSitTime() {
        // The base class uses this as the average duration of to-sit transitions.
        return cadenceTracker.getAverageHighDuration();
    }

    @Override
    protected float getAvgToStandTime() {
        // The base class uses this as the average duration of to-stand transitions.
        return cadenceTracker.getAverageLowDuration();
    }

    @Override
    protected float getStoredToSitTime() {
        return speedFeature;
    }

    @Override
    protected float getStoredToStandTime() {
        return fallRiskValue;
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
        return strideTracker.getVariability();
    }

    @Override
    protected float getAltStrideDev() {
        return strideDev;
    }

    @Override
    protected int getToSitCount() {
        return cadenceTracker.getHighCount();
    }

    @Override
    protected int getToStandCount() {
        return cadenceTracker.getLowCount();
    }

    @Override
    protected int getStoredToSitCount() {
        return walkBouts;
    }

    @Override
    protected int getStoredToStandCount() {
        return stepBouts;
    }
}
