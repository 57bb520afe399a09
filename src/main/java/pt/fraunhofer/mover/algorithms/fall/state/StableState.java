package pt.fraunhofer.mover.algorithms.fall.state;

import pt.fraunhofer.mover.algorithms.fall.detector.DefaultFallDetector;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * The StableState represents the state in which the device is immobile.
 * When the Sum Average leaves the stable band, the FallDetector enters MovingState, since there are
 * signs of device movement. If the thresholds reject the stable state, it enters DisableStableState.
 * <p>
 * <p>The StableState extends FallState, which is an abstract class. Each class extending FallState
 * implements an update method which in turn outlines the conditions for the state to transition to another
 * state.</p>
 *
 * @see FallState
 */
public class StableState extends FallState {
    private final String logTag = StableState.class.getSimpleName();

    public StableState(DefaultFallDetector m) {
        super(m);

    }

    @Override
    public void update() throws MoverNotCreatedException {
        super.update();
        if (unconscious) return;

        getSample().pushOrientation();
        double sumAvg = getSample().getSmoothedMagnitude();

        // Both bounds are open, so exactly 8.25 or 11.75 counts as leaving the band. This matches
        // the <= and >= tests in MovingState.
        if (!(sumAvg > 8.25 && sumAvg < 11.75)) {
            LoggerFactory.getInstance().debug(logTag, "[STABLE] STATE CHANGE TO [MOVING] \t sumAvg: " + getSample().getSmoothedMagnitude());
            machine.setStrategy(new MovingState(machine));

        } else {
            // The profile decides whether to stay. Normal always stays, Sensitive needs pitch
            // below 55, and Strict needs yaw above 44.
            if (getThresholds().acceptsState(this))
                return;

            LoggerFactory.getInstance().debug(logTag, "[Stable] STATE CHANGE TO [DisableStable]");
            machine.setStrategy(new DisableStableState(machine));
        }
    }
}
