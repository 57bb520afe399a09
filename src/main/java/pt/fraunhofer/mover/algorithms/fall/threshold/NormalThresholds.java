/*
 * Holds one value per sensibility for each threshold, and every check reads its value through
 * pick, so the active sensibility picks one of three entries. Moving acceptance uses the ratio of
 * gyroscope norm to acceleration magnitude to choose between two magnitude ceilings. Falling
 * acceptance needs both a magnitude floor and enough rotation since the fall began. Impact
 * acceptance needs a magnitude peak, and orientation acceptance needs the pose to have turned far
 * enough from the reference.
 */
package pt.fraunhofer.mover.algorithms.fall.threshold;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.algorithms.features.OrientationTracker;
import pt.fraunhofer.mover.algorithms.fall.state.FallState;
import pt.fraunhofer.mover.algorithms.fall.state.FallingState;
import pt.fraunhofer.mover.algorithms.fall.state.ImpactState;
import pt.fraunhofer.mover.algorithms.fall.state.MovingState;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;

/**
 * The NormalThresholds class is the normal threshold profile for fall detection.
 * It accepts every state and checks the orientation angle, the moving ratio,
 * the falling magnitude and angle, and the impact peak.
 *
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.SensitiveThresholds
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.StrictThresholds
 */
public class NormalThresholds extends FallThresholds {

    //angle between long probes
    public static float[] minAngle = new float[]{56.075157f, 55.648415f, 24.623909f};

    //moving
    public static float[] ratioLimit = new float[]{0.3841427f, 0.9295298f, 0.16273853f};
    /**
     * Used by acceptsMoving when the ratio is above ratioLimit, with lowLimit used otherwise; all
     * three sensibilities share the same value.
     */
    public static float[] highLimit = new float[]{7.5f, 7.5f, 7.5f};

    public static float[] lowLimit = new float[]{3.6009715f, 4.5361223f, 4.3987637f};

    //falling
    public static float[] minSumAvg = new float[]{5.4334335f, 26.545654f, 12.029503f};

    //impact
    public static float[] minImpactAngle = new float[]{92.96545f, 37.644733f, 65.50977f};
    public static float[] minImpactPeak = new float[]{30.352057f, 11.179125f, 26.442776f};

    @Override
    public boolean acceptsOrientation(OrientationTracker current, CachedVector3 reference) {
        final double angle = Math.toDegrees(reference.angleTo(current.getOrientation()));

        // Written as a negation, so an angle exactly equal to the threshold is accepted.
        return !(angle < pick(minAngle));
    }

    @Override
    public boolean acceptsMoving(MovingState state) {

        final double ratio = state.getSample().getGyroNorm() / state.getSample().getMagnitude();

        // More rotation relative to acceleration allows the higher ceiling. With sensibility 0, a
        // ratio of 0.5 is above 0.384, so a magnitude up to 7.5 is accepted; a ratio of 0.2 needs
        // a magnitude of about 3.6 or less.
        if (ratio > pick(ratioLimit))
            return state.getSample().getMagnitude() <= pick(highLimit);
        else
            return state.getSample().getMagnitude() <= pick(lowLimit);
    }

    @Override
    public boolean acceptsFalling(FallingState state) {

        if (state.getSample().getMagnitude() < pick(minSumAvg))
            return false;

        // The angle between the orientation at the start of the fall and the current one, computed
        // in FallingState.update.
        if (state.getAngleDegrees() < pick(minImpactAngle)) {
            LoggerFactory.getInstance().debug("Fall Thresholds", "Impact angle not approved " + state.getAngleDegrees());
            return false;
        }

        return true;
    }

    @Override
    public boolean acceptsImpact(ImpactState impactState) {
        return (impactState.maxMagnitude > pick(minImpactPeak));
    }

    @Override
    public boolean acceptsState(FallState state) {
        // Always true, so StableState stays put while inside the magnitude band, and
        // DisableStableState moves to StableState on its first in-band sample.
        return true;
    }
}
