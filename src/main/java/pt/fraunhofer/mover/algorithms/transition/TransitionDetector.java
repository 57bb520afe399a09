/*
 * Plugs into the vector provider as a sample consumer and drives a chain of TransitionState
 * objects. accept() skips a warm-up period, rate-limits samples, turns each one into a Y-axis
 * angle in degrees averaged over 25 values, and hands the angle and timestamp to the current
 * state. The states call back into recordHigh/recordLow, setState, trimHistory and clearHistory.
 * angleHistory and timestamps grow together and must stay index-aligned. clearedCount counts every
 * entry removed from them, so clearedCount plus a history index addresses the same sample in
 * levels.
 */
package pt.fraunhofer.mover.algorithms.transition;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.algorithms.transition.state.ToHighState;
import pt.fraunhofer.mover.algorithms.transition.state.ToLowState;
import pt.fraunhofer.mover.algorithms.transition.state.TransitionState;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.sensors.vector.consumer.SampleConsumer;
import pt.fraunhofer.mover.sensors.throttle.RateLimiter;
import pt.fraunhofer.mover.sensors.throttle.Throttle;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.filters.MovingAverage;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

//Detects high/low phone transitions from the smoothed angle of the sensor vector
public class TransitionDetector implements TransitionAlgorithm, SampleConsumer {

    private final static String TAG = "b";
    public List<Double> angles = new ArrayList<>();
    public List<Double> levels = new ArrayList<>();
    public List<Double> angleHistory = new ArrayList<>();
    public List<Long> timestamps = new ArrayList<>();
    //Internal control data
    public int clearedCount = 0;
    /**
     * Samples that the limiter drops come back as null and are ignored in accept().
     */
    Throttle filter = new RateLimiter(30);
    MovingAverage smoother = new MovingAverage(25);
    TransitionState state;
    double lastAngle;
    long lastTimestamp;
    long startTime = -1;
    int highCount;
    int lowCount;
    long highDuration;
    long lowDuration;

    @Override
    public void start() throws MoverNotCreatedException {
        // Returns without subscribing unless the phone usage is POCKET and the sensor source is
        // not EXTERNAL_SENSOR.
        if (!(Mover.getInstance().getUsageDetector().getPhoneUsage() == MoverConstants.PhoneUsage.POCKET) || (Mover.getInstance()
                .getSettings().getSensorSource() == MoverConstants.SensorSource.EXTERNAL_SENSOR)) {
            return;
        }

        // Restarts the warm-up window from the next sample received.
        startTime = -1;

        LoggerFactory.getInstance().debug(TAG, "Transition detector start");
        // Removing before adding lets start() run again without a stop() in between.
        Mover.getInstance().getSensorManager().getVectorProvider().removeConsumer(this);
        Mover.getInstance().getSensorManager().getVectorProvider().addConsumer(this);
    }

    @Override
    public void stop() throws MoverNotCreatedException {
        LoggerFactory.getInstance().debug(TAG, "Transition detector stop");

        Mover.requireInstance().getSensorManager().getVectorProvider().removeConsumer(this);

        // With no state, the next sample that passes the warm-up and the limiter picks a fresh
        // starting state through enterState(). Counts and durations are left for reset().
        state = null;

        clearHistory();

        startTime = -1;
    }

    @Override
    public void accept(final VectorInfo sample) {

        // -1 marks that no sample has arrived since start or stop.
        if (startTime == -1) {
            startTime = sample.getTimestamp();
        }

        //Skip the warm-up period after the first sample
        if (sample.getTimestamp() - startTime < 10000) {
            return;
        }

        VectorInfo filteredSample = filter.filter(sample);

        if (filteredSample == null) {
            return;
        }

        // Stored before recordAngle so enterState and setState pass this sample's time to the
        // state.
        lastTimestamp = filteredSample.getTimestamp();

        recordAngle(filteredSample);

        if (state == null) {
            enterState();
        } else {
            state.update(lastAngle, lastTimestamp);
        }
    }

    private void enterState() {

        // Above 50 the detector starts in ToLowState; 50 or below, including exactly 50, it starts
        // in ToHighState. Both use the two-argument constructor, so nothing is counted on entry.
        if (lastAngle > 50) {
            setState(new ToLowState(this, lastTimestamp));
        } else {
            setState(new ToHighState(this, lastTimestamp));
        }
    }

    public void recordAngle(VectorInfo vector) {

        double angle = TimeUtils.angleToY(new CachedVector3(vector.getVector().getXAxis(), vector.getVector().getYAxis(),
                vector.getVector().getZAxis()));

        // angleToY returns radians; the average is kept in degrees, which the 50-degree thresholds
        // in the states rely on.
        double degreesAngle = Math.toDegrees(angle);

        smoother.add((float) degreesAngle);

        lastAngle = smoother.getAverage();

        // Both lists are appended together, so an index found in angleHistory also gives that
        // sample's time in timestamps.
        angleHistory.add(lastAngle);
        timestamps.add(vector.getTimestamp());

        if (Mover.isReady()) {
            angles.add(lastAngle);
            // Every sample gets level 100.0; states later overwrite apex entries with other levels
            // at clearedCount plus the apex index.
            levels.add(100.0);
        }
    }

    public void setState(TransitionState state) {
        this.state = state;
        // The new state sees the current angle at once, so a ToHighState or ToLowState fixes its
        // baseline on the sample that created it.
        state.update(lastAngle, lastTimestamp);
    }

    public void recordLow(long startTime, long endTime) {
        lowCount++;
        // Counts one phase and adds its span to the running total used by the average.
        lowDuration += (float) (endTime - startTime);
    }

    public void recordHigh(long startTime, long endTime) {
        highCount++;
        highDuration += (float) (endTime - startTime);
    }

    @Override
    public int getHighCount() {
        return highCount;
    }

    @Override
    public int getLowCount() {
        return lowCount;
    }

    @Override
    public float getAverageHighDuration() {
        // -1 signals that no phase has been recorded yet.
        if (highCount == 0) {
            return -1;
        }

        // For example, a total of 9000 over 3 phases gives 3000.
        return (float) highDuration / highCount;
    }

    @Override
    public float getAverageLowDuration() {
        if (lowCount == 0) {
            return -1;
        }

        return (float) lowDuration / lowCount;
    }

    public void clearHistory() {
        // Adding the removed count first keeps clearedCount plus a new index pointing at the right
        // entry in levels.
        clearedCount += angleHistory.size();
        angleHistory.clear();
        timestamps.clear();
    }

    public void trimHistory() {
        if (timestamps.size() == 0) {
            return;
        }

        // Drops the oldest entries until the newest and oldest are at most 5000 apart. With 0,
        // 2000 and 6000, the 0 is removed because 6000 is more than 5000 past it; then 6000 minus
        // 2000 is 4000, so the loop stops.
        while (timestamps.get(timestamps.size() - 1) - timestamps.get(0) > 5000) {
            timestamps.remove(0);
            angleHistory.remove(0);
            clearedCount++;
        }
    }

    @Override
    public void reset() {
        highCount = 0;
        lowCount = 0;
        highDuration = 0;
        lowDuration = 0;
    }
}
