package pt.fraunhofer.mover.couch.fallrisk;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.mover.data.model.EnergyValues;

/**
 * Pairs one fall-risk parameter's measured value with its risk score, stored as Value and Risk;
 * through EnergyValues, getMin returns the value and getMax returns the risk.
 */
public class FallRiskFactorCouch implements EnergyValues {
    @JsonProperty("Value")
    float value;

    @JsonProperty("Risk")
    float risk;


    public FallRiskFactorCouch() {
    }

    /**
     * Arguments come risk first and value second, matching the call in toFallRiskReportCouch.
     */
    public FallRiskFactorCouch(float risk, float value) {
        this.value = value;
        this.risk = risk;
    }

    @JsonIgnore
    @Override
    public float getMin() {
        return this.value;
    }

    @JsonIgnore
    @Override
    public float getMax() {
        return this.risk;
    }
}
