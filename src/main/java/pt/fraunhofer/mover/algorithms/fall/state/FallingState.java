package pt.fraunhofer.mover.algorithms.fall.state;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.algorithms.fall.detector.DefaultFallDetector;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * The FallingState class represents the first State after the detection of a fall, and before the impact.
 * While active it tracks the magnitude extremes, the smallest axis components and the angle between the
 * current orientation and the orientation at the start of the fall.
 * <p>
 * <p>If while in FallingState the thresholds accept the fall, the machine will switch into ImpactState.</p>
 * <p>
 * <p>If too much time passes without an impact, the state will go back into MovingState.</p>
 * <p>
 * <p>The FallingState extends FallState, which is an abstract class. Each class extending FallState
 * implements an update method which in turn outlines the conditions for the state to transition to another
 * state.</p>
 *
 * @see FallState
 * @see ImpactState
 */
public class FallingState extends FallState {

    /**
     * Max starts at 0 and min at Double.MAX_VALUE, so the first sample sets both extremes.
     */
    public double maxMagnitude = 0;
    public double minMagnitude = Double.MAX_VALUE;
    /**
     * The component minima start at 9. An axis whose absolute value never drops below 9 keeps 9 as
     * its minimum.
     */
    public double minComponentX = 9, minComponentY = 9, minComponentZ = 9;
    List<Double> magnitudes = new ArrayList<>();
    private final String logTag = FallingState.class.getSimpleName();
    long lastMovingTime;
    double angleDegrees;
    private double baseline;
    /**
     * Field initialisers run after super(machine), so machine is already set. The fall window is
     * timed from the sample that created this state.
     */
    private long startTime = getTime();
    CachedVector3 orientation;

    public FallingState(DefaultFallDetector machine, long lastMovingTime) throws MoverNotCreatedException {
        super(machine);

        this.lastMovingTime = lastMovingTime;

        // Baseline stays 0 unless baselines are enabled and a calibrator exists. The calibrator is
        // reset before its baseline is read.
        if (Mover.getInstance().getDefaults().isBaselineEnabled())
            if (Mover.getInstance().getSensorManager().calibrator != null) {
                Mover.getInstance().getSensorManager().calibrator.startCalibration();
                baseline = Mover.getInstance().getSensorManager().calibrator.getBaseline();
            }

        // This is the reference for angleDegrees. It is passed on to ImpactState and then to the
        // long lay detector.
        orientation = getSample().getWindowOrientation();
    }


    @Override
    public void update() throws MoverNotCreatedException {
        super.update();
        if (unconscious) return;
        double elapsed = getTime() - startTime;

        double sum = getSample().getMagnitude();
        // Absolute values make each minimum measure closeness to zero on that axis, whatever the
        // sign.
        double compX = Math.abs(getSample().getSample().getVector().getXAxis());
        double compY = Math.abs(getSample().getSample().getVector().getYAxis());
        double compZ = Math.abs(getSample().getSample().getVector().getZAxis());

        if (sum > maxMagnitude) {
            maxMagnitude = sum;
        }

        if (sum < minMagnitude) {
            minMagnitude = sum;

        }

        if (compX < minComponentX) {
            minComponentX = compX;
        }

        if (compY < minComponentY) {
            minComponentY = compY;
        }

        if (compZ < minComponentZ) {
            minComponentZ = compZ;
        }

        magnitudes.add(sum);

        angleDegrees = Math.toDegrees(orientation.angleTo(getSample().getOrientation()));

        // give the fall some time before looking for the impact
        if (elapsed < 80) {
            return;
        }

        // Extremes and angle keep updating during the first 80, so the profile judges the whole
        // window so far.
        if (getThresholds().acceptsFalling(this)) {

            // An accepted fall is held until 200 after lastMovingTime; for example, last motion at
            // 1000 allows the impact from 1200. A held sample returns without reaching the timeout
            // below.
            if (getTime() - lastMovingTime < 200) {
                return;
            }

            LoggerFactory.getInstance().debug(logTag, "\t\t[FALLING] STATE CHANGE TO IMPACT \t sumAvg: " + getSample().getSmoothedMagnitude());
            // The extremes and the same reference orientation carry over into ImpactState.
            machine.setStrategy(new ImpactState(machine, minMagnitude, maxMagnitude, baseline, orientation));

        } else if (elapsed > 2000) {
            // This is reached only when the profile rejects the sample and more than 2000 has
            // elapsed since entry.
            LoggerFactory.getInstance().debug(logTag, "\t\t[FALLING] STATE CHANGE TO MOVING \t highest sumAVG: " + maxMagnitude + ", too much time without an impact.");
            machine.setStrategy(new MovingState(machine));
        }
    }

    public double getAngleDegrees() {
        return angleDegrees;
    }
}
