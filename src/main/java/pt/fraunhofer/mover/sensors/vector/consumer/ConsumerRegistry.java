package pt.fraunhofer.mover.sensors.vector.consumer;

import java.util.List;

/**
 * Interface defining a registry of components consuming
 * the continuous stream of acceleration samples.
 */
public interface ConsumerRegistry {

	/**
	 * Provides the registered consumers
	 * @return the registered sample consumers
	 */
	public List<SampleConsumer> getConsumers();

	/**
	 * Sets the number of samples to collect in the sample vector
	 * @param capacity
	 */
	public void setCapacity(int capacity);

	/**
	 * Adds a component to the consuming queue. SampleDispatcher.start calls removeConsumer with
	 * the same instance first, so restarting it does not rely on this method rejecting duplicates.
	 */
	public void addConsumer(SampleConsumer consumer);

	/**
	 * Removes the specified component from the consuming queue
	 * @param consumer
	 */
	public void removeConsumer(SampleConsumer consumer);

	/**
	 * Registers for the sample stream
	 * @return
	 */
	public boolean register();

	/**
	 * Resets the state and the buffered samples
	 */
	public void reset();

}
