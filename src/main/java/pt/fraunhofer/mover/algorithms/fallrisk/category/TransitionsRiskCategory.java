package pt.fraunhofer.mover.algorithms.fallrisk.category;

import pt.fraunhofer.mover.algorithms.fallrisk.FallRiskParameter;
import pt.fraunhofer.mover.algorithms.fallrisk.RiskCategory;
import pt.fraunhofer.mover.data.model.MotionMetrics;

/**
 * Represents the transitions fall risk category. The parameters that compose this risk category are: number of transitions
 * to seat, number of transitions to stand, time spent to seat and time spent to stand.
 * Defines the number of transitions to seat parameter, number of transitions to stand parameter, time spent to seat parameter,
 * time spent to stand parameter, setters and getters to configure and use the parameters and a method that calculates
 * the current fall risk.
 */
public class TransitionsRiskCategory  implements RiskCategory{
    /**
     * Every setter ignores NaN and keeps the earlier parameter, which may be null.
     */
    FallRiskParameter nToSitTransitions;
    FallRiskParameter nToStandTransitions;
    FallRiskParameter toSitTime;
    FallRiskParameter toStandTime;

    /**
     * Class constructor
     */
    public TransitionsRiskCategory() {

    }

    /**
     * Restored parameters keep their stored scores, so the ranges in the setters below do not
     * apply to them.
     */
    public TransitionsRiskCategory(MotionMetrics metrics){
        if(metrics.getEnergyState() != null)
            this.nToSitTransitions = new FallRiskParameter(metrics.getEnergyState());
        if(metrics.getStepsState() != null)
            this.nToStandTransitions = new FallRiskParameter(metrics.getStepsState());
        if(metrics.getDistanceState() != null)
            this.toSitTime = new FallRiskParameter(metrics.getDistanceState());
        if(metrics.getTimeState() != null)
            this.toStandTime = new FallRiskParameter(metrics.getTimeState());
    }

    /**
     * Setter to set the number of transitions to seat parameter to the passed number of transitions.
     *
     * @param nToSitTransitions number of transitions value to be used in the parameter
     */
    public void setNToSitTransitions(float nToSitTransitions){
        if(Float.isNaN(nToSitTransitions))
            return;
        // Inverted range: 35 or more transitions score 0, 7 or fewer score 10, and 21 scores 5.
        this.nToSitTransitions = new FallRiskParameter(35, 7, nToSitTransitions);
    }

    /**
     * Setter to set the number of transitions to stand parameter to the passed number of transitions.
     *
     * @param nToStandTransitions number of transitions value to be used in the parameter
     */
    public void setNToStandTransitions(float nToStandTransitions){
        if(Float.isNaN(nToStandTransitions))
            return;
        // Uses the same inverted 35-to-7 scale as sit transitions.
        this.nToStandTransitions = new FallRiskParameter(35, 7, nToStandTransitions);
    }

    /**
     * Setter to set the time spent to seat parameter to the passed time spent
     *
     * @param toSitTime time spent value to be used in the parameter
     */
    public void setToSitTime(float toSitTime){
        if(Float.isNaN(toSitTime))
            return;
        // Times of 2000 or less score 0, 5000 or more score 10, and 3500 scores 5.
        this.toSitTime = new FallRiskParameter(2000, 5000, toSitTime);
    }

    /**
     * Setter to set the time spent to stand parameter to the passed time spent
     *
     * @param toStandTime time spent value to be used in the parameter
     */
    public void setToStandTime(float toStandTime){
        if(Float.isNaN(toStandTime))
            return;
        // Uses the same 2000-to-5000 scale as toSitTime.
        this.toStandTime = new FallRiskParameter(2000, 5000, toStandTime);
    }

    /**
     * Method to calculate and get the transitions fall risk category score, by weighting each of its parameter score
     * based on their weights to the fall risk category. If a parameter is not set in the category, the fall risk is not
     * complete and -1 is returned as a null value.
     *
     * @return the value of the calculated fall risk category score or -1 if the fall risk values are not complete
     */
    public float getFallRisk(){
        // Only nToSitTransitions has weight, so a complete category returns exactly its score. The
        // other three still have to be present for a result other than -1. Because of the early
        // return the divisor is always 1.
        if(!isComplete())
            return -1;

        float fallRisk = 0;
        float extraWeight = 0;

        if (nToSitTransitions != null) {
            fallRisk += 1.00f * nToSitTransitions.getScore();
        } else {
            extraWeight += 1.00f;
        }
        if (nToStandTransitions != null) {
            fallRisk += 0.00f * nToStandTransitions.getScore();
        } else {
            extraWeight += 0.00f;
        }
        if (toSitTime != null) {
            fallRisk += 0.00f * toSitTime.getScore();
        } else {
            extraWeight += 0.00f;
        }
        if (toStandTime != null) {
            fallRisk += 0.00f * toStandTime.getScore();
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
        // A count of zero for either transition type makes the category incomplete even though the
        // field is set. Zero transitions therefore give -1 rather than the top score of 10 that
        // the 35-to-7 scale would assign.
        return nToSitTransitions != null && nToStandTransitions != null && toSitTime != null && toStandTime != null && nToSitTransitions.getValue() != 0 && nToStandTransitions.getValue() != 0;
    }

    public FallRiskParameter getNToSitTransitions() {
        return nToSitTransitions;
    }

    public FallRiskParameter getNToStandTransitions() {
        return nToStandTransitions;
    }

    public FallRiskParameter getToSitTime() {
        return toSitTime;
    }

    public FallRiskParameter getToStandTime() {
        return toStandTime;
    }

    @Override
    public String toString() {
        return "TransitionsRiskCategory [nToSitTransitions=" + nToSitTransitions + ", nToStandTransitions="
                + nToStandTransitions + ", toSitTime=" + toSitTime + ", toStandTime=" + toStandTime + ", getFallRisk()="
                + getFallRisk() + "]";
    }

}
