package pt.fraunhofer.mover.sensors.throttle;

import pt.fraunhofer.mover.sensors.raw.VectorInfo;

/**
 * filter returns the sample to keep it or null to drop it.
 */
public interface Throttle {

	 public VectorInfo filter(VectorInfo sample);

	 public void reset();

	/**
	 * Sets the point in time in which the next sampling should start
	 * @param timestamp
	 */
	public void setNextAllowed(long timestamp);
}
