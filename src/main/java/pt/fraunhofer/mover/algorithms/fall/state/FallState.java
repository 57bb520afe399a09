package pt.fraunhofer.mover.algorithms.fall.state;

import java.util.List;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.algorithms.features.OrientationTracker;
import pt.fraunhofer.mover.algorithms.fall.detector.DefaultFallDetector;
import pt.fraunhofer.mover.algorithms.fall.state.detector.LongLayDetector;
import pt.fraunhofer.mover.algorithms.fall.threshold.FallThresholds;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * The FallState is the base class that defines the fall detector finite state machine.
 * Each specialized state must define a method of checking the internal state of the
 * Machine, and then use the Strategy pattern to implement the finite state machine.
 *
 * @see StableState
 * @see MovingState
 * @see FallingState
 * @see LongLayDetector
 */
public abstract class FallState {
    private final String logTag = FallState.class.getSimpleName();
    /**
     * This is the index given to the next detector this state adds. Each state object starts its
     * own count at 0.
     */
    int counter = 0;
    /**
     * Set once a confirmed detector has switched the machine to UnconsciousState. The subclass
     * then returns from its update without running its own checks on that sample.
     */
    boolean unconscious = false;
    protected DefaultFallDetector machine;

    /**
     * Constructor, receives the fall detector instance that it is attached to.
     *
     * @param machine fall detector object reference.
     */
    public FallState(DefaultFallDetector machine) {
        this.machine = machine;
    }

    /**
     * Checks the pending long lay detectors and switches to the unconscious state if one is confirmed.
     */
    public void update() throws MoverNotCreatedException {
        // Subclasses call this first and return when unconscious is set, so a confirmed detector
        // takes priority over every state's own checks. All pending detectors are cleared before
        // switching to UnconsciousState.
        if (checkDetectors()) {  //check if any of the accumulated probes can confirm
            machine.getFallEvents().clear();
            unconscious = true;
            machine.setStrategy(new UnconsciousState(machine));
            return;
        }
    }

    /**
     * Returns true if any long lay detector is confirmed; removes the ones that expired.
     */
    private boolean checkDetectors() throws MoverNotCreatedException {
        List<LongLayDetector> detectors = machine.getFallEvents();

        // n caches the size. A removal shifts the next detector into slot i, so i and n both drop
        // by one; this keeps any entry from being skipped and keeps the bound in range.
        for (int i = 0, n = detectors.size(); i < n; i++) {
            LongLayDetector detector = detectors.get(i);
            // isConfirmed also moves the detector's timers. Detectors after the first confirmed
            // one are not visited on that sample.
            if (detector.isConfirmed()) {
                return true;
            } else if (getTime() > detector.getStartTime() + 12000.0) {
                LoggerFactory.getInstance().warn(logTag, "\t[MAIN] Removing long lay detector " + detector.getIndex());
                detectors.remove(i); //remove
                i--;
                n--;
            }
        }
        return false;
    }

    protected void addDetector(CachedVector3 windowRef) {
        // Numbering restarts only when no detectors are pending, so indexes count within one run
        // of overlapping detectors.
        if (machine.getFallEvents().isEmpty()) { //If we're starting a new sequence of events, reset the counter
            counter = 0;
        }
        machine.getFallEvents().add(new LongLayDetector(counter, machine, windowRef));
        counter++;
    }

    public long getTime() {
        return machine.getLastSampleTime();
    }

    public OrientationTracker getSample() {
        return machine.getPipeline();
    }

    public FallThresholds getThresholds() {
        return machine.getConfig();
    }
}
