/*
 * Pairs one accelerometer reading with a time in milliseconds; AndroidSensorListener converts the
 * event's nanosecond timestamp, and SensorController.accept feeds it to its rate counter.
 */
package pt.fraunhofer.mover.sensors.raw;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;

public class VectorInfo {

    long timestamp;

    /**
     * getVector returns this reference as is, so every consumer shares one instance.
     */
    CachedVector3 vector;

    public VectorInfo(long timestamp, CachedVector3 vector) {

        this.timestamp = timestamp;

        this.vector = vector;
    }

    public long getTimestamp() {

        return timestamp;
    }

	public void setTimestamp(long timestamp) {

		this.timestamp = timestamp;
	}

    public CachedVector3 getVector() {

        return vector;
    }

    @Override
    public String toString() {
        return "VectorInfo [timestamp=" + timestamp + ", vector=" + vector + "]";
    }
}
