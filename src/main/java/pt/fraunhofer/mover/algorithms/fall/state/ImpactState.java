package pt.fraunhofer.mover.algorithms.fall.state;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.fhpsensorfusion.util.statsfeatures.SignalFeatureContainer;
import pt.fraunhofer.mover.algorithms.fall.detector.DefaultFallDetector;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * The ImpactState class represents the state after the FallingState, reached when the thresholds
 * accept the fall.
 * <p>
 * <p>The ImpactState collects magnitude and angle statistics for a while and is then left to go back
 * into MovingState. If the thresholds accept the impact, it first adds a long lay detector, which holds
 * the reference orientation and is later confirmed or removed.</p>
 * <p>
 * <p>The ImpactState extends FallState, which is an abstract class. Each class extending FallState
 * implements an update method which in turn outlines the conditions for the state to transition to another
 * state.</p>
 *
 * @see FallState
 * @see pt.fraunhofer.mover.algorithms.fall.state.detector.LongLayDetector
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.FallThresholds
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.NormalThresholds
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.SensitiveThresholds
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.StrictThresholds
 */
public class ImpactState extends FallState {
    private final String logTag = ImpactState.class.getSimpleName();

    boolean impactDetected = false;
    boolean impactAccepted = true;
    boolean lockedOut = false;

    /**
     * The constructor overwrites both values. Double.MIN_VALUE is the smallest positive double,
     * not the most negative one.
     */
    public double maxMagnitude = Double.MIN_VALUE, minMagnitude = Double.MAX_VALUE;

    public SignalFeatureContainer magnitudeStats = new SignalFeatureContainer();
    public SignalFeatureContainer angleStats = new SignalFeatureContainer();

    double baseline;
    long startTime;

    CachedVector3 orientation;

    public ImpactState(DefaultFallDetector machine, double minMagnitude, double maxMagnitude, double baseline, CachedVector3 refOrientation) {
        super(machine);
        this.baseline = baseline;
        // The 2000 collection window counts from the sample time at entry.
        startTime = getTime();
        this.maxMagnitude = maxMagnitude;
        this.minMagnitude = minMagnitude;
        this.orientation = refOrientation;
    }

    @Override
    public void update() throws MoverNotCreatedException {
        super.update();
        if (unconscious) return;

        // FallingState tracked the raw magnitude; here the smoothed magnitude is used.
        // maxMagnitude therefore holds the larger of the raw peak while falling and the smoothed
        // peak here.
        magnitudeStats.add(getSample().getSmoothedMagnitude());
        // The angle is measured against the orientation captured when FallingState was created.
        angleStats.add(Math.toDegrees(orientation.angleTo(getSample().getOrientation())));

        if (getSample().getSmoothedMagnitude() > maxMagnitude)
            maxMagnitude = getSample().getSmoothedMagnitude();

        // Nothing is judged before 2000 have passed, so the stats cover every sample in that
        // window.
        if (getTime() - startTime < 2000.0)
            return;

        // The decision is made once. Either way the machine returns to MovingState; acceptance
        // only adds a detector.
        if (getThresholds().acceptsImpact(this)) {
            // The detector keeps the same reference, so the lying pose is judged against the
            // orientation from before the fall.
            addDetector(orientation);
            // The size is read after the add, so the first detector logs as 1.
            LoggerFactory.getInstance().debug(logTag, "\t\t\t[IMPACT] Long lay detector" + machine.getFallEvents().size() + " launched! at t: " + getTime());
        } else {
            LoggerFactory.getInstance().debug(logTag, "\t\t\t[IMPACT] Impact not valid minMag, maxMag: " + minMagnitude + ", " + maxMagnitude);
        }

        machine.setStrategy(new MovingState(machine)); //next state

    }
}
