/*
 * Combines six personal parameters into a weighted fall risk score from 0 to 10. Each setter
 * ignores NaN and replaces its parameter with one built on a fixed range. The MotionMetrics
 * constructor instead restores stored value and score pairs from the metrics' state fields, and it
 * skips any state that is null. getFallRisk returns -1 until all six parameters are present.
 */
package pt.fraunhofer.mover.algorithms.fallrisk.category;

import pt.fraunhofer.mover.algorithms.fallrisk.FallRiskParameter;
import pt.fraunhofer.mover.algorithms.fallrisk.RiskCategory;
import pt.fraunhofer.mover.data.model.MotionMetrics;

public class PersonalInfoRiskCategory implements RiskCategory {
    /**
     * Each parameter stays null until a setter or the MotionMetrics constructor assigns it.
     */
    FallRiskParameter age;
    FallRiskParameter bmi;
    FallRiskParameter gender;
    FallRiskParameter healthConditions;
    FallRiskParameter numMedicines;
    FallRiskParameter recentFalls;

    public PersonalInfoRiskCategory() {
    }

    public PersonalInfoRiskCategory(MotionMetrics metrics) {
        if (metrics.getCyclingState() != null)
            this.age = new FallRiskParameter(metrics.getCyclingState());
        if (metrics.getSittingState() != null)
            this.bmi = new FallRiskParameter(metrics.getSittingState());
        if (metrics.getLayingState() != null)
            this.gender = new FallRiskParameter(metrics.getLayingState());
        if (metrics.getNotUsingState() != null)
            this.healthConditions = new FallRiskParameter(metrics.getNotUsingState());
        if (metrics.getStandingState() != null)
            this.numMedicines = new FallRiskParameter(metrics.getStandingState());
        if (metrics.getPhoneState() != null)
            this.recentFalls = new FallRiskParameter(metrics.getPhoneState());
    }

    public void setAge(float age) {
        if (Float.isNaN(age))
            return;
        // Age 65 or younger scores 0, 85 or older scores 10, and 75 scores 5.
        this.age = new FallRiskParameter(65, 85, age);
    }

    public void setBmi(float bmi) {
        if (Float.isNaN(bmi))
            return;
        // BMI is scored by its distance from 21.75, so both low and high BMI raise the score.
        // Example: BMI 27.5 gives a distance of 5.75, which scores 5 on the range 3.5 to 8. A
        // distance under 3.5 scores 0.
        this.bmi = new FallRiskParameter(3.5f, 8f, Math.abs(21.75f - bmi));
    }

    public void setGender(float gender) {
        if (Float.isNaN(gender))
            return;
        // A value of 0 scores 0 and a value of 1 scores 10.
        this.gender = new FallRiskParameter(0, 1, gender);
    }

    public void setHealthConditions(float healthConditions) {
        if (Float.isNaN(healthConditions))
            return;
        // 1 or fewer scores 0, 5 or more scores 10, and 3 scores 5.
        this.healthConditions = new FallRiskParameter(1, 5, healthConditions);
    }

    public void setNumMedicines(float numMedicines) {
        if (Float.isNaN(numMedicines))
            return;
        this.numMedicines = new FallRiskParameter(1, 5, numMedicines);
    }

    public void setRecentFalls(float recentFalls) {
        if (Float.isNaN(recentFalls))
            return;
        // No recent falls scores 0, one scores 5, and two or more score 10.
        this.recentFalls = new FallRiskParameter(0, 2, recentFalls);
    }

    public float getFallRisk() {
        if (!isComplete())
            return -1;

        float fallRisk = 0;
        float extraWeight = 0;

        // The weights 0.32, 0.36, 0.07, 0.18, 0.00 and 0.07 sum to 1. Example: age 5, bmi 5,
        // gender 0, health 5 and recent falls 10 give 1.6 + 1.8 + 0 + 0.9 + 0.7 = 5.0.
        if (age != null) {
            fallRisk += 0.32f * age.getScore();
        } else {
            extraWeight += 0.32f;
        }
        if (bmi != null) {
            fallRisk += 0.36f * bmi.getScore();
        } else {
            extraWeight += 0.36f;
        }
        if (gender != null) {
            fallRisk += 0.07f * gender.getScore();
        } else {
            extraWeight += 0.07f;
        }
        if (healthConditions != null) {
            fallRisk += 0.18f * healthConditions.getScore();
        } else {
            extraWeight += 0.18f;
        }
        if (numMedicines != null) {
            // numMedicines has weight zero, so its score never changes the result, yet isComplete
            // still requires it.
            fallRisk += 0.00f * numMedicines.getScore();
        } else {
            extraWeight += 0.00f;
        }
        if (recentFalls != null) {
            fallRisk += 0.07f * recentFalls.getScore();
        } else {
            extraWeight += 0.07f;
        }

        // Only complete categories reach this line, so extraWeight is 0 and the sum is returned
        // unchanged.
        return fallRisk / (1 - extraWeight);
    }

    public boolean isComplete() {
        return age != null && bmi != null && gender != null && healthConditions != null && numMedicines != null && recentFalls != null;
    }

    public FallRiskParameter getAge() {
        return age;
    }

    public FallRiskParameter getBmi() {
        return bmi;
    }

    public FallRiskParameter getGender() {
        return gender;
    }

    public FallRiskParameter getHealthConditions() {
        return healthConditions;
    }

    public FallRiskParameter getNumMedicines() {
        return numMedicines;
    }

    public FallRiskParameter getRecentFalls() {
        return recentFalls;
    }

    @Override
    public String toString() {
        return "PersonalInfoRiskCategory [age=" + age + ", bmi=" + bmi + ", gender=" + gender + ", healthConditions=" + healthConditions
                + ", numMedicines=" + numMedicines + ", recentFalls=" + recentFalls + ", getFallRisk()=" + getFallRisk() + "]";
    }
}
