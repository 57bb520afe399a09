package pt.fraunhofer.mover.algorithms.adl;

import pt.fraunhofer.mover.algorithms.energy.estimator.EnergyEstimator;
import pt.fraunhofer.mover.algorithms.energy.estimator.WalkRunEnergyEstimator;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class ActivityMetrics {

    /**
     * One estimator is shared by all instances.
     */
    private static final EnergyEstimator ENERGY_MODEL = new WalkRunEnergyEstimator();
    ADLConstants.Stance stance;
    ADLConstants.PhysicalActivity activity;
    int steps = 0, tilt = 0;
    float distance = 0;
    /**
     * NaN marks met and energy as not yet computed, and the getters fill them in lazily.
     */
    float met = Float.NaN;
    double energy = Double.NaN;
    /**
     * This default 5 s window applies to the two-argument constructor.
     */
    long durationMs = 5000L;


    public ActivityMetrics(ADLConstants.Stance stance, long durationMs) {
        this.stance = stance;
        this.activity = ADLConstants.PhysicalActivity.INACTIVE;
        this.durationMs = durationMs;
    }

    public ActivityMetrics(ADLConstants.Stance stance, ADLConstants.PhysicalActivity activity) {
        this.stance = stance;
        this.activity = activity;
    }

    /**
     * Accumulates another metrics to this metrics object
     * @param other the metrics to add
     */
    public void merge(ActivityMetrics other) {
        // Only duration, steps and distance add up. Stance, activity, met and energy keep this
        // object's values and are not recomputed.
        this.durationMs += other.getDurationMs();
        this.steps += other.getSteps();
        this.distance += other.getDistance();
    }

    public String getActivityName() {
        if (getActivity() == ADLConstants.PhysicalActivity.INACTIVE) {
            return stance.name;
        } else {
            return activity.name;
        }
    }

    /**
     * Builds a throwaway instance just to reuse the naming rule.
     */
    public static String nameOf(ADLConstants.Stance stance, ADLConstants.PhysicalActivity activity) {
        return new ActivityMetrics(stance, activity).getActivityName();
    }

    public void updateEnergy() {
        try {
            computeEnergy();
        } catch (MoverNotCreatedException e) {
            ErrorReporter.report(e);
        }
    }

    private void computeEnergy() throws MoverNotCreatedException {
        computeMet();

        // 3.6E06 ms per hour, e.g. 5000 ms gives about 0.00139 h.
        double hours = durationMs / 3.6E06F;
        // kcal is kilocalories, where 1 kcal heats 1 kilogram water by 1 deg C.
        // METs define multiples of the resting metabolic rate (RMR). 1 MET is defined as 3.5 ml O2/kg/min. This is roughly equal to the energy you expend when sitting quietly.
        // Metabolic Equivalent of a Task (MET), which represents the energy cost of physical activities
       this.energy = met * 1.05D * hours * Mover.getInstance().getSettings().getPersonalInfo().getWeight();
    }

    private void computeMet(){
        // Update MET
        if (activity == ADLConstants.PhysicalActivity.INACTIVE) {
            this.met = stance.getMETS();
        } else if (activity == ADLConstants.PhysicalActivity.TILT) {
            // Linear in tilt per minute, e.g. tilt 120 gives about 1.546.
            this.met = 1.3884004f + this.tilt * 0.0013126835f;
        } else {
            // Speed depends on distance, so distance must be set before this runs.
            this.met = ENERGY_MODEL.estimate(activity, getSpeed());
        }
    }

    public ADLConstants.Stance getStance() {
        return stance;
    }

    public ADLConstants.PhysicalActivity getActivity() {
        return activity;
    }

    public void setActivity(ADLConstants.PhysicalActivity activity) {
        this.activity = activity;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    @Override
    public String toString() {
        return "stance=" + stance + ", activity=" + activity;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Sets the distance; when running, it is at least 10
     *
     * @param distance
     */
    public void setDistance(float distance) {
        this.distance = distance;

        // The activity must already be RUN when this is called for the floor to apply. 10 m over
        // 5000 ms is 120 m/min.
        if (activity.equals(ADLConstants.PhysicalActivity.RUN)) {
            if (this.distance < 10) {
                this.distance = 10;
            }
        }
    }

    /**
     *
     * @return Energy in Cal
     */
    public double getEnergy() {
        // If computing fails, energy stays NaN and is retried on the next call.
        if (Double.isNaN(energy)) {
            this.updateEnergy();
        }
        return energy;
    }

    public void setEnergy(double energy) {
        this.energy = energy;
    }

    public double getMet() {
        // Computes met only. Energy is left untouched.
        if (Double.isNaN(met)){
            computeMet();
        }
        return met;
    }

    /**
     * @return m/min - meters per minute
     */
    public float getSpeed() {
        // E.g. 10 m over 5000 ms gives 120 m/min. A zero duration gives Infinity, or NaN when
        // distance is also 0.
        float mins = getDurationMs() / 60000f;
        return distance / mins;
    }

    public long getDurationMs() {
        return this.durationMs;
    }

}
