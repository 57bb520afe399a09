package pt.fraunhofer.mover.sensors.raw;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.sensors.vector.consumer.ConsumerRegistry;
import pt.fraunhofer.mover.sensors.vector.consumer.SampleConsumer;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Forwards accelerometer events to the registered consumers.
 */
public class AndroidSensorListener implements SensorEventListener, ConsumerRegistry {

    /**
     * The SensorManager instance.
     */
    private final SensorManager sensorManager;

    /**
     * The SensorListener implementations that will be notified with data events.
     */
    private final List<SampleConsumer> listeners;

    /**
     * Background thread used to process incoming sensor events.
     */
    private HandlerThread sensorThread;

    /**
     * Handler to processed incoming sensor events.
     */
    private Handler handler;

    /**
     * @param context the android context.
     */
    public AndroidSensorListener(Context context) {

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        listeners = new ArrayList<>();
    }

    /**
     * Notifies the listeners that an event occurred.
     *
     * @param vector the vector
     */
    private void notifyListeners(VectorInfo vector) {

        // The size is read once, so a consumer added during dispatch first gets the next sample.
        int size = listeners.size();

        for (int ikl = 0; ikl < size; ++ikl) {

            try {

                listeners.get(ikl).accept(vector);

            } catch (final MoverNotCreatedException e) {

                ErrorReporter.report(e);

                // This unregisters the listener and stops the thread, but the remaining consumers
                // still get this sample.
                reset();

            } catch (final Exception e) {

                ErrorReporter.report(e);
            }
        }
    }

    /**
     * @param listener
     */
    @Override
    public void addConsumer(SampleConsumer listener) {

        // Duplicates are ignored, so a consumer gets each sample once.
        if (!listeners.contains(listener)) {

            listeners.add(listener);
        }
    }

    /**
     * @param listener
     */
    @Override
    public void removeConsumer(SampleConsumer listener) {

        listeners.remove(listener);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        // Empty
    }

    VectorInfo lastSample = null;

    /**
     * Converts the event into a vector sample and notifies the listeners.
     *
     * @param event the event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        CachedVector3 toVector = toVector(event);

        // Event time is in nanoseconds and becomes milliseconds, e.g. 1,500,000,000 ns is 1500 ms.
        lastSample = new VectorInfo(TimeUnit.NANOSECONDS.toMillis(event.timestamp), toVector);

        notifyListeners(lastSample);
    }

    /**
     * @param event
     * @return the accelerometer values of the event, or an empty vector for other sensors
     */
    private CachedVector3 toVector(SensorEvent event) {

        CachedVector3 vector = new CachedVector3();

        // Other sensor types give a default vector; only the accelerometer is registered.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            vector.setXAxis(event.values[0]);

            vector.setYAxis(event.values[1]);

            vector.setZAxis(event.values[2]);
        }

        return vector;
    }

    /**
     * Registers the listener.
     *
     * @return The success of the request.
     */
    @Override
    public boolean register() {

        // Any previous registration is removed and any previous thread is quit first, so calling
        // this again restarts delivery on a fresh thread.
        sensorManager.unregisterListener(this);

        if (sensorThread != null) {

            sensorThread.quit();
        }

        sensorThread = new HandlerThread("MoverSensorThread");

        sensorThread.start();

        handler = new Handler(sensorThread.getLooper());

        return sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), MoverConstants.SAMPLE_INTERVAL_US, handler);

    }

    /**
     * Unregisters the listener
     */
    @Override
    public void reset() {

        // Unregisters before the thread is stopped, so no events are posted to a quitting looper.
        // Calling this twice is harmless.
        sensorManager.unregisterListener(this);

        if (sensorThread == null) {

            return;
        }

        // Older versions only support quit() and not quitSafely(), but for our purposes, it is
        // acceptable to just use quit().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            sensorThread.quitSafely();

        } else {

            sensorThread.quit();
        }

        sensorThread = null;

        handler = null;
    }

    @Override
    public void setCapacity(int MAX_FILTER_CAPACITY) {

        // The argument is passed to registerListener as the sampling period. Events go to the
        // current handler, which is null before register().
        sensorManager.unregisterListener(this);

        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), MAX_FILTER_CAPACITY, handler);
    }

    @Override
    public List<SampleConsumer> getConsumers() {

        // Returns the live list, not a copy.
        return listeners;
    }

}
