package pt.fraunhofer.mover.sensors.vector.dispatch.listener;

import java.util.List;

import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Observer interface for objects that need to react to the delivery of
 * a sample batch from the dispatcher.
 */
public interface BatchListener {

	/**
	 * Notified when a new batch of samples is available
	 * @param samples The delivered set of sample vectors
	 * @throws MoverNotCreatedException 
	 */
	public void onBatch(List<VectorInfo> samples) throws MoverNotCreatedException;
	
}
