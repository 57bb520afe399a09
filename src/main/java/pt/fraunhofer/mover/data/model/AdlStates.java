/*
 * Groups one AdlSnapshot for each of nine activities with step, floor, distance and calorie
 * counters that subclasses store. Totals are computed by summing the snapshots, and active
 * duration leaves out the not-using snapshot. copyFrom copies every snapshot and adds the other
 * object's counters. The not-using helpers derive a gap from a given total duration and turn it
 * into a NO_USAGE ActivityMetrics, either to replace the not-using snapshot or to add its energy
 * to the real total.
 */
package pt.fraunhofer.mover.data.model;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public abstract class AdlStates {

    /**
     * Snapshots are overwritten, but the three counters go through add methods, so they accumulate
     * onto any values this object already holds.
     */
    public void copyFrom(final AdlStates other) {
        getWalking().copyFrom(other.getWalking());
        getRunning().copyFrom(other.getRunning());
        getCycling().copyFrom(other.getCycling());
        getSitting().copyFrom(other.getSitting());
        getLaying().copyFrom(other.getLaying());
        getStanding().copyFrom(other.getStanding());
        getNotUsing().copyFrom(other.getNotUsing());
        getLookingAtPhone().copyFrom(other.getLookingAtPhone());
        getTilting().copyFrom(other.getTilting());

        addModerateActivityTime(other.getStepCount());
        addVigorousActivityTime(other.getFloorCount());
        addCalories(other.getDistance());
    }

    protected abstract void setTotalRealEnergy(double e);

    /**
     * Sums energy over all nine snapshots, including not-using and tilting.
     */
    public float getTotalEnergy() {
        return getWalking().getEnergy()
                + getRunning().getEnergy()
                + getCycling().getEnergy()
                + getSitting().getEnergy()
                + getLaying().getEnergy()
                + getStanding().getEnergy()
                + getNotUsing().getEnergy()
                + getLookingAtPhone().getEnergy()
                + getTilting().getEnergy();
    }

    /**
     * Equals active time plus not-using time, so it covers all nine snapshots.
     */
    public long getTotalDuration() {
        return getActiveDuration() + getNotUsing().getTime();
    }

    /**
     * Sums eight snapshots, leaving out not-using; for example, walking 600000 and sitting 3000000
     * give 3600000.
     */
    public long getActiveDuration() {
        return getWalking().getTime() +
                getRunning().getTime() +
                getCycling().getTime() +
                getSitting().getTime() +
                getLaying().getTime() +
                getStanding().getTime() +
                getTilting().getTime() +
                getLookingAtPhone().getTime();
    }

    /**
     * Sets not-using to totalDuration minus the active duration, which excludes the old
     * not-using time. The result replaces that time rather than adding to it. Example: total
     * 3600000, active 3000000, not-using 0 gives 600000. It is negative if tracked time exceeds
     * the total.
     */
    public void setNotUsingDuration(final long totalDuration) throws MoverNotCreatedException {
        final long notUsingDuration = totalDuration - getActiveDuration();
        final ActivityMetrics notUsingAdl = new ActivityMetrics(ADLConstants.Stance.NO_USAGE, notUsingDuration);
        notUsingAdl.setEnergy(notUsingAdl.getEnergy());
        // Storage creates the snapshot that carries the values into the not-using slot, so this
        // call needs a created Mover instance.
        final AdlSnapshot notUsing = Mover.getInstance().getStorage().createAuxiliaryData();
        notUsing.setFromAdl(notUsingAdl);
        getNotUsing().copyFrom(notUsing);
    }

    /**
     * Unlike setNotUsingDuration, the gap here subtracts the full tracked time, not-using
     * included, and no snapshot is changed. Example: a total of 3600000 with 3000000 tracked adds
     * the NO_USAGE energy for 600000 ms to getTotalEnergy and passes the sum to
     * setTotalRealEnergy.
     */
    public void addNotUsingEnergy(final long totalDuration) {
        final long notUsingDuration = totalDuration - getTotalDuration();
        final ActivityMetrics notUsingAdl = new ActivityMetrics(ADLConstants.Stance.NO_USAGE, notUsingDuration);
        setTotalRealEnergy(getTotalEnergy() + notUsingAdl.getEnergy());
    }

    public abstract AdlSnapshot getWalking();

    public abstract void addWalking(ActivityMetrics walking);

    public abstract AdlSnapshot getRunning();

    public abstract void addRunning(ActivityMetrics running);

    public abstract AdlSnapshot getCycling();

    public abstract void addCycling(ActivityMetrics cycling);

    public abstract AdlSnapshot getSitting();

    public abstract void addSitting(ActivityMetrics sitting);

    public abstract AdlSnapshot getLaying();

    public abstract void addLaying(ActivityMetrics laying);

    public abstract AdlSnapshot getStanding();

    public abstract void addStanding(ActivityMetrics standing);

    public abstract AdlSnapshot getNotUsing();

    public abstract void addNotUsing(ActivityMetrics notUsing);

    public abstract AdlSnapshot getLookingAtPhone();

    public abstract void addLookingAtPhone(ActivityMetrics lookingAtPhone);

    public abstract void clearStates();

    public abstract int getStepCount();

    public abstract void addModerateActivityTime(int seconds);

    public abstract void addTilting(ActivityMetrics tilting);

    public abstract void resetStates();

    public abstract int getFloorCount();

    public abstract void addVigorousActivityTime(int seconds);

    public abstract double getDistance();

    public abstract void addCalories(double calories);

    public abstract double getCalories();

    public abstract AdlSnapshot getTilting();

    @Override
    public String toString() {
        String str = "MoverADLStates : ";
        if (getWalking() != null && getWalking().getTime() != 0) str = "MoverADLStates : \t\twalking= " + getWalking();
        if (getRunning() != null && getRunning().getTime() != 0) str += "\t\trunning= " + getRunning();
        if (getCycling() != null && getCycling().getTime() != 0) str += "\t\tcycling= " + getCycling();
        if (getSitting() != null && getSitting().getTime() != 0) str += "\t\tsitting= " + getSitting();
        if (getLaying() != null && getLaying().getTime() != 0) str += "\t\tlaying= " + getLaying();
        if (getStanding() != null && getStanding().getTime() != 0) str += "\t\tstanding= " + getStanding();
        if (getNotUsing() != null && getNotUsing().getTime() != 0) str += "\t\tnot using= " + getNotUsing();
        if (getLookingAtPhone() != null && getLookingAtPhone().getTime() != 0) str += "\t\tlookingatphone= " + getLookingAtPhone();
        if (getTilting() != null && getTilting().getTime() != 0) str += "tilting= " + getTilting();
        return str;
    }
}
