package pt.fraunhofer.pandlets.hardware;

/**
 * The fields and read-outs that Sensor shares with Android's Sensor. The type numbers are
 * Android's; a sensor's handle is its index, which no other sensor of any pandlet shares, so two
 * wearables of one type keep their sensors apart.
 */
public abstract class BaseSensor {
    protected String name;
    protected String vendor;
    protected String featureName;
    protected int version;
    protected int index;
    protected int type;
    protected int minDelay;
    protected int batchDelay;
    protected int wakeUp;
    protected int maxDelay;
    protected int maxBatchDelay;
    protected float maxRange;
    protected float resolution;
    protected float power;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getHandle() {
        return index;
    }

    /**
     * The handle, under the name the sensor queues key their sensors by.
     */
    public int getSensorType() {
        return index;
    }

    /**
     * Units per raw count.
     */
    public float getScale() {
        return resolution;
    }

    /**
     * 0 continuous; 2 one-shot for the event sensors that wake the phone (button, fall, motion).
     */
    public int getReportingMode() {
        return wakeUp == 1 ? 2 : 0;
    }

    /**
     * The length of the values array of a sensor, as Android's getMaxLengthValuesArray.
     */
    static int getCategory(BaseSensor sensor, int sdkLevel) {
        switch (sensor.getType()) {
            case 1:
            case 2:
            case 4:
                return 3;
            default:
                return 1;
        }
    }
}
