/*
 * Holds a fall-risk breakdown: one risk/value pair per factor, plus an overall score and a risk
 * value. It exposes this through the MotionMetrics interface, each of whose getters returns one of
 * these fields. Instances come either from the full constructor or from Gson, which fills the
 * fields by their Java names, so renaming a field breaks reading of JSON already stored. Every
 * factor starts as an empty FallRiskValue, so factors missing from the input are non-null.
 */
package pt.fraunhofer.mover.fallrisk.sqlite;

import pt.fraunhofer.mover.data.model.EnergyValues;
import pt.fraunhofer.mover.data.model.MotionMetrics;

public class FallRiskReport implements MotionMetrics {

    /**
     * Package-private fields are read and written by Gson through reflection, not through getters.
     */
    FallRiskValue avgMotionSpeedRisk = new FallRiskValue();
    FallRiskValue strideTimeStdevRisk = new FallRiskValue();
    FallRiskValue ageRisk = new FallRiskValue();
    FallRiskValue bmiRisk = new FallRiskValue();
    FallRiskValue genderRisk = new FallRiskValue();
    FallRiskValue numMedicinesRisk = new FallRiskValue();
    FallRiskValue healthConditionsRisk = new FallRiskValue();
    FallRiskValue recentFallsRisk = new FallRiskValue();
    FallRiskValue energyRisk = new FallRiskValue();
    FallRiskValue walkingTimeRisk = new FallRiskValue();
    FallRiskValue nStepsRisk = new FallRiskValue();
    FallRiskValue restingTimeRisk = new FallRiskValue();
    FallRiskValue numberToSitTransitionsRisk = new FallRiskValue();
    FallRiskValue numberToStandTransitionsRisk = new FallRiskValue();
    FallRiskValue transitionToSitTimeRisk = new FallRiskValue();
    FallRiskValue transitionToStandTimeRisk = new FallRiskValue();
    FallRiskValue transitionRatioRisk = new FallRiskValue();
    /**
     * Overall score, set only by the full constructor or by Gson.
     */
    float fallRiskScore;
    /**
     * Stays 0 after the no-arg constructor or when the JSON has no riskValue.
     */
    float riskValue;

    public FallRiskReport(){}

    /**
     * Arguments are positional, and riskValue sits between restingTimeRisk and
     * numberToSitTransitionsRisk, so call sites must keep that order. Each EnergyValues must be a
     * FallRiskValue or null: another implementation throws ClassCastException, and null replaces
     * the empty default with null.
     */
    public FallRiskReport(float fallRiskScore, EnergyValues avgMotionSpeedRisk, EnergyValues strideTimeStdevRisk, EnergyValues ageRisk, EnergyValues bmiRisk, EnergyValues genderRisk, EnergyValues numMedicinesRisk, EnergyValues healthConditionsRisk, EnergyValues recentFallsRisk, EnergyValues energyRisk, EnergyValues walkingTimeRisk, EnergyValues nStepsRisk, EnergyValues restingTimeRisk, float riskValue, EnergyValues numberToSitTransitionsRisk, EnergyValues numberToStandTransitionsRisk, EnergyValues transitionToSitTimeRisk, EnergyValues transitionToStandTimeRisk, EnergyValues transitionRatioRisk) {
        this.fallRiskScore = fallRiskScore;
        this.avgMotionSpeedRisk = (FallRiskValue) avgMotionSpeedRisk;
        this.strideTimeStdevRisk = (FallRiskValue) strideTimeStdevRisk;
        this.ageRisk = (FallRiskValue) ageRisk;
        this.bmiRisk = (FallRiskValue) bmiRisk;
        this.genderRisk = (FallRiskValue) genderRisk;
        this.numMedicinesRisk = (FallRiskValue) numMedicinesRisk;
        this.healthConditionsRisk = (FallRiskValue) healthConditionsRisk;
        this.recentFallsRisk = (FallRiskValue) recentFallsRisk;
        this.energyRisk = (FallRiskValue) energyRisk;
        this.walkingTimeRisk = (FallRiskValue) walkingTimeRisk;
        this.nStepsRisk = (FallRiskValue) nStepsRisk;
        this.restingTimeRisk = (FallRiskValue) restingTimeRisk;
        this.riskValue = riskValue;
        this.numberToSitTransitionsRisk = (FallRiskValue) numberToSitTransitionsRisk;
        this.numberToStandTransitionsRisk = (FallRiskValue) numberToStandTransitionsRisk;
        this.transitionToSitTimeRisk = (FallRiskValue) transitionToSitTimeRisk;
        this.transitionToStandTimeRisk = (FallRiskValue) transitionToStandTimeRisk;
        this.transitionRatioRisk = (FallRiskValue) transitionRatioRisk;
    }

