/*
 * Holds one fall-risk report: an overall score, a FallRiskFactorCouch for each gait,
 * personal-info, activity, transition and questionnaire parameter, and one plain float stored as
 * Distance. Jackson writes the annotated fields under their JSON names. Every accessor is marked
 * JsonIgnore, so the MotionMetrics methods add no extra properties. Each MotionMetrics getter
 * returns exactly one field, whatever its name suggests, as its inline comment records, so readers
 * of the interface must follow that mapping.
 */
package pt.fraunhofer.mover.couch.fallrisk;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.mover.data.model.EnergyValues;
import pt.fraunhofer.mover.data.model.MotionMetrics;

public class FallRiskReportCouch implements MotionMetrics {
    @JsonProperty("RiskScore")
    float riskScore;

    /**
     * Any factor field may be null, because toFallRiskReportCouch passes null parameters through
     * and the constructor keeps them.
     */
    @JsonProperty("AverageMotionSpeed")
    FallRiskFactorCouch avgMotionSpeedRisk;

    @JsonProperty("StrideTimeVariability")
    FallRiskFactorCouch strideTimeVariabilityRisk;

    @JsonProperty("Age")
    FallRiskFactorCouch ageRisk;

    @JsonProperty("BMI")
    FallRiskFactorCouch bmiRisk;

    @JsonProperty("Gender")
    FallRiskFactorCouch genderRisk;

    @JsonProperty("NumberOfDrugs")
    FallRiskFactorCouch numMedicineRisk;

    @JsonProperty("HealthConditions")
    FallRiskFactorCouch healthConditionsRisk;

    @JsonProperty("NumRecentFalls")
    FallRiskFactorCouch numFallsRisk;

    @JsonProperty("Energy")
    FallRiskFactorCouch energyRisk;

    @JsonProperty("WalkingTime")
    FallRiskFactorCouch walkingTimeRisk;

    @JsonProperty("NumberOfSteps")
    FallRiskFactorCouch stepsRisk;

    @JsonProperty("RestingTime")
    FallRiskFactorCouch restingTimeRisk;

    /**
     * A plain float like riskScore; createFallDetectionReport fills it from
     * physicalActCategory.getMet(), and getTotalSpeed reads it back.
     */
    @JsonProperty("Distance")
    float distance;

    /**
     * The transition counts are exposed crosswise: getEnergyState returns the to-sit count and
     * getStepsState returns the to-stand count.
     */
    @JsonProperty("NumberOfToSit")
    FallRiskFactorCouch numberToSitTransitionsRisk;

    @JsonProperty("NumberOfToStand")
    FallRiskFactorCouch numberToStandTransitionsRisk;

    @JsonProperty("ToSitTime")
    FallRiskFactorCouch toSitTime;

    @JsonProperty("ToStandTime")
    FallRiskFactorCouch toStandTime;

    /**
     * Read back through getSummaryState.
     */
    @JsonProperty("FES")
    FallRiskFactorCouch fallEfficacyScale;

    /**
     * No-argument constructor for Jackson, which then fills the annotated fields directly.
     */
    public FallRiskReportCouch() {
    }

    /**
     * Takes interface types but casts each one to FallRiskFactorCouch, so any other EnergyValues
     * implementation throws ClassCastException while null is kept as null.
     */
    public FallRiskReportCouch(float riskScore, EnergyValues avgMotionSpeedRisk,
                               EnergyValues strideTimeVariabilityRisk, EnergyValues ageRisk,
                               EnergyValues bmiRisk, EnergyValues genderRisk,
                               EnergyValues numMedicineRisk, EnergyValues healthConditionsRisk,
                               EnergyValues numFallsRisk, EnergyValues energyRisk,
                               EnergyValues walkingTimeRisk, EnergyValues stepsRisk,
                               EnergyValues restingTimeRisk, Float distance,
                               EnergyValues numberToSitTransitionsRisk,
                               EnergyValues numberToStandTransitionsRisk, EnergyValues toSitTime,
                               EnergyValues toStandTime, EnergyValues fallEfficacyScale) {

        this.riskScore = riskScore;
        this.avgMotionSpeedRisk = (FallRiskFactorCouch) avgMotionSpeedRisk;
        this.strideTimeVariabilityRisk = (FallRiskFactorCouch) strideTimeVariabilityRisk;
        this.ageRisk = (FallRiskFactorCouch) ageRisk;
        this.bmiRisk = (FallRiskFactorCouch) bmiRisk;
        this.genderRisk = (FallRiskFactorCouch) genderRisk;
        this.numMedicineRisk = (FallRiskFactorCouch) numMedicineRisk;
        this.healthConditionsRisk = (FallRiskFactorCouch) healthConditionsRisk;
        this.numFallsRisk = (FallRiskFactorCouch) numFallsRisk;
        this.energyRisk = (FallRiskFactorCouch) energyRisk;
        this.walkingTimeRisk = (FallRiskFactorCouch) walkingTimeRisk;
        this.stepsRisk = (FallRiskFactorCouch) stepsRisk;
        this.restingTimeRisk = (FallRiskFactorCouch) restingTimeRisk;
        // distance arrives as a boxed Float, so a null argument throws NullPointerException on
        // unboxing here.
        this.distance = distance;
        this.numberToSitTransitionsRisk = (FallRiskFactorCouch) numberToSitTransitionsRisk;
        this.numberToStandTransitionsRisk = (FallRiskFactorCouch) numberToStandTransitionsRisk;
        this.toSitTime = (FallRiskFactorCouch) toSitTime;
        this.toStandTime = (FallRiskFactorCouch) toStandTime;
        this.fallEfficacyScale = (FallRiskFactorCouch) fallEfficacyScale;
    }

