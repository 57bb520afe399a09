/*
 * Gives a linear estimate from speed for walking and running, and 0 for any other activity.
 */
package pt.fraunhofer.mover.algorithms.energy.estimator;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;

public class WalkRunEnergyEstimator implements EnergyEstimator {

    @Override
    public float estimate(ADLConstants.PhysicalActivity activity, float speed) {
        if (activity == ADLConstants.PhysicalActivity.WALK) {
            // At speed 100, walking gives 0.0272*100+1.2 = 3.92.
            return (0.0272f * speed) + 1.2f;
        } else if (activity == ADLConstants.PhysicalActivity.RUN) {
            return (0.0930f * speed) - 4.7f;
        }

        return 0;
    }
}
