/*
 * Describes one sensor channel of a Pandlet by its type code, with the constructor filling range,
 * resolution, delays, wake-up flag, feature name and a type-specific driver. Each constructor call
 * takes the next number from a counter shared by all instances, so indices start at 1 and rise in
 * creation order. A type code with no case keeps the zero and maximum defaults and a null driver,
 * which callers of getDriver must allow for. getCategory maps the same type codes to categories,
 * and the Level constants give named speed values for registering listeners.
 */
package pt.fraunhofer.pandlets.hardware;

import pt.fraunhofer.pandlets.hardware.drivers.SensorDriver;
import pt.fraunhofer.pandlets.hardware.drivers.codec.CalibrationCodec;
import pt.fraunhofer.pandlets.hardware.switching.SwitchProbe;
import pt.fraunhofer.pandlets.hardware.sensor.motion.AccelerometerFull;
import pt.fraunhofer.pandlets.hardware.sensor.motion.AccelerometerInverted;
import pt.fraunhofer.pandlets.hardware.sensor.motion.AccelerometerStandard;
import pt.fraunhofer.pandlets.hardware.sensor.motion.ToggleSensor;
import pt.fraunhofer.pandlets.hardware.drivers.motion.WakeOnMotionDriver;
import pt.fraunhofer.pandlets.hardware.sensing.ConductivityProbe;
import pt.fraunhofer.pandlets.hardware.sensing.Fixed1024Probe;
import pt.fraunhofer.pandlets.hardware.sensing.LowRangeProbe;
import pt.fraunhofer.pandlets.hardware.sensing.ModeSensorProbe;
import pt.fraunhofer.pandlets.hardware.sensing.PhProbe;
import pt.fraunhofer.pandlets.hardware.sensing.RtdTemperatureProbe;
import pt.fraunhofer.pandlets.hardware.sensing.ScaledValueProbe;

/**
 * Android's Sensor equivalent.
 *
 */
public final class Sensor extends BaseSensor {
    /**
     * Shared by every Sensor and read before being incremented, so the first sensor built gets
     * index 1, the second index 2, whatever their types.
     */
    private static int nextIndex = 1;
    /**
     * Each entry divides a full scale by 0x8000 (32768) to give a per-count factor; for example,
     * index 1 is 4/32768 = 0.0001220703125.
     */
    public static final float[] accelScales = { 2f / 0x8000, 4f / 0x8000, 8f / 0x8000, 16f / 0x8000 };
    /**
     * Same form as accelScales; index 1, 500/32768 ≈ 0.0152588, is the entry the gyroscope case
     * converts to radians.
     */
    public static final float[] gyroScales = { 250f/ 0x8000, 500f/ 0x8000, 1000f / 0x8000, 2000f / 0x8000 };
    /**
     * Only index 1 is read in this class, as the resolution of type 2.
     */
    public static final float[] magScales = { 0.5996094f, 0.14990234f };
    /**
     * These values are passed as the speed code by registerListener; since they are not codes 0
     * to 5, toPeriodMicros passes them through unchanged.
     */
    public static final Level LEVEL_LOW = Level.of(10, "Low");
    public static final Level LEVEL_MEDIUM = Level.of(11, "Medium");
    public static final Level LEVEL_HIGH = Level.of(12, "High");
    private final String address;
    /**
     * Starts at Float.MAX_VALUE and changes only through setRate.
     */
    private float rate;
    private SensorDriver driver;

