package pt.fraunhofer.mover.sensors.power;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.algorithms.fall.FallService;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.sensors.SensorController;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * High performance sensor state, in which samples are collected and queued at a high frequency
 *  as required by emergency event detection algorithms
 */
public class HighPerformanceState extends PowerState {

    private static final String tag = "b";
    /** * Timeout in milliseconds of no activity to consider the user as inactive*/
    private final long timeoutMs;
    /**
     * -1 until the first activity update starts the inactivity window.
     */
    private long inactiveSince;
    /** latest vector timestamp */
    private long latestTime;

    public HighPerformanceState(SensorController controller) {
        super(controller);
        // 60 seconds of inactivity, measured on sample timestamps.
        timeoutMs = 60 * 1000;
        inactiveSince = -1;
        latestTime = -1;
    }

    @Override
    public void enter() throws MoverNotCreatedException {
        // nothing to do while the system is not running
        if (!Mover.isRunning()) {
            // When the system is not running, capacity and algorithm setup are left unchanged.
            return;
        }

        LoggerFactory.getInstance().debug(tag, "High Performance Mode!");

        FallService fall = Mover.getInstance().getFallDetection();

        // Fusion is ready only if the service exists, is running and has an algorithm.
        boolean fusionReady = fall != null && fall.isRunning() && fall.getAlgorithm() != null;

        // no accumulation when the fall algorithm is ready
        if (fusionReady && fall.getAlgorithm().isReady()) {
            // Capacity 0 when the fall algorithm is ready; otherwise the default accumulation is
            // used.
            controller.getVectorProvider().setCapacity(0);
        } else {
            controller.getVectorProvider().setCapacity(MoverConstants.SAMPLE_INTERVAL_US);
        }

        if (Mover.getInstance().getDefaults().isEnergyEnabled()) {
            // Algorithm setup happens only when power management is enabled.
            controller.setupAlgorithm();
        }

    }

    @Override
    public void onSample(VectorInfo sample) {
        // update latest time stamp for following activity restoring
        latestTime = sample.getTimestamp();
    }

    /**
     * Receives updates of physical activity levels. Triggers return to balanced state
     * if the user remains inactive for longer than the configured timeout.
     * @param activity current activity metrics
     * @throws MoverNotCreatedException when the SDK is not initialized
     */
    @Override
    public void onActivity(ActivityMetrics activity) throws MoverNotCreatedException {
        Mover mover = Mover.getInstance();

        if (!mover.getDefaults().isEnergyEnabled()) {
            // With auto balance disabled this state never leaves by itself.
            return; // automatic return to the balanced state is disabled

        }   // first activity update: start the inactivity window
        if (inactiveSince == -1) {
            // If no sample has arrived yet, latestTime is still -1, so inactiveSince stays -1 and
            // the next update starts the window again.
            inactiveSince = latestTime;
            return;
        }

        // if user is not moving now
        if (activity.getActivity() == ADLConstants.PhysicalActivity.INACTIVE) {
            // inactive for longer than the timeout -> back to balanced
            if (latestTime - inactiveSince > timeoutMs) {
                // Example: inactiveSince 100000 and latestTime 160001 differ by 60001, which is
                // over 60000, so the state switches. The check runs only on activity updates,
                // never on samples.
                controller.setState(new BalancedState(controller));
            }
        } else {
            // user is moving: restart the inactivity window
            inactiveSince = latestTime;
        }
    }
}
