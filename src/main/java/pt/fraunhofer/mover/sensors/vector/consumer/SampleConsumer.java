package pt.fraunhofer.mover.sensors.vector.consumer;

import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Interface defining the behaviour of a component that consumes the
 * continuous stream of acceleration samples. Implementations may filter, 
 * buffer, transform, or store the received sample vectors.
 * 
 */
public interface SampleConsumer {

	/**
	 * Processes a new sample vector
	 * @param sample
	 * @throws MoverNotCreatedException 
	 */
	public void accept(VectorInfo sample) throws MoverNotCreatedException;

}
