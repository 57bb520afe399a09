/*
 * Holds one activity's running totals of time, energy, steps and distance inside a stored summary;
 * Jackson reads and writes it through the annotated fields. Each setter adds to the current total
 * instead of replacing it. Steps and distance stay null until a nonzero amount arrives, and their
 * getters report null as 0.
 */
package pt.fraunhofer.mover.couch;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.mover.data.model.AdlSnapshot;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdlMetrics extends AdlSnapshot {

    @JsonProperty("time")
    private long time = 0l;

    @JsonProperty("energy")
    private float energy = 0;

    @JsonProperty("steps")
    private Integer steps = null;

    @JsonProperty("distanceTraveled")
    private Float distanceTraveled = null;

    @JsonCreator
    public AdlMetrics() {
    }

    @JsonIgnore
    @Override
    public int getSteps() {
        return steps == null ? 0 : steps;
    }

    @Override
    public float getEnergy() {
        return energy;
    }

    @JsonIgnore
    @Override
    public float getDistance() {
        return distanceTraveled == null ? 0 : distanceTraveled;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setSteps(int steps) {
        if (steps == 0) {
            return;
        }
        if (this.steps == null) this.steps = 0;
        this.steps += steps;
    }

    @Override
    public void setEnergy(double energy) {
        this.energy += energy;
    }

    @Override
    public void setDistance(float distanceTraveled) {
        if (distanceTraveled == 0) {
            return;
        }
        if (this.distanceTraveled == null) this.distanceTraveled = 0f;
        this.distanceTraveled += distanceTraveled;
    }

    @Override
    public void setTime(long time) {
        this.time += time;
    }

}