    /**
     * Sets every field to a default first and then lets the matching case overwrite some of them;
     * each case ends in return, so no case falls through into the next.
     */
    public Sensor(String name, int type, String address) {
        this.address = address;
        this.name = name;
        this.vendor = "Example Devices";
        this.version = 1;
        this.index = nextIndex++;
        this.type = type;
        this.maxRange = 0f;
        this.resolution = 0f;
        this.power = Float.MAX_VALUE;
        this.rate = Float.MAX_VALUE;
        this.minDelay = 0;
        this.batchDelay = 0;
        this.wakeUp = 0;
        this.featureName = "";
        this.maxDelay = Integer.MAX_VALUE;
        this.maxBatchDelay = Integer.MAX_VALUE;
        switch (type) {
            // Only the driver is set here, so range, resolution and delays keep their zero
            // defaults; getCategory gives this type category 5.
            case Integer.MAX_VALUE:
                this.driver = new CalibrationCodec();
                return;
            // The button, fall detector (103) and wake-on-motion (23) cases set only the wake-up
            // flag, feature name and driver, leaving range and resolution at zero.
            case 200:
                this.wakeUp = 1;
                this.featureName = "fraunhofer.sensor.button";
                this.driver = new SwitchProbe();
                return;
            case 1:
                this.maxRange = 39.2266f;
                // Uses the second accelerometer scale multiplied by standard gravity: 4/32768 ×
                // 9.80665 ≈ 0.0011971, while maxRange 39.2266 is 4 × 9.80665, so both describe the
                // same full scale.
                this.resolution = accelScales[1] * 9.80665f;
                this.minDelay = 2000;
                this.batchDelay = 125000;
                this.wakeUp = 0;
                this.featureName = "fraunhofer.sensor.accelerometer";
                this.driver = new AccelerometerFull();
                return;
            case 2:
                this.maxRange = 4912.0f;
                // Resolution is taken directly from magScales[1], with no unit conversion.
                this.resolution = magScales[1];
                this.minDelay = 10000;
                this.batchDelay = 125000;
                this.wakeUp = 0;
                this.featureName = "fraunhofer.sensor.magnetic_field";
                this.driver = new AccelerometerInverted();
                return;
            case 103:
                this.wakeUp = 1;
                this.featureName = "fraunhofer.sensor.fall_detector";
                this.driver = new ToggleSensor();
                return;
            case 23:
                this.wakeUp = 1;
                this.featureName = "fraunhofer.sensor.wake_on_motion";
                this.driver = new WakeOnMotionDriver();
                return;
            case 4:
                // 8.726646 is 500 × 0.017453292, which matches the resolution below: 500/32768 ×
                // 0.017453292 ≈ 0.00026632 per count.
                this.maxRange = 8.726646f;
                this.resolution = gyroScales[1] * 0.017453292f;// degrees to radians
                this.minDelay = 2000;
                this.batchDelay = 125000;
                this.wakeUp = 0;
                this.featureName = "fraunhofer.sensor.gyroscope";
                this.driver = new AccelerometerStandard();
                return;
            // The probe cases from here on set batchDelay to Integer.MAX_VALUE, unlike the 125000
            // used by the motion cases.
            case 13:
                this.maxRange = 85.0f;
                this.resolution = 0.5f;
                this.minDelay = 5000000;
                this.batchDelay = Integer.MAX_VALUE;
                this.wakeUp = 0;
                this.featureName = "fraunhofer.sensor.ambient_temperature";
                this.driver = new ScaledValueProbe();
                return;
            case 12:
                this.maxRange = 100.0f;
                this.resolution = 0.008f;
                this.minDelay = 2000000;
                this.batchDelay = Integer.MAX_VALUE;
                this.wakeUp = 0;
                this.featureName = "fraunhofer.sensor.relative_humidity";
                this.driver = new Fixed1024Probe();
                return;


            case 100:
                this.maxRange = 14.0f;
                this.resolution = 0.02f;
                this.minDelay = 5000000;
                this.batchDelay = Integer.MAX_VALUE;
                this.wakeUp = 0;
                this.featureName = "fraunhofer.sensor.ph";
                this.driver = new PhProbe();
                return;
            // Same range, resolution and delays as type 100; only the feature name and driver
            // differ.
            case 101:
                this.maxRange = 14.0f;
                this.resolution = 0.02f;
                this.minDelay = 5000000;
                this.batchDelay = Integer.MAX_VALUE;
                this.wakeUp = 0;
                this.featureName = "fraunhofer.sensor.analog_ph";
                this.driver = new ModeSensorProbe();
                return;

            // Shares the range, resolution and delays of type 13 but uses its own driver.
            case 106:
                this.maxRange = 85.0f;
                this.resolution = 0.5f;//2^-1
                this.minDelay = 5000000;
                this.batchDelay = Integer.MAX_VALUE;
                this.wakeUp = 0;
                this.featureName = "fraunhofer.sensor.h2o_temperature";
                this.driver = new RtdTemperatureProbe();
                return;
            case 102:
                this.maxRange = 200.0f;
                this.resolution = 0.002f;
                this.minDelay = 5000000;
                this.batchDelay = Integer.MAX_VALUE;
                this.wakeUp = 0;
                this.featureName = "fraunhofer.sensor.ec";
                this.driver = new ConductivityProbe();
                return;

            case 6:
                this.maxRange = 1100.0f;
                this.resolution = 0.12f;
                this.minDelay = 1000000;
                this.batchDelay = Integer.MAX_VALUE;
                this.wakeUp = 0;
                this.featureName = "fraunhofer.sensor.pressure";
                this.driver = new LowRangeProbe();
                return;
        }

    }

