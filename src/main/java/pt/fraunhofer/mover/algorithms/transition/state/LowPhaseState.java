/*
 * Mirrors HighPhaseState for the upper side. It is entered from ToHighState once the angle rises
 * above 50 and more than 20 past that state's baseline. The constructor searches back for a
 * maximum, keeps its time in since, marks it 0.0 in levels and clears the history. Falling below
 * 50 returns to ToHighState without counting. Staying for 5000 moves to ToLowState, which records
 * a high span from since.
 */
package pt.fraunhofer.mover.algorithms.transition.state;

import pt.fraunhofer.fhpsensorfusion.util.PeakDetector;
import pt.fraunhofer.mover.algorithms.transition.TransitionDetector;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;

public class LowPhaseState extends TransitionState {

    private final static String TAG = "c";
    long since;

    public LowPhaseState(TransitionDetector detector, long time) {

        super(detector, time);

        LoggerFactory.getInstance().debug(TAG, "created");

        int apexIndex = PeakDetector.findPrevMaximum(detector.angleHistory, detector.angleHistory.size() - 1);
        // When no maximum is found, the oldest history entry is used.
        if (apexIndex == -1) {
            apexIndex = 0;
        }

        since = detector.timestamps.get(apexIndex);
        if (Mover.isReady()) {
            detector.levels.set(detector.clearedCount + apexIndex, 0.0);
        }

        // Clearing here makes the next state's apex search start after this apex.
        detector.clearHistory();
    }

    @Override
    public void update(double angle, long time) {
        if (angle < 50) {
            detector.setState(new ToHighState(detector, time));
            return;
        }
        // Measured from this state's creation time, not from the apex time in since.
        if (time - this.time < 5000) {
            return;
        }

        detector.setState(new ToLowState(detector, time, since));
    }
}
