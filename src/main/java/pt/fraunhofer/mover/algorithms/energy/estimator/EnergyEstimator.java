/*
 * Turns a physical activity and a speed into an energy estimate.
 */
package pt.fraunhofer.mover.algorithms.energy.estimator;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;

public interface EnergyEstimator {
    float estimate(ADLConstants.PhysicalActivity activity, float speed);
}
