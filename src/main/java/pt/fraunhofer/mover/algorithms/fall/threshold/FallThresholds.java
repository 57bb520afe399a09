package pt.fraunhofer.mover.algorithms.fall.threshold;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.algorithms.features.OrientationTracker;
import pt.fraunhofer.mover.algorithms.fall.state.FallState;
import pt.fraunhofer.mover.algorithms.fall.state.FallingState;
import pt.fraunhofer.mover.algorithms.fall.state.ImpactState;
import pt.fraunhofer.mover.algorithms.fall.state.MovingState;
import pt.fraunhofer.mover.system.MoverConstants;

/**
 * The FallThresholds class specifies the thresholds to be used on the state
 * conditions for the FallState. This is an abstract class, and as such is
 * extended by the concrete threshold profiles.
 * <p>
 * <p>Each threshold is kept as an array with one value per sensibility; the
 * selected sensibility picks the value that is used.</p>
 *
 * @see FallState
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.NormalThresholds
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.SensitiveThresholds
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.StrictThresholds
 */
public abstract class FallThresholds {

    /**
     * This indexes every per-sensibility array and stays 0 until setSensibility is called.
     */
    private int sensibility = 0;

    protected float pick(float[] values) {
        // Every array needs one entry per sensibility constant, or this throws
        // ArrayIndexOutOfBoundsException. All shown arrays hold three.
        return values[sensibility];
    }

    public void setSensibility(MoverConstants.FallDetectorSensibility sensibility) {
        // The index follows the enum's declaration order. Reordering the constants changes which
        // threshold each level uses.
        this.sensibility = sensibility.ordinal();
    }

    public abstract boolean acceptsMoving(MovingState movingState);

    public abstract boolean acceptsFalling(FallingState fallingState);

    public abstract boolean acceptsImpact(ImpactState impactState);

    public abstract boolean acceptsOrientation(OrientationTracker current, CachedVector3 reference);

    public abstract boolean acceptsState(FallState state);
}
