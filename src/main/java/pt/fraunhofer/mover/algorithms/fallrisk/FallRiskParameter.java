/*
 * Maps a raw measurement linearly onto a fall risk score from 0 to 10, where min scores 0 and max
 * scores 10. Min may be larger than max, and then lower values score higher. The score is computed
 * lazily and cached. The EnergyValues constructor skips the range and takes a stored value and
 * score directly.
 */
package pt.fraunhofer.mover.algorithms.fallrisk;

import pt.fraunhofer.mover.data.model.EnergyValues;

/**
 * Represents a fall risk parameter with a value and a score between 0 and 10
 */
public class FallRiskParameter {
    private float min = 0.0f;
    private float max = 0.0f;
    private float slope;
    private float intercept;
    private float value;
    /**
     * NaN means the score is not computed yet; getScore fills it on first use and returns the
     * cached value after that.
     */
    private float score = Float.NaN;

    public FallRiskParameter(float min, float max, float value) {
        this.value = value;
        this.setRange(min, max);
    }

    // Restores a stored value together with its already computed score
    public FallRiskParameter(EnergyValues energy) {value = energy.getMin(); score = energy.getMax();}

    private void setRange(float min, float max) {
        this.max = max;
        this.min = min;
        recalculate();
    }

    private void recalculate() {
        // Example: min 65 and max 85 give slope 0.5 and intercept -32.5, so value 75 scores 5;
        // when min exceeds max the slope is negative.
        slope = 10 / (max - min);
        intercept = 0 - slope * min;
        score = Float.NaN;
    }

    public float getValue() {
        return value;
    }

    public float getScore() {
        if (!Float.isNaN(score)) return score;

        score = slope * value + intercept;
        // Values outside the range clamp to the ends, so every computed score lies between 0 and
        // 10.
        if (score > 10) {
            score = 10;
        } else if (score < 0){
            score = 0;
        }
        return score;
    }

    @Override
    public String toString() {
        return "FallRiskParameter [min=" + min + ", max=" + max + ", value=" + value + ", score=" + getScore() + "]\n";
    }
}
