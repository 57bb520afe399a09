/*
 * Combines mean walking speed and step time variability into a weighted gait fall risk score from
 * 0 to 10. The setters build each parameter from a raw value on a fixed range and ignore NaN. The
 * MotionMetrics constructor instead restores stored value and score pairs from its walking and
 * running states. getFallRisk returns -1 until both parameters exist.
 */
package pt.fraunhofer.mover.algorithms.fallrisk.category;

import pt.fraunhofer.mover.algorithms.fallrisk.FallRiskParameter;
import pt.fraunhofer.mover.algorithms.fallrisk.RiskCategory;
import pt.fraunhofer.mover.data.model.MotionMetrics;

public class GaitCategory implements RiskCategory {
    FallRiskParameter meanSpeed;
    FallRiskParameter stepTimeVariability;

    public GaitCategory() {
    }

    public GaitCategory(MotionMetrics metrics) {
        if (metrics.getWalkingState() != null)
            this.meanSpeed = new FallRiskParameter(metrics.getWalkingState());
        if (metrics.getRunningState() != null)
            this.stepTimeVariability = new FallRiskParameter(metrics.getRunningState());
    }

    public void setMeanSpeed(float speed) {
        if (Float.isNaN(speed))
            return;
        // The range runs downward from 3.5 to 2.0, so slower speeds score higher: 2.75 scores 5,
        // and 2.0 or less scores 10.
        meanSpeed = new FallRiskParameter(3.5f, 2.0f, speed);
    }

    public void setStepTimeVariability(float value) {
        if (Float.isNaN(value))
            return;
        // Variability of 0.1 or less scores 0, 0.25 or more scores 10, and higher variability
        // scores higher.
        stepTimeVariability = new FallRiskParameter(0.1f, 0.25f, value);
    }

    public float getFallRisk() {
        if (!isComplete())
            return -1;

        float fallRisk = 0;
        float extraWeight = 0;

        // The weights 0.67 and 0.33 sum to 1. isComplete has already required both parameters, so
        // extraWeight stays 0 and the divisor is 1. Example: speed score 5 and variability score
        // 10 give 3.35 + 3.3 = 6.65.
        if (meanSpeed != null) {
            fallRisk += 0.67f * meanSpeed.getScore();
        } else {
            extraWeight += 0.67f;
        }

        if (stepTimeVariability != null) {
            fallRisk += 0.33f * stepTimeVariability.getScore();
        } else {
            extraWeight += 0.33f;
        }
        return fallRisk / (1 - extraWeight);
    }

    public boolean isComplete() {
        return meanSpeed != null && stepTimeVariability != null;
    }

    public FallRiskParameter getMeanSpeed() {
        return meanSpeed;
    }

    public FallRiskParameter getStepTimeVariability() {
        return stepTimeVariability;
    }

    @Override
    public String toString() {
        return "GaitCategory [meanSpeed=" + meanSpeed
                + ", stepTimeVariability=" + stepTimeVariability
                + ", getFallRisk()=" + getFallRisk() + "]";
    }
}
