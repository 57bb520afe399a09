/*
 * Holds one pressure reading with its timestamp and the altitude worked out once when the sample
 * is built.
 */
package pt.fraunhofer.mover.sensors.pressure;

import android.hardware.SensorManager;

/**
 * Model of pressure observations
 */
public class PressureSample {

    long timestamp;
    double pressure;
    double altitude;

    public PressureSample(long timestamp, double pressure) {
        this.timestamp = timestamp;
        this.pressure = pressure;
        this.altitude = toAltitude(pressure);
    }

    private double toAltitude(double pressure) {
        // Standard-atmosphere formula giving feet, which 0.3048 converts to metres. At standard
        // pressure the ratio is 1, so the altitude is 0.
        return (1.0 - Math.pow((pressure / SensorManager.PRESSURE_STANDARD_ATMOSPHERE), 0.190284)) * 145366.45 * 0.3048;
    }

    public double getAltitude() {
        return  altitude;
    }

}
