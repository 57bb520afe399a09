package pt.fraunhofer.mover.sensors.power;

import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.sensors.SensorController;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Abstract representation of the power state which adjusts sensor 
 * strength and operating frequencies according to motion activity and application needs
 */
public abstract class PowerState {

    /**
     * Used by subclasses to set capacity and to move to the next state.
     */
    SensorController controller;

	/**
	 * Every transition in these states builds a new object, so per-state fields such as timers and
	 * baselines start fresh on each entry.
	 */
	public PowerState(SensorController controller) {
		this.controller = controller;
	}
	
	/**
	 * Called when entering a state.
	 */
	public abstract void enter() throws MoverNotCreatedException;

	/**
	 * Called when a new physical activity classification is available.
	 * @param activity The latest activity metrics.
	 * @throws MoverNotCreatedException If the SDK/state machine is not properly initialized.
	 */
	public abstract void onActivity(ActivityMetrics activity) throws MoverNotCreatedException;
	
	/**
	 * Called when a new motion sensor sample is available.
	 * @param sample The latest sensor sample.
	 * @throws MoverNotCreatedException 
	 */
	public abstract void onSample(VectorInfo sample) throws MoverNotCreatedException;
	
}
