/*
 * Mixes per-sensibility arrays, read through pick, with fixed constants. The moving and
 * orientation checks use only fixed numbers, so the selected sensibility has no effect on them.
 * Falling acceptance needs a magnitude floor, a small X component and a rise above the lowest
 * magnitude of the fall. acceptsState gates the stable states on pitch.
 */
package pt.fraunhofer.mover.algorithms.fall.threshold;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.algorithms.features.OrientationTracker;
import pt.fraunhofer.mover.algorithms.fall.state.FallState;
import pt.fraunhofer.mover.algorithms.fall.state.FallingState;
import pt.fraunhofer.mover.algorithms.fall.state.ImpactState;
import pt.fraunhofer.mover.algorithms.fall.state.MovingState;

/**
 * The SensitiveThresholds class is the sensitive threshold profile for fall detection.
 *
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.NormalThresholds
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.StrictThresholds
 */
public class SensitiveThresholds extends FallThresholds {

    //falling
    private static final float[] minSumAvg = {21.5f, 19.5f, 19.5f};
    /**
     * Compared with FallingState.minComponentX, the smallest absolute X component seen since
     * falling began.
     */
    private static final float[] maxAngle = {1.5f, 2.5f, 4.5f};
    /**
     * The rise is the current magnitude minus the lowest magnitude recorded during the fall.
     */
    private static final float[] minRise = {15.5f, 17.5f, 15.5f};

    //impact
    private static final float[] minImpactPeak = {17.5f, 17.5f, 19.5f};

    @Override
    public boolean acceptsMoving(MovingState state) {
        final double ratio = state.getSample().getGyroNorm() / state.getSample().getMagnitude();

        // This cutoff is fixed, and so are both magnitude ceilings below.
        if (ratio > 0.25)
            return state.getSample().getMagnitude() <= 6.5;
        else
            return state.getSample().getMagnitude() <= 5.2;
    }

    @Override
    public boolean acceptsFalling(FallingState state) {

        if (state.getSample().getMagnitude() < pick(minSumAvg))
            return false;

        if (state.minComponentX > pick(maxAngle))
            return false;

        // With sensibility 0, a magnitude of 25 over a minimum of 6 gives a rise of 19, which
        // clears 15.5.
        if (state.getSample().getMagnitude() - state.minMagnitude < pick(minRise))
            return false;

        return true;
    }

    @Override
    public boolean acceptsImpact(ImpactState impactState) {
        return (impactState.maxMagnitude > pick(minImpactPeak));
    }

    @Override
    public boolean acceptsOrientation(OrientationTracker current, CachedVector3 reference) {
        final double angle = Math.toDegrees(reference.angleTo(current.getOrientation()));

        if (angle < 45)
            return false;

        // Both limits must hold: a pitch of 40 with an angle of 50 sums to 90 and is rejected,
        // even though each value passes on its own.
        return current.getPitch() >= 35 && current.getPitch() + angle > 100;
    }

    @Override
    public boolean acceptsState(FallState state) {
        // At a pitch of 55 or more, StableState moves to DisableStableState, and
        // DisableStableState stays where it is.
        return state.getSample().getPitch() < 55;
    }
}
