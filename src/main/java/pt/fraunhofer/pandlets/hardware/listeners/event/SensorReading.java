package pt.fraunhofer.pandlets.hardware.listeners.event;

import pt.fraunhofer.pandlets.hardware.Pandlet;

/**
 * The class that describes an scalar sensor event
 */
public class SensorReading {

    /**
     * The pandlet that emitted this reading.
     */
    public final Pandlet device;

    /**
     * The value of the sensor reading
     */
    public final float value;

    /**
     * The validity of the sensor reading
     */
    public final boolean valid;

    /**
     * The timestamp of the event
     */
    public final long timestamp;

    /**
     * The only mutable field; the constructor always starts it false.
     */
    public boolean pending;

    /**
     * @param device    The pandlet which emitted the event
     * @param value     The sensor reading
     * @param valid     The validity of the reading
     * @param timestamp The timestamp of the sensor event
     */
    public SensorReading(Pandlet device, float value, boolean valid, long timestamp) {
        this.device = device;
        this.value = value;
        this.valid = valid;
        this.timestamp = timestamp;
        pending = false;
    }
}
