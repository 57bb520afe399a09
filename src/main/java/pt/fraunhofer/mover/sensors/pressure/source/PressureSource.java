package pt.fraunhofer.mover.sensors.pressure.source;

import java.util.List;

/**
 * Interface for platform sensor pressure components.
 */
public interface PressureSource {

    /**
     * Adds a subscriber to the sensor events
     * @param listener
     */
    public void addListener(PressureListener listener);

    /**
     * Initializes the sensor listener
     * @return return status of the start request
     */
    public boolean start();

    /**
     * Disables this sensor from generating sensor events
     */
    public void stop();

    /**
     * Check whether this pressure source is available
     * @return
     */
    public boolean isAvailable();

    /**
     * Provides the subscribed pressure change listeners
     * @return
     */
    public List<PressureListener> getListeners();
}
