package pt.fraunhofer.mover.sensors.pressure.source;

import pt.fraunhofer.mover.sensors.pressure.PressureSample;

/**
 * Observer for pressure change provider
 */
public interface PressureListener {

    /**
     * Called once per pressure reading, with the timestamp in milliseconds and the altitude
     * already derived.
     */
    public void onPressure(PressureSample pressureSample);
}