    @Override
    @JsonIgnore
    public float getAverageSpeed() {
        // Overall fall risk score
        return riskScore;
    }

    @Override
    @JsonIgnore
    public EnergyValues getWalkingState() {
        // Gait risk: Average motion speed risk score
        return avgMotionSpeedRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getRunningState() {
        // Gait risk: Stride time variability risk score
        return strideTimeVariabilityRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getCyclingState() {
        // Personal info: Age risk score
        return ageRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getSittingState() {
        // Personal info: BMI risk score
        return bmiRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getLayingState() {
        // Personal info: Gender risk score
        return genderRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getStandingState() {
        // Personal info: Number of medicines risk score
        return numMedicineRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getNotUsingState() {
        // Personal info: Health conditions risk score
        return healthConditionsRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getPhoneState() {
        // Personal info: Recent falls risk score
        return numFallsRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getTiltingState() {
        // Physical activity: Energy risk score
        return energyRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getUnknownState() {
        // Physical activity: Steps risk score
        return stepsRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getIdleState() {
        // Physical activity: Walking time risk score
        return walkingTimeRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getActiveState() {
        // Physical activity: Resting time risk score
        return restingTimeRisk;
    }

    @Override
    @JsonIgnore
    public float getTotalSpeed() {
        // Physical activity: Distance
        return distance;
    }

    @Override
    @JsonIgnore
    public EnergyValues getStepsState() {
        // Transitions: Number of transitions to stand up risk score
        return numberToStandTransitionsRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getEnergyState() {
        // Transitions: Number of transitions to sit down risk score
        return numberToSitTransitionsRisk;
    }

    @Override
    @JsonIgnore
    public EnergyValues getDistanceState() {
        // Transitions: Time to sit down risk score
        return toSitTime;
    }

    @Override
    @JsonIgnore
    public EnergyValues getTimeState() {
        // Transitions: Time to stand up risk score
        return toStandTime;
    }

    @Override
    @JsonIgnore
    public EnergyValues getSummaryState() {
        // FES risk score
        return fallEfficacyScale;
    }

    /**
     * Builds a one-line debug string of the score, the distance and the factor fields; each factor
     * prints with FallRiskFactorCouch's toString, which that class does not override.
     */
    @Override
    @JsonIgnore
    public String toString() {
        return "FallRiskReportCouch{" + "fallRiskScore=" + riskScore + ", avgMotionSpeedRisk=" +
                avgMotionSpeedRisk + ", strideTimeVariabilityRisk=" + strideTimeVariabilityRisk +
                ", ageRisk=" + ageRisk + ", bmiRisk=" + bmiRisk + ", genderRisk=" + genderRisk +
                ", numMedicineRisk=" + numMedicineRisk + ", healthConditionsRisk=" +
                healthConditionsRisk + ", numFallsRisk=" + numFallsRisk + ", energyRisk=" +
                energyRisk + ", walkingTimeRisk=" + walkingTimeRisk + ", nStepsRisk=" + stepsRisk +
                ", restingTimeRisk=" + restingTimeRisk + ", distance=" + distance +
                ", numberToSitTransitionsRisk=" + numberToSitTransitionsRisk +
                ", numberToStandTransitionsRisk=" + numberToStandTransitionsRisk + ", toSitTime=" +
                toSitTime + ", toStandTime=" + toStandTime + '}';
    }
}
