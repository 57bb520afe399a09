package pt.fraunhofer.mover.algorithms.fall.state;

import pt.fraunhofer.mover.algorithms.fall.detector.DefaultFallDetector;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * The MovingState class represents the state of the fall detector when the device is moving and before
 * the device falls. If the thresholds accept the moving state, the MovingState switches into FallingState
 * upon detecting the beginning of the free fall of a human body.
 * <p>
 * <p>If the smoothed magnitude stays inside the stable band for long enough, the MovingState shifts to
 * DisableStableState.</p>
 * <p>
 * <p>The MovingState extends FallState, which is an abstract class. Each class extending FallState
 * implements an update method which in turn outlines the conditions for the state to transition to another
 * state.</p>
 *
 * @see FallState
 * @see FallingState
 */
public class MovingState extends FallState {

    /**
     * A value of -1 means no in-band sample yet. FallingState receives it unchanged if a fall
     * starts first.
     */
    long lastMotionTime = -1;
    private final String logTag = MovingState.class.getSimpleName();
    /**
     * The initialiser runs after super(machine), so getTime already reads the attached machine.
     */
    private long stillSince = getTime();

    public MovingState(DefaultFallDetector machine) {
        super(machine);
    }

    @Override
    public void update() throws MoverNotCreatedException {
        super.update();
        if (unconscious) return;

        getSample().pushOrientation();

        // A negative start counts as unset.
        if (stillSince < 0) stillSince = getTime();

        // The fall check runs before the band logic, so a qualifying sample always goes to
        // FallingState.
        if (getThresholds().acceptsMoving(this)) {
            LoggerFactory.getInstance().debug(logTag, "\t[MOVING] STATE CHANGE TO [FALLING] \t Mag Filt: " + getSample().getSmoothedMagnitude());
            machine.setStrategy(new FallingState(machine, lastMotionTime));

        } else if (getSample().getSmoothedMagnitude() <= 8.25 || getSample().getSmoothedMagnitude() >= 11.75) {
            // A smoothed magnitude at or beyond 8.25 or 11.75 restarts the in-band timer.
            stillSince = getTime();
        } else {
            // Only in-band samples set this. It is the time FallingState waits 200 after.
            lastMotionTime = getTime();

            // The switch needs more than 750 in band; for example, a timer at 500 switches from
            // 1251.
            if (getTime() - stillSince > 750) {
                LoggerFactory.getInstance().debug(logTag, "\t[MOVING] STATE CHANGE TO [DisableStable] \t elapsed time: " + (getTime() - stillSince) + "ms");
                machine.setStrategy(new DisableStableState(machine));
            }
        }
    }
}
