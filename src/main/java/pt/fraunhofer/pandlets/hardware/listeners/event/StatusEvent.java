package pt.fraunhofer.pandlets.hardware.listeners.event;

import pt.fraunhofer.pandlets.hardware.Sensor;

/**
 * The class that describes a change in sensor state
 */
public class StatusEvent {

    /**
     * The reported state
     */
    public int status;

    /**
     * The sensor reporting the state
     */
    public Sensor sensor;

    /**
     * The timestamp of the event
     */
    public long timestamp;

    /**
     * The caller fills in every field after construction; none are set here.
     */
    public StatusEvent() {
    }
}
