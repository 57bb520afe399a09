package pt.fraunhofer.pandlets.hardware.listeners;

import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.listeners.event.Measurement;

/**
 * The interface for sensor measurements and
 * sensor state update
 */
public interface MeasurementListener {

    /**
     * A pandlets measurement
     * @param event	The measurement
     */
    void onMeasurement(Measurement event);

    /**
     * A sensor state update
     * @param sensor	The sensor
     * @param state	The new state
     */
    void onSensorState(Sensor sensor, int state);
}
