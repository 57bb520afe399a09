package pt.fraunhofer.mover.algorithms.fallrisk.category;

import pt.fraunhofer.mover.algorithms.fallrisk.AbstractRiskAlgorithm;
import pt.fraunhofer.mover.algorithms.fallrisk.FallRiskParameter;
import pt.fraunhofer.mover.algorithms.fallrisk.RiskCategory;
import pt.fraunhofer.mover.data.model.MotionMetrics;

/**
 * Represents the physical activity fall risk category. The parameters that compose this risk category are: energy, number of
 * steps, walking time and resting time.
 * Defines the energy parameter, number of steps parameter, walking time parameter, resting time parameter, setters and getters
 * to configure and use the parameters and a method that calculates the current fall risk.
 */
public class PhysicalActivityRiskCategory implements RiskCategory {
    /**
     * Every setter ignores NaN and keeps the earlier parameter, which may be null.
     */
    FallRiskParameter energy;
    FallRiskParameter nSteps;
    FallRiskParameter walkingTime;
    FallRiskParameter restingTime;
    /**
     * met stays 0 unless it is set or restored, and it plays no part in isComplete or getFallRisk.
     */
    float met = 0.0f;

    /**
     * Class constructor
     */
    public PhysicalActivityRiskCategory() {

    }

    public PhysicalActivityRiskCategory(MotionMetrics metrics) {
        if (metrics.getTiltingState() != null)
            this.energy = new FallRiskParameter(metrics.getTiltingState());
        if (metrics.getUnknownState() != null)
            this.nSteps = new FallRiskParameter(metrics.getUnknownState());
        if (metrics.getIdleState() != null)
            this.walkingTime = new FallRiskParameter(metrics.getIdleState());
        if (metrics.getActiveState() != null)
            this.restingTime = new FallRiskParameter(metrics.getActiveState());
        if (metrics.getTotalSpeed() != 0.0f)
            this.met = metrics.getTotalSpeed();
    }


    /**
     * Setter to set the energy parameter to the passed energy value with maximum maxEnergy.
     *
     * @param energy     energy value to be used in the parameter
     * @param maxEnergy  maximum energy that the parameter might have
     */
    public void setEnergy(float energy, float maxEnergy) {
        if (Float.isNaN(energy))
            return;
        // Inverted range: energy of 1.53 × maxEnergy or more scores 0, and maxEnergy or less
        // scores 10. With maxEnergy 1000 the range runs from 1530 down to 1000, so 1265 scores 5.
        this.energy = new FallRiskParameter(maxEnergy*1.53f, maxEnergy*1.00f, energy);
    }

    /**
     * Setter to set the number of steps parameter to the passed number of steps.
     *
     * @param nSteps number of steps value to be used in the parameter
     */
    public void setNSteps(float nSteps) {
        if (Float.isNaN(nSteps))
            return;
        // 10000 steps or more score 0, no steps score 10, and 5000 score 5.
        this.nSteps = new FallRiskParameter(10000, 0, nSteps);
    }

    /**
     * Setter to set the walking time parameter to the passed walking time.
     *
     * @param walkingTime walking time value to be used in the parameter
     */
    public void setWalkingTime(float walkingTime) {
        if (Float.isNaN(walkingTime))
            return;
        // A session that isLongSession rejects, tested on the value truncated to long, leaves
        // walkingTime unchanged.
        if (!AbstractRiskAlgorithm.isLongSession((long) walkingTime))
            return;
        // Inverted range: 3,600,000 or more scores 0, 0 scores 10, and 1,800,000 scores 5.
        this.walkingTime = new FallRiskParameter(1000 * 60 * 60, 0, walkingTime);
    }

    public void setMet(float met) {
        if (Float.isNaN(met))
            return;
        else
            this.met = met;
    }

    /**
     * Setter to set the resting time parameter to the passed resting time with maximum maxRestingTime.
     *
     * @param restingTime    resting time value to be used in the parameter
     * @param maxRestingTime maximum resting time that the parameter might have
     */
    public void setRestingTime(float restingTime, float maxRestingTime) {
        if (Float.isNaN(restingTime))
            return;
        if (Float.isNaN(maxRestingTime))
            return;
        // Skipping zero avoids dividing by it in the ratio below.
        if (maxRestingTime == 0)
            return;
        // A ratio of 0.6 or less scores 0, 1 or more scores 10, and 0.8 scores 5.
        this.restingTime = new FallRiskParameter(0.6f, 1, restingTime / maxRestingTime);
    }

    /**
     * Method to calculate and get the physical activity fall risk category score, by weighting each of its parameter score
     * based on their weights to the fall risk category. If a parameter is not set in the category, the fall risk is not
     * complete and -1 is returned as a "null" value.
     *
     * @return the value of the calculated fall risk category score or -1 if the fall risk values are not complete
     */
    public float getFallRisk() {
        // All four parameters must be set, yet only nSteps has weight (1.00). A complete category
        // therefore returns exactly the nSteps score, and the divisor is always 1.
        if (!isComplete())
            return -1;

        float fallRisk = 0;
        float extraWeight = 0;

        if (energy != null) {
            fallRisk += 0.00f * energy.getScore();
        } else {
            extraWeight += 0.00f;
        }
        if (nSteps != null) {
            fallRisk += 1.00f * nSteps.getScore();
        } else {
            extraWeight += 1.00f;
        }
        if (walkingTime != null) {
            fallRisk += 0.00f * walkingTime.getScore();
        } else {
            extraWeight += 0.00f;
        }
        if (restingTime != null) {
            fallRisk += 0.00f * restingTime.getScore();
        } else {
            extraWeight += 0.00f;
        }

        return fallRisk / (1 - extraWeight);
    }

    /**
     * Method to check if this category as all of its parameters set to values.
     *
     * @return true if all the parameters are already set, and false otherwise
     */
    public boolean isComplete() {
        return energy != null && nSteps != null && walkingTime != null && restingTime != null;
    }

    public FallRiskParameter getEnergy() {
        return energy;
    }

    public FallRiskParameter getNSteps() {
        return nSteps;
    }

    public FallRiskParameter getWalkingTime() {
        return walkingTime;
    }

    public FallRiskParameter getRestingTime() {
        return restingTime;
    }

    public float getMet() {
        return met;
    }

    @Override
    public String toString() {
        return "PhysicalActivityRiskCategory [energy=" + energy + ", nSteps=" + nSteps + ", walkingTime=" + walkingTime
                + ", restingTime=" + restingTime + ", getFallRisk()=" + getFallRisk() + "]";
    }
}