    public String getAddress() {
        return address;
    }

    /**
     * Protected on a final class, so in practice only code in this package can change the rate.
     */
    protected void setRate(float rate) {
        this.rate = rate;
    }

    protected float getRate() {
        return rate;
    }

    /**
     * Null for any type code that has no constructor case.
     */
    public SensorDriver getDriver() {
        return driver;
    }

    /**
     * The driver is appended through its own toString, and until setRate is called the rate prints
     * as 3.4028235E38.
     */
    @Override
    public String toString() {
        return "{Sensor " +
                "name=\"" + name + "\", " +
                "vendor=\"" + vendor + "\", " +
                "version=" + version + ", " +
                "type=" + type + ", " +
                "maxRange=" + maxRange + ", " +
                "resolution=" + resolution + ", " +
                "power=" + power + ", " +
                "minDelay=" + minDelay + ", " +
                "address=" + address + ", " +
                "driver=" + driver + ", " +
                "rate=" + rate +
                "}";
    }

    /**
     * Get the category of this sensor's type. Known Pandlets types map to fixed
     * categories; other types fall back to the base category lookup.
     *
     * @param sensor the sensor
     * @return the category of the sensor's type
     */
    static int getCategory(Sensor sensor) {
        // Each listed Pandlets type returns category 1 before the fallback is reached; for
        // example, type 106 stops at the second test.
        if (sensor.getType() == 100 || sensor.getType() == 101)
            return 1;
        if (sensor.getType() == 106)
            return 1;
        if (sensor.getType() == 13)
            return 1;
        if (sensor.getType() == 102)
            return 1;
        if (sensor.getType() == 6)
            return 1;
        if (sensor.getType() == 12)
            return 1;
        if (sensor.getType() == 200)
            return 1;
        if (sensor.getType() == 103)
            return 1;
        // The calibration type is the only one given category 5.
        if (sensor.getType() == Integer.MAX_VALUE)
            return 5;
        // Types with no test here, such as 1, 2, 4 and 23, reach the two-argument getCategory with
        // 17.
        return getCategory(sensor, 17);
    }

    /**
     * Pairs a speed value with a display label; because the constructor and of() are
     * package-private, only this package can create levels such as the three constants above.
     */
    public static class Level {
        public final int value;
        public final String label;

        Level(int value, String label) {
            this.value = value;
            this.label = label;
        }

        /**
         * Just calls the constructor with no caching, so equal arguments still give distinct
         * objects.
         */
        static Level of(int value, String label) {
            return new Level(value, label);
        }
    }
}
