package pt.fraunhofer.pandlets.hardware.listeners.event;

import pt.fraunhofer.pandlets.hardware.Sensor;

/**
 * The class that describes an Measurement
 */
public class Measurement {
    public Sensor sensor;

    /**
     * The sensor measurements
     */
    public final float[] values;

    /**
     * The index of the measurements
     */
    public int index;

    /**
     * The timestamp of the event
     */
    public long timestamp;

    /**
     * @param size The size of the measurements
     */
    public Measurement(int size) {
        // The array length is fixed here; its elements stay writable even though the reference is
        // final.
        this.values = new float[size];
    }
}
