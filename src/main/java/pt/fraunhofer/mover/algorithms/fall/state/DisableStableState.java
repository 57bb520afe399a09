package pt.fraunhofer.mover.algorithms.fall.state;

import pt.fraunhofer.mover.algorithms.fall.detector.DefaultFallDetector;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * The DisableStableState class represents the state of the fall detector when the device is disabled
 * from detecting falls and stable. If the magnitude departs from gravity, the FallDetector switches
 * to the DisableMoving state; if the thresholds accept the state, it switches to the Stable state.
 * <p>
 * <p>The DisableStableState extends FallState, which is an abstract class. Each class extending FallState
 * implements an update method which in turn outlines the conditions for the state to transition to
 * another state.</p>
 *
 * @see FallState
 */
public class DisableStableState extends FallState {

    private final String logTag = DisableStableState.class.getSimpleName();

    public DisableStableState(DefaultFallDetector f) {
        super(f);
    }

    @Override
    public void update() throws MoverNotCreatedException {
        super.update();
        if (unconscious) return;

        // This uses the raw magnitude rather than the smoothed one. Anything below 7.8 or above
        // 11.8 returns to DisableMoving before the profile is asked.
        if (Math.abs(9.8 - getSample().getMagnitude()) > 2.) {
            LoggerFactory.getInstance().debug(logTag, "[DisableStable] STATE CHANGE TO [DisableMoving]");
            machine.setStrategy(new DisableMovingState(machine));
            return;
        }

        // This is reached only with the magnitude in band. NormalThresholds always accepts, so
        // under it this state leaves after its first in-band sample.
        if (getThresholds().acceptsState(this)) {
            LoggerFactory.getInstance().debug(logTag, "[DisableStable] STATE CHANGE TO [Stable]");
            machine.setStrategy(new StableState(machine));
        }
    }
}
