/*
 * Turns each batch of sensor vectors into one classified activity window and records it. onBatch
 * feeds the batch into the feature window, and classify then runs the stance and activity
 * classifiers on it. refineActivity adds tilt, steps and distance and recomputes energy. The
 * result is logged in the energy model, counted toward moderate or vigorous time and passed to
 * listeners. start must run before batches are classified, because the algorithm fields stay null
 * until refreshAlgorithms, and stop sets them back to null.
 */
package pt.fraunhofer.mover.algorithms.adl;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.mover.algorithms.adl.activity.PhysicalActivityClassifier;
import pt.fraunhofer.mover.algorithms.adl.activity.features.calorie.CalorieCalculator;
import pt.fraunhofer.mover.algorithms.adl.activity.features.stepcounter.StepAnalyzer;
import pt.fraunhofer.mover.algorithms.adl.stance.StanceClassifier;
import pt.fraunhofer.mover.algorithms.features.FeatureExtractor;
import pt.fraunhofer.mover.algorithms.listeners.ActivityListener;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.sensors.vector.dispatch.listener.BatchListener;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class ActivityClassifier implements BatchListener {

    private static final String TAG = "a";
    PhysicalActivityClassifier activityDetector;
    StanceClassifier stanceAlgorithm;
    StepAnalyzer stepCounter;
    CalorieCalculator featureExtractor;
    AdlStates energyModel;
    FeatureExtractor featureWindow = new FeatureExtractor();
    /**
     * Kept in registration order without duplicates, because addListener checks contains before
     * adding.
     */
    List<ActivityListener> listeners = new ArrayList<>();

    public ActivityClassifier() throws MoverNotCreatedException {
        loadEnergyModel();
    }

    /**
     * Replaces all four algorithm fields from the data hub at this moment; a null the hub returns
     * is stored as is.
     */
    public void refreshAlgorithms() throws MoverNotCreatedException {
        this.stanceAlgorithm = Mover.getInstance().getDataHub().getAdlAlgorithm();
        this.activityDetector = Mover.getInstance().getDataHub().getActivityDetector();
        this.stepCounter = Mover.getInstance().getDataHub().getStepCounter();
        this.featureExtractor = Mover.getInstance().getDataHub().getFeatureExtractor();
    }

    public void classify() throws MoverNotCreatedException {
        ActivityMetrics activity = new ActivityMetrics(stanceAlgorithm.classify(featureWindow), activityDetector.classify(featureWindow));
        refineActivity(activity);
        // UPSTAIRS and DOWNSTAIRS have no case, so they are not logged to the energy model, though
        // accumulateEnergy and the listeners still see them. A TRANSITION stance while inactive is
        // logged as tilting.
        switch (activity.getActivity()) {
            case INACTIVE:
                switch (activity.getStance()) {
                    case STAND:
                        energyModel.addStanding(activity);
                        break;
                    case SIT:
                        energyModel.addSitting(activity);
                        break;
                    case USING_PHONE:
                        energyModel.addLookingAtPhone(activity);
                        break;
                    case LAY:
                        energyModel.addLaying(activity);
                        break;
                    case NO_USAGE:
                        energyModel.addNotUsing(activity);
                        break;
                    case TRANSITION:
                        energyModel.addTilting(activity);
                        break;
                }
                break;
            case WALK:
                energyModel.addWalking(activity);
                break;
            case RUN:
                energyModel.addRunning(activity);
                break;
            case CYCLE:
                energyModel.addCycling(activity);
                break;
            case TILT:
                energyModel.addTilting(activity);
                break;
        }
        // Energy is accumulated after logging, using the MET and energy that refineActivity
        // computed for the final activity.
        accumulateEnergy(activity);
        notifyListeners(activity);
    }

    private void accumulateEnergy(ActivityMetrics activity) {
        // MET above 6 adds the 5 s window to the vigorous time, MET above 3 up to 6 to the
        // moderate time. Active energy is added in both cases, and MET of 3 or less changes nothing.
        if (activity.getMet() > 6) { // Accumulate energy
            energyModel.addVigorousActivityTime(5);
            energyModel.addCalories(activity.getEnergy());
        } else if (activity.getMet() > 3) {
            energyModel.addModerateActivityTime(5);
            energyModel.addCalories(activity.getEnergy());
        }
    }

    private void refineActivity(ActivityMetrics activity) throws MoverNotCreatedException {
        if (activity.getActivity() == ADLConstants.PhysicalActivity.TILT) {
            // Sums the three axes' mean-crossing counts in the 5 s window and scales them to a
            // minute: counts 2, 3 and 1 give 6 * 60 / 5 = 72. Multiplying before dividing keeps
            // integer precision, so 7 gives 84.
            int tilting = (featureWindow.rawX.getMeanCrossCount() + featureWindow.rawY.getMeanCrossCount() + featureWindow.rawZ.getMeanCrossCount()) * 60 / 5;// Tilting angle change per minute
            activity.setTilt(tilting);

        } else if (activity.getActivity() == ADLConstants.PhysicalActivity.WALK || activity.getActivity() == ADLConstants.PhysicalActivity.RUN) {
            // The step analyzer receives this classifier along with the activity. The calorie
            // calculator turns the steps plus the analyzer's step segments into the distance.
            int steps = stepCounter.analyze(this, activity.getActivity());
            activity.setSteps(steps);
            activity.setDistance(featureExtractor.calculate(steps, activity.getActivity(), stepCounter.getStepSegments()));
        }

        // A walk or run with fewer than 2 steps becomes TILT with steps and distance zeroed. Its
        // tilt is never computed, so it stays 0 and ActivityMetrics gives a MET of about 1.39,
        // below the moderate threshold of 3. Because the activity is changed before setDistance
        // runs, the 10 m minimum for runs is not applied.
        if ((activity.getActivity() == ADLConstants.PhysicalActivity.WALK || activity.getActivity() == ADLConstants.PhysicalActivity.RUN) && activity.getSteps() < 2) {
            activity.setActivity(ADLConstants.PhysicalActivity.TILT);
            activity.setSteps(0);
            activity.setDistance(0.0F);
        }

        // Runs after every refinement, so MET and energy reflect the final activity, steps and
        // tilt that accumulateEnergy reads.
        activity.updateEnergy();
    }

    /**
     * Replaces the energy model with whatever storage.createAdls returns. ADLManager.start calls
     * this again before start, so logging after a restart goes to that newly returned model.
     */
    public void loadEnergyModel() throws MoverNotCreatedException {
        energyModel = Mover.getInstance().getStorage().createAdls();
    }

    public void start() throws MoverNotCreatedException {
        // Subscribes to the sensor batch source, after which each batch triggers onBatch.
        Mover.getInstance().getSensorManager().getBatchSource().addListener(this);

        refreshAlgorithms();
    }

    public void stop() throws MoverNotCreatedException {
        // Nulling the algorithms means classify cannot run again until start refreshes them.
        Mover.requireInstance().getSensorManager().getBatchSource().removeListener(this);
        stanceAlgorithm = null;
        activityDetector = null;
        stepCounter = null;
        featureExtractor = null;
    }

    protected void notifyListeners(ActivityMetrics activity) throws MoverNotCreatedException {
        for (ActivityListener al : listeners) {
            al.onActivity(activity);
        }
    }

    public void addListener(ActivityListener actListener) {
        // A listener already present is ignored, so it is notified once per window.
        if (!listeners.contains(actListener)) {
            listeners.add(actListener);
        }
    }

    public void removeListener(ActivityListener actListener) {
        listeners.remove(actListener);
    }

    @Override
    public void onBatch(List<VectorInfo> batch) throws MoverNotCreatedException {
        // The feature window must be updated before classify, because the classifiers and the tilt
        // formula all read it.
        this.featureWindow.process(batch);
        this.classify();
    }

    public StepAnalyzer getStepCounter() {
        return stepCounter;
    }

    public FeatureExtractor getFeatureWindow() {
        return featureWindow;
    }

    /**
     * Nothing to hold: no batches arrive while the sensor provider is reset.
     */
    public void suspend() {
    }

    public AdlStates getEnergyModel() {
        return energyModel;
    }
}
