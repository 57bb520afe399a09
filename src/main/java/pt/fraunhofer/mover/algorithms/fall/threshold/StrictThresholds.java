/*
 * Uses per-sensibility arrays for the falling and impact checks, and fixed numbers for the moving,
 * orientation and state checks. Impact acceptance draws on the statistics ImpactState gathers over
 * at least 2000 ms. Orientation acceptance combines the angle from the reference with roll, and
 * acceptsState gates the stable states on yaw.
 */
package pt.fraunhofer.mover.algorithms.fall.threshold;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.algorithms.features.OrientationTracker;
import pt.fraunhofer.mover.algorithms.fall.state.FallState;
import pt.fraunhofer.mover.algorithms.fall.state.FallingState;
import pt.fraunhofer.mover.algorithms.fall.state.ImpactState;
import pt.fraunhofer.mover.algorithms.fall.state.MovingState;

/**
 * The StrictThresholds class is the strict threshold profile for fall detection.
 * Its impact check requires the magnitude energy, the mean angle and the peak
 * magnitude to all exceed their thresholds.
 *
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.NormalThresholds
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.SensitiveThresholds
 */
public class StrictThresholds extends FallThresholds {

    //falling
    private static final float[] minSumAvg = new float[]{15.5f, 16.0f, 16.0f};
    private static final float[] minRise = new float[]{13f, 14f, 13.5f};

    /**
     * Despite its name, used in acceptsFalling against the angle turned since the fall started.
     */
    private static final float[] minImpactAngle = new float[]{90f, 90f, 81f};

    //impact
    private static final float[] minMagnitudeAvg = new float[]{102f, 102f, 95f};
    private static final float[] minAngleAvg = new float[]{64f, 64f, 44f};
    private static final float[] minPeak = new float[]{24.5f, 22f, 20.5f};

    @Override
    public boolean acceptsState(FallState state) {
        // Yaw above 44 keeps StableState in place and lets DisableStableState move on to
        // StableState.
        return state.getSample().getYaw() > 44;
    }

    @Override
    public boolean acceptsOrientation(OrientationTracker current, CachedVector3 reference) {
        final double angle = Math.toDegrees(reference.angleTo(current.getOrientation()));

        if (angle < 41)
            return false;

        if (current.getRoll() < 20)
            return false;

        // A roll of 30 with an angle of 60 sums to 90, below 94, and is rejected; a roll of 40
        // with the same angle sums to 100 and is accepted.
        return !(current.getRoll() + angle < 94);
    }

    @Override
    public boolean acceptsMoving(MovingState state) {
        final double ratio = state.getSample().getGyroNorm() / state.getSample().getMagnitude();


        // Same logic as the sensitive profile, except that the lower ceiling is 5.25.
        if (ratio > 0.25)
            return state.getSample().getMagnitude() <= 6.5;
        else
            return state.getSample().getMagnitude() <= 5.25;
    }

    @Override
    public boolean acceptsFalling(FallingState state) {

        if (state.getSample().getMagnitude() < pick(minSumAvg))
            return false;

        // The fall must climb from its lowest magnitude; a minimum of 4 needs a current magnitude
        // of at least 17 for sensibility 0.
        if (state.getSample().getMagnitude() - state.minMagnitude < pick(minRise))
            return false;

        if (state.getAngleDegrees() < pick(minImpactAngle))
            return false;

        return true;
    }

    @Override
    public boolean acceptsImpact(ImpactState impactState) {

        // All three must exceed their thresholds, checked in this order with short-circuiting. The
        // energy and the mean come from the smoothed magnitudes and the angles gathered in
        // ImpactState, while maxMagnitude also carries the peak from FallingState.
        return impactState.magnitudeStats.getEnergy() > pick(minMagnitudeAvg)
                && impactState.angleStats.getMean() > pick(minAngleAvg)
                && impactState.maxMagnitude > pick(minPeak);
    }
}
