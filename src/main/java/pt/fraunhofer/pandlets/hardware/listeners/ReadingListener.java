package pt.fraunhofer.pandlets.hardware.listeners;

import pt.fraunhofer.pandlets.hardware.listeners.event.SensorReading;

/**
 * Callback for scalar sensor readings, one SensorReading per call.
 */
public interface ReadingListener {
    /**
     * Scalar Sensor data
     * @param event	The sensor event
     */
    void onReading(SensorReading event);
}
