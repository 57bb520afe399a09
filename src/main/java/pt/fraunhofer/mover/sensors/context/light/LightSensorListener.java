/*
 * Takes a single light reading on demand and reports whether the surroundings are dark. start()
 * registers for the default light sensor, and the first light event while enabled is turned into a
 * low-light flag. That flag goes to the PocketAwareFallAlgorithm callback, and then the listener
 * unregisters itself. So start() must be called again for each new reading.
 */
package pt.fraunhofer.mover.sensors.context.light;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import pt.fraunhofer.mover.algorithms.fall.detector.PocketAwareFallAlgorithm;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Listener for light context
 */
public class LightSensorListener implements SensorEventListener {

    private static final String tag = "a";
    private SensorManager sensorManager;
    /**
     * Holds the most recent classification; it stays false until the first reading arrives.
     */
    boolean lowLight =false;
    PocketAwareFallAlgorithm callback;
    /**
     * Guards onSensorChanged so that events still queued after stop() are ignored.
     */
    boolean enabled =false;


    public LightSensorListener(Context context, PocketAwareFallAlgorithm callback) {
        sensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
        this.callback = callback;
    }

    /**
     * Request listening to the light context
     */
    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
                SensorManager.SENSOR_DELAY_NORMAL);

        enabled = true;
    }

    /**
     * Stop listening to the light context
     */
    public void stop() {
        enabled = false;
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // update light if context is listened to
        if (event.sensor.getType() == Sensor.TYPE_LIGHT && enabled) {
            // Fetched again only to log the sensor's maximum range alongside the reading.
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            LoggerFactory.getInstance().debug(tag, "light: " + event.values[0] + " -- Max: " + lightSensor.getMaximumRange());
            // low illuminance: below 15 lux
            lowLight  = event.values[0] < 15;
            // A reading of 10 lux gives true and exactly 15 gives false. A
            // MoverNotCreatedException from the callback is reported, and stop() below still runs.
            try {
                if (callback != null) {
                    callback.onPocketResult(lowLight);
                }
            } catch (MoverNotCreatedException e) {
                ErrorReporter.report(e);
            }

            // stop listening to the context till next detection trigger
            stop();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
