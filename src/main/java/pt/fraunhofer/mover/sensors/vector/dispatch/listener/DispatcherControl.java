package pt.fraunhofer.mover.sensors.vector.dispatch.listener;

import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Control interface for starting, stopping, and managing listeners of a sample dispatcher pipeline.
 * Implementations manage subscription to a vector provider and the delivery of batches to listeners.
 */
public interface DispatcherControl {

	/**
	 * Starts the dispatcher and subscribes to the configured sampling provider.
	 */
	public void start() throws MoverNotCreatedException;
	
	/**
	 * Adds a listener that will receive delivered sample batches.
	 * @param listener The batch listener to register
	 */
	public void addListener(BatchListener listener);
	
	/**
	 * Stops the dispatcher and unsubscribes from the provider.
	 */
	public void stop() throws MoverNotCreatedException;

		
	/**
	 * Removes  a batch-delivery listener
	 * @param listener
	 */
	public void removeListener(BatchListener listener);
	
	/**
	 * Resets internal state and clears buffered samples
	 */
	public void reset();
	
}
