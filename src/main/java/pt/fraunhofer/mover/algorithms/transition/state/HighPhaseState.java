/*
 * Entered from ToLowState once the angle falls below 50 and more than 20 below that state's
 * baseline. The constructor searches back from the newest history entry for a minimum, records its
 * timestamp as the phase start, marks it -10 in levels and clears the history. If the angle then
 * rises above 50, control returns to ToLowState without counting anything. Otherwise, once 5000
 * have passed since entry, control moves to ToHighState carrying the start time, and that state
 * records the span.
 */
package pt.fraunhofer.mover.algorithms.transition.state;

import pt.fraunhofer.fhpsensorfusion.util.PeakDetector;
import pt.fraunhofer.mover.algorithms.transition.TransitionDetector;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;

public class HighPhaseState extends TransitionState {

    public final static String TAG = "d";
    long startTime;

    public HighPhaseState(TransitionDetector detector, long time) {
        super(detector, time);

        LoggerFactory.getInstance().debug(TAG, "created");

        int apexIndex = PeakDetector.findPrevMinimum(detector.angleHistory, detector.angleHistory.size() - 1);
        // When no minimum is found, the oldest history entry is used.
        if (apexIndex == -1) {
            apexIndex = 0;
        }

        startTime = detector.timestamps.get(apexIndex);
        if (Mover.isReady()) {
            detector.levels.set(detector.clearedCount + apexIndex, -10.0);
        }

        // Clearing here means the next state's apex search only sees samples after this point.
        detector.clearHistory();
    }

    @Override
    public void update(double angle, long time) {
        if (angle > 50) {
            detector.setState(new ToLowState(detector, time));
            return;
        }
        // this.time is the time the state was created, so the dwell is measured from entry.
        if (time - this.time < 5000) {
            return;
        }

        detector.setState(new ToHighState(detector, time, startTime));
    }
}
