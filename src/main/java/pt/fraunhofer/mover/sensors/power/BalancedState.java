package pt.fraunhofer.mover.sensors.power;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.sensors.SensorController;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Standard sensor state. Samples are collected and queued at a
 *  default sampling frequency, allowing prompt response to potential emergency
 *  events -- such as falls -- with moderate energy consumption.
 */
public class BalancedState extends PowerState {

    private static final String tag = "a";

    public BalancedState(SensorController controller) {
    	super(controller);
    }

	@Override
	public void enter() throws MoverNotCreatedException {
		// Capacity 3 is set on every entry, whatever capacity the previous state used.
		LoggerFactory.getInstance().debug(tag,"Balanced Mode");
		// short accumulation window
		controller.getVectorProvider().setCapacity(3);

		// The step provider is stopped only when power management is enabled.
		if (Mover.getInstance().getDefaults().isEnergyEnabled())
			 controller.stopStepProvider();
	}

	@Override
    public void onActivity(ActivityMetrics activity) throws MoverNotCreatedException {
        // Any activity other than INACTIVE counts as movement.
        boolean movement = activity.getActivity() != ADLConstants.PhysicalActivity.INACTIVE;
        // Enhanced detection counts only if the setting is on and both the fall service and its
        // algorithm exist.
        boolean noEnhancedSensors = !(Mover.getInstance().getSettings().isFallDetectionEnabled() && Mover.getInstance().getFallDetection() != null && Mover.getInstance().getFallDetection().getAlgorithm() != null);

        // Movement wins. A still user with enhanced detection active stays in this state.
        if (movement) {
            controller.setState(new HighPerformanceState(controller)); // activity detected during standard periods triggers high performance
        } else if (noEnhancedSensors) { // user is still and no enhanced fall algorithm is active
            controller.setState(new EconomicState(controller));
        }
    }
    
	/**
	 * Incoming samples are ignored in this state.
	 */
	@Override
	public void onSample(VectorInfo sample) {
		// not receiving samples in this state
	}
	
}
