/*
 * Waits for a clear rise in angle, then hands over to LowPhaseState. The two-argument constructor
 * only stores its inputs. The three-argument one, used after a high-phase dwell, finds the first
 * maximum in the current history, marks it -100 in levels and records a low span from fromTime to
 * that apex's timestamp. Each update also trims the history to its newest 5000.
 */
package pt.fraunhofer.mover.algorithms.transition.state;

import pt.fraunhofer.fhpsensorfusion.util.PeakDetector;
import pt.fraunhofer.mover.algorithms.transition.TransitionDetector;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;

public class ToHighState extends TransitionState {

    private final static String TAG = "b";
    /**
     * -1 means no baseline yet; the first angle passed to update() becomes the fixed baseline.
     */
    double maxAngle = -1;

    public ToHighState(TransitionDetector detector, long time) {
        super(detector, time);
    }

    public ToHighState(TransitionDetector detector, long time, long fromTime) {
        super(detector, time);

        LoggerFactory.getInstance().debug(TAG, "created");

        int apexIndex = PeakDetector.findNextMaximum(detector.angleHistory, 0);
        // When no maximum is found, the oldest history entry is used.
        if (apexIndex == -1) {
            apexIndex = 0;
        }

        long apexTime = detector.timestamps.get(apexIndex);

        //Mark the apex in the level series
        if (Mover.isReady()) {
            detector.levels.set(detector.clearedCount + apexIndex, -100.0);
        }

        detector.recordLow(fromTime, apexTime);
    }

    @Override
    public void update(double angle, long time) {
        if (maxAngle == -1) {
            maxAngle = angle;
        }
        // With a baseline of 40, an angle of 61 switches and 60 does not; with a baseline of 20,
        // 51 switches because both tests pass.
        if (angle > 50 && angle > maxAngle + 20) {
            detector.setState(new LowPhaseState(detector, time));
        }

        // Runs even after a switch, at which point LowPhaseState has already cleared the history.
        detector.trimHistory();
    }
}
