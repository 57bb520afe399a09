/*
 * Holds one fall-risk factor as a risk and a value, and can build them as a weighted average of
 * several inputs.
 */
package pt.fraunhofer.mover.fallrisk.sqlite;

import pt.fraunhofer.mover.data.model.EnergyValues;

public class FallRiskValue implements EnergyValues {

    float weight = 0;
    float risk;
    float value;

    public FallRiskValue() {
    }

    public FallRiskValue(float risk, float value) {
        this.risk = risk;
        this.value = value;
    }

    @Override
    public float getMax() {
        return risk;
    }

    @Override
    public float getMin() {
        return value;
    }

    public void accumulate(EnergyValues energyValues, float proportion) {

        if (energyValues == null) {
            return;
        }

        // Reads getMin into value and getMax into risk. Example: inputs (max 2, min 4, proportion
        // 1) and (max 6, min 8, proportion 3) sum to risk 20, value 28, weight 4, and normalize
        // then gives risk 5, value 7.
        this.value += energyValues.getMin()* proportion;
        this.risk += energyValues.getMax() * proportion;
        weight += proportion;

    }

    public void normalize() {
        // With no accumulated weight, the float division gives NaN or infinity, and each call
        // divides again.
        this.value /= weight;
        this.risk /= weight;
    }

    public void normalizeRisk() {
        // Leaves value as the weighted sum.
        this.risk /= weight;
    }

    @Override
    public String toString() {
        return "FallRiskValueSqlite [risk=" + this.risk + ", value=" + this.value + "]";
    }
}
