/*
 * Shared enums for sensor source, fall-detector sensitivity and phone placement, plus the sampling
 * period: 1,000,000 µs / 33 truncates to 30303 µs.
 */
package pt.fraunhofer.mover.system;

import java.util.concurrent.TimeUnit;

public interface MoverConstants {

    enum SensorSource {
        PHONE, EXTERNAL_SENSOR
    }

    enum FallDetectorSensibility {
        LOW, MEDIUM, HIGH
    }

    enum PhoneUsage {
        POCKET, BELT, CHEST, HAND, CALL, PLUGGED, UPPER_BODY_GENERIC, ARM, GLW
    }

    // sensor sampling period in microseconds (33 Hz)
    int SAMPLE_INTERVAL_US = (int) (TimeUnit.SECONDS.toMicros(1) / 33);
}
