package pt.fraunhofer.mover.algorithms.fall.state;

import pt.fraunhofer.mover.algorithms.fall.detector.DefaultFallDetector;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * This state is reached when a long lay detector is confirmed, meaning the user fell and
 * is assumed to be unconscious. It resets the detector and returns to MovingState.
 * <p>
 * The UnconsciousState extends FallState, which is an abstract class. Each class extending FallState
 * implements an update method which in turn outlines the conditions for the state to transition to another
 * state.</p>
 *
 * @see FallState
 */
public class UnconsciousState extends FallState {
    private final String logTag = UnconsciousState.class.getSimpleName();

    public UnconsciousState(DefaultFallDetector machine) {
        super(machine);
    }

    @Override
    public void update() throws MoverNotCreatedException {
        // FallState cleared the detector list before switching here, so only detectors added since
        // then can confirm now.
        super.update();

        LoggerFactory.getInstance().debug(logTag, "STATE CHANGED TO [UNCONSCIOUS]");
        // This runs on the first update after the switch, so the state lasts one sample. It
        // resumes in MovingState, not StableState.
        machine.reset();
        machine.setStrategy(new MovingState(machine));
    }

}
