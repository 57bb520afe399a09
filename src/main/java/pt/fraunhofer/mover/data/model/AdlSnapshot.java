/*
 * Abstract holder for one activity's steps, energy, distance and time. Subclasses supply the
 * storage through the abstract getters and setters, and this class fills those values either from
 * an ActivityMetrics or from another snapshot.
 */
package pt.fraunhofer.mover.data.model;

import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;

public abstract class AdlSnapshot {

    public abstract int getSteps();

    public abstract float getEnergy();

    public abstract float getDistance();

    public abstract long getTime();

    public void setFromAdl(final ActivityMetrics adl) {
        setSteps(adl.getSteps());
        setEnergy(adl.getEnergy());
        setDistance(adl.getDistance());
        // The time field receives the metrics' duration in milliseconds.
        setTime(adl.getDurationMs());
    }

    public void copyFrom(final AdlSnapshot state) {
        setSteps(state.getSteps());
        setEnergy(state.getEnergy());
        setDistance(state.getDistance());
        setTime(state.getTime());
    }

    public abstract void setSteps(final int steps);

    /**
     * Takes a double while getEnergy returns a float, so copyFrom widens the value it copies.
     */
    public abstract void setEnergy(final double energy);

    public abstract void setDistance(final float distance);

    public abstract void setTime(final long time);

    @Override
    public String toString() {
        return "MoverADL{" +
                "steps=" + getSteps() +
                ", energy=" + getEnergy() +
                ", distanceTraveled=" + getDistance() +
                ", time=" + getTime() +
                '}';
    }

}
