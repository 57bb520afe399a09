package pt.fraunhofer.mover.algorithms.fall.state;

import pt.fraunhofer.mover.algorithms.fall.detector.DefaultFallDetector;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * The DisableMovingState class represents the state of the fall detector when detection is disabled
 * and the device is moving. Once the smoothed magnitude has stayed inside the stable band for long
 * enough, the FallDetector switches to the DisableStable state.
 * <p>
 * <p>The DisableMovingState extends FallState, which is an abstract class. Each class extending FallState
 * implements an update method which in turn outlines the conditions for the state to transition to
 * another state.</p>
 *
 * @see FallState
 */
public class DisableMovingState extends FallState {

    private final String logTag = DisableMovingState.class.getSimpleName();
    private long lastStillTime;

    public DisableMovingState(DefaultFallDetector machine) {
        super(machine);
        // The still timer starts at the last sample time, so a new state must see more than 750 ms
        // inside the band before it switches.
        lastStillTime = machine.getLastSampleTime();
    }

    @Override
    public void update() throws MoverNotCreatedException {
        super.update();
        if (unconscious) return;

        // A start time of zero counts as unset and takes the current sample time, so the first
        // update never counts the whole clock as still time.
        if (lastStillTime == 0) lastStillTime = getTime();

        // smoothed magnitude outside the stable band around gravity
        if (getSample().getSmoothedMagnitude() <= 8.25 ||
                getSample().getSmoothedMagnitude() >= 11.75) {

            // Any smoothed sample at or beyond 8.25 or 11.75 restarts the timer, and the elapsed
            // check is skipped for that sample.
            lastStillTime = getTime();
            return;
        }

        // The comparison is strict. For example, with the timer at 1000, the switch happens at a
        // sample time of 1751 or later.
        if (getTime() - lastStillTime > 750) {

            LoggerFactory.getInstance().debug(logTag, "\t [DisableMoving] STATE CHANGE TO [DisableStable] \t elapsed time: " + (getTime() - lastStillTime));
            machine.setStrategy(new DisableStableState(machine)); //set state now to stable
        }
    }
}