    /**
     * The overall score is exposed under the average-speed getter.
     */
    @Override
    public float getAverageSpeed() {
        return this.fallRiskScore;
    }

    /**
     * getWalkingState through getTiltingState follow the declaration order of the first nine
     * factors. Each returns its field as an EnergyValues whose getMax gives the risk and getMin
     * the value.
     */
    @Override
    public EnergyValues getWalkingState() {
        return this.avgMotionSpeedRisk;
    }

    @Override
    public EnergyValues getRunningState() {
        return this.strideTimeStdevRisk;
    }

    @Override
    public EnergyValues getCyclingState() {
        return this.ageRisk;
    }

    @Override
    public EnergyValues getSittingState() {
        return this.bmiRisk;
    }

    @Override
    public EnergyValues getLayingState() {
        return this.genderRisk;
    }

    @Override
    public EnergyValues getStandingState() {
        return this.numMedicinesRisk;
    }

    @Override
    public EnergyValues getNotUsingState() {
        return this.healthConditionsRisk;
    }

    @Override
    public EnergyValues getPhoneState() {
        return this.recentFallsRisk;
    }

    @Override
    public EnergyValues getTiltingState() {
        return this.energyRisk;
    }

    /**
     * These two are crossed against the field order: getUnknownState returns nStepsRisk and
     * getIdleState returns walkingTimeRisk.
     */
    @Override
    public EnergyValues getUnknownState() {
        return this.nStepsRisk;
    }

    @Override
    public EnergyValues getIdleState() {
        return this.walkingTimeRisk;
    }

    @Override
    public EnergyValues getActiveState() {
        return this.restingTimeRisk;
    }

    /**
     * Returns riskValue, 0 when it was never given.
     */
    @Override
    public float getTotalSpeed() {
        return this.riskValue;
    }

    /**
     * Likewise, steps maps to numberToStandTransitionsRisk and energy to
     * numberToSitTransitionsRisk.
     */
    @Override
    public EnergyValues getStepsState() {
        return this.numberToStandTransitionsRisk;
    }

    @Override
    public EnergyValues getEnergyState() {
        return this.numberToSitTransitionsRisk;
    }

    /**
     * Distance, time and summary map to transitionToSitTimeRisk, transitionToStandTimeRisk and
     * transitionRatioRisk, in that order.
     */
    @Override
    public EnergyValues getDistanceState() {
        return this.transitionToSitTimeRisk;
    }

    @Override
    public EnergyValues getTimeState() {
        return this.transitionToStandTimeRisk;
    }

    @Override
    public EnergyValues getSummaryState() {
        return this.transitionRatioRisk;
    }

    @Override
    public String toString() {
        // Nested values print through FallRiskValue.toString as risk and value; a null factor
        // prints as null.
        return "FallRiskReportSQlite [fallRiskScore=" + this.fallRiskScore + ", avgMotionSpeedRisk=" + this.avgMotionSpeedRisk + ", strideTimeStdevRisk=" + this.strideTimeStdevRisk + ", ageRisk=" + this.ageRisk + ", bmiRisk=" + this.bmiRisk + ", genderRisk=" + this.genderRisk + ", numMedicinesRisk=" + this.numMedicinesRisk + ", healthConditionsRisk=" + this.healthConditionsRisk + ", recentFallsRisk=" + this.recentFallsRisk + ", energyRisk=" + this.energyRisk + ", walkingTimeRisk=" + this.walkingTimeRisk + ", nStepsRisk=" + this.nStepsRisk + ", restingTimeRisk=" + this.restingTimeRisk + ", numberToSitTransitionsRisk=" + this.numberToSitTransitionsRisk + ", numberToStandTransitionsRisk=" + this.numberToStandTransitionsRisk + ", transitionToSitTimeRisk=" + this.transitionToSitTimeRisk + ", transitionToStandTimeRisk=" + this.transitionToStandTimeRisk + "]";
    }
}
