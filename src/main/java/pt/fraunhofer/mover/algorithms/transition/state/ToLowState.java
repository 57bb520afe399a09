/*
 * Mirror of ToHighState for falling angles. The three-argument constructor, used after a low-phase
 * dwell, finds the first minimum in the history, marks it -50 in levels and records a high span
 * from fromTime to the apex time. update() fixes a baseline from the first angle it sees and moves
 * to HighPhaseState on a clear drop. Each update also trims the history to its newest 5000.
 */
package pt.fraunhofer.mover.algorithms.transition.state;

import pt.fraunhofer.fhpsensorfusion.util.PeakDetector;
import pt.fraunhofer.mover.algorithms.transition.TransitionDetector;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;

public class ToLowState extends TransitionState {

    private final static String TAG = "a";
    /**
     * -1 means no baseline yet; the first angle passed to update() becomes the fixed baseline.
     */
    double minAngle = -1;

    public ToLowState(TransitionDetector detector, long time) {
        super(detector, time);
    }

    public ToLowState(TransitionDetector detector, long time, long fromTime) {
        super(detector, time);

        LoggerFactory.getInstance().debug(TAG, "created");

        int apexIndex = PeakDetector.findNextMinimum(detector.angleHistory, 0);
        // When no minimum is found, the oldest history entry is used.
        if (apexIndex == -1) {
            apexIndex = 0;
        }

        long apexTime = detector.timestamps.get(apexIndex);

        //Mark the apex in the level series
        if (Mover.isReady()) {
            detector.levels.set(detector.clearedCount + apexIndex, -50.0);
        }

        detector.recordHigh(fromTime, apexTime);
    }

    @Override
    public void update(double angle, long time) {
        if (minAngle == -1) {
            minAngle = angle;
        }
        // With a baseline of 70, an angle of 49 switches because it is below both 50 and 50; with
        // a baseline of 60, 45 stays, since it is not below 40.
        if (angle < 50 && angle < minAngle - 20) {
            detector.setState(new HighPhaseState(detector, time));
        }

        detector.trimHistory();
    }
}
