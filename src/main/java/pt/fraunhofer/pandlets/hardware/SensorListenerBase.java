package pt.fraunhofer.pandlets.hardware;

import android.content.Context;
import android.os.Handler;

import pt.fraunhofer.core.FileLogger;
import pt.fraunhofer.pandlets.hardware.listeners.MeasurementListener;

public abstract class SensorListenerBase extends PandletsBinder {
    protected final static String TAG = "i";
    /**
     * Static and shared by all subclasses; release clears it.
     */
    protected static SensorListenerBase instance;

    protected SensorListenerBase(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * Unbind and cleanup listener.
     */
    public void release() {
        if (this.bound) {
            appContext.unbindService(connection);
            this.bound = false;
        }
        instance = null;
    }

    /**
     * Unregister a listener from all of its sensors.
     *
     * @param listener {@link MeasurementListener} implementing callback methods.
     */
    public void unregisterListener(MeasurementListener listener) {
        // A null listener is dropped silently, without a log entry.
        if (listener == null) {
            return;
        }
        this.unregisterInternal(listener, null);
    }

    /**
     * Register a listener for a fall detector sensor (type 103) with the given level.
     *
     * @param listener {@link MeasurementListener} implementing callback methods
     * @param sensor   fall detector {@link Sensor} to be monitored
     * @param accuracy level passed as the speed value
     * @return true if successful
     */
    public boolean registerListener(MeasurementListener listener, Sensor sensor, Sensor.Level accuracy) {
        // Only fall detectors (type 103) are accepted; the level value, such as 10 for LEVEL_LOW,
        // becomes the speed and is used as a 10 microsecond period.
        if (sensor.getType() != 103) {
            FileLogger.logError(TAG, "registerListener(): Wrong sensor type for this method.");
            return false;
        }
        return registerListener(listener, sensor, accuracy.value, null);
    }

    /**
     * Register a listener for a specific sensor. Fall detector (103) and
     * wake-on-motion (23) sensors are rejected.
     *
     * @param listener {@link MeasurementListener} implementing callback methods
     * @param sensor   {@link Sensor} to be monitored
     * @param speed    an integer indicating the speed at with events are sent to the listener.
     *                 Valid values are:
     *                 <p><code>0</code>: ultra fast, no delay</p>
     *                 <p><code>1</code>: 10ms delay</p>
     *                 <p><code>2</code>: 20ms delay</p>
     *                 <p><code>3</code>: 125ms delay</p>
     *                 <p><code>4</code>: 10ms delay</p>
     *                 <p><code>5</code>: 1ms delay</p>
     *                 Other values are used as the period in microseconds.
     * @return true if successful
     */
    public boolean registerListener(MeasurementListener listener, Sensor sensor, int speed) {
        // Types 103 and 23 have their own register methods and are refused here.
        if (sensor.getType() == 103 || sensor.getType() == 23) {
            FileLogger.logError(TAG, "registerListener(): Wrong sensor type for this method.");
            return false;
        }
        return registerListener(listener, sensor, speed, null);
    }

    /**
     * Register a listener for a wake-on-motion sensor (type 23).
     *
     * @param listener {@link MeasurementListener} implementing callback methods
     * @param sensor   wake-on-motion {@link Sensor} to be monitored
     * @return true if successful
     */
    public boolean registerListenerForSensor(MeasurementListener listener, Sensor sensor) {
        if (sensor.getType() != 23) {
            FileLogger.logError(TAG, "registerListener(): Wrong sensor type for this method.");
            return false;
        }
        // Integer.MAX_VALUE is not a speed code, so it is passed through unchanged as the period.
        return registerListener(listener, sensor, Integer.MAX_VALUE, null);
    }

    protected boolean registerListener(MeasurementListener listener, Sensor sensor, int speed, Handler handler) {
        // Batch size and reporting latency are always 0 on this path.
        return registerInternal(listener, sensor, toPeriodMicros(speed), handler, 0, 0);
    }

    /**
     * Convert speed code to a period in microseconds.
     *
     * @param speedCode speed code, usually between 0 and 5.
     * @return 0 for code 0.
     * <br/>10000 for code 1.
     * <br/>20000 for code 2.
     * <br/>125000 for code 3.
     * <br/>10000 for code 4.
     * <br/>1000 for code 5.
     * <br/>the code itself for any other value.
     */
    private static int toPeriodMicros(int speedCode) {
        // Values 0 to 5 are read as codes, so a raw period of 1 to 5 microseconds cannot be
        // requested; codes 1 and 4 both map to 10000. Any other value, negative included, is
        // returned unchanged.
        int us;
        switch (speedCode) {
            case 0:
                us = 0;
                break;
            case 1:
                us = 10000;
                break;
            case 2:
                us = 20000;
                break;
            case 3:
                us = 125000;
                break;
            case 4:
                us = 10000;
                break;
            case 5:
                us = 1000;
                break;
            default:
                us = speedCode;
                break;
        }
        return us;
    }

    /**
     * Register a listener for a specific sensor.
     *
     * @param listener       object implementing {@link MeasurementListener}
     * @param sensor         {@link Sensor} to be monitored
     * @param samplingPeriod desired interval in which events are received, in microseconds
     * @param handler        asynchronous execution handler
     * @param batchSize      batch size
     * @param latencyUs      reporting latency in microseconds
     */
    protected abstract boolean registerInternal(MeasurementListener listener,
                                                Sensor sensor, int samplingPeriod, Handler handler,
                                                int batchSize, int latencyUs);

    /**
     * Unregister a listener from the given sensor, or from all of its sensors when it is null.
     */
    protected abstract void unregisterInternal(MeasurementListener listener, Sensor sensor);
}
