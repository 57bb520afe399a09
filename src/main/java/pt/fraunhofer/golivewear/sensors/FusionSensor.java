/*
 * Streams three-axis samples from a Pandlet sensor to a set of SampleConsumer objects. register
 * subscribes this object to the sensor hub at the default Mover sampling interval, setCapacity
 * re-subscribes with a new value, and reset unsubscribes. Each of these runs inline off the main
 * thread and on the executor otherwise. Each measurement is wrapped as a VectorInfo with a
 * millisecond timestamp and handed to every consumer in turn.
 */
package pt.fraunhofer.golivewear.sensors;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.sensors.vector.consumer.ConsumerRegistry;
import pt.fraunhofer.mover.sensors.vector.consumer.SampleConsumer;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.pandlets.hardware.listeners.MeasurementListener;
import pt.fraunhofer.pandlets.hardware.listeners.event.Measurement;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class FusionSensor implements ConsumerRegistry, MeasurementListener {
    private static final String TAG = "a";
    /**
     * Copy-on-write, so consumers can be added or removed while a sample is being delivered;
     * iteration works on a snapshot and does not throw ConcurrentModificationException.
     */
    private final List<SampleConsumer> listeners;
    private final SensorListenerBase sensorHub;
    private final Pandlet sensorSource;
    private final ExecutorService executor;
    /**
     * Holds only the most recent sample and is overwritten on each measurement.
     */
    private VectorInfo sample = null;

    public FusionSensor(final ExecutorService executor, SensorListenerBase sensorHub, Pandlet sensorSource) {
        this.listeners = new CopyOnWriteArrayList<>();

        this.sensorHub = sensorHub;
        this.sensorSource = sensorSource;
        this.executor = executor;

        AppLog.logDebugWithTag(TAG, "created");
    }

    /**
     * A failing consumer does not stop delivery of the same sample to the remaining consumers.
     */
    private void notifyListeners(VectorInfo sample) {
        for (SampleConsumer listener : listeners) {
            try {
                listener.accept(sample);
            } catch (MoverNotCreatedException e) {
                ErrorReporter.report(e);

                // A missing Mover instance unsubscribes from the sensor, so no further samples
                // arrive until register is called again; consumers after this one still receive
                // the current sample.
                reset();
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    @Override
    public void addConsumer(SampleConsumer consumer) {
        listeners.add(consumer);
    }

    @Override
    public void removeConsumer(SampleConsumer consumer) {
        listeners.remove(consumer);
    }

    @Override
    public List<SampleConsumer> getConsumers() {
        // Returns the live list, not a copy, so changes made through it affect delivery.
        return listeners;
    }

    @Override
    public boolean register() {
        if (isOffMainThread()) {
            return registerSensor();
        } else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    registerSensor();
                }
            });
        }

        // When the work is queued, true means only that it was submitted; the real registration
        // result is logged by registerSensor and not returned.
        return true;
    }

    private boolean registerSensor() {
        boolean registered;
        try {
            registered = sensorHub.registerListener(this, sensorSource.getSensorByType(1), MoverConstants.SAMPLE_INTERVAL_US);
            AppLog.logDebugWithTag(TAG, "register success: " + registered);
            return registered;
        } catch (BleException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void reset() {
        AppLog.logDebugWithTag(TAG, "stop");
        if (isOffMainThread()) {
            sensorHub.unregisterListener(this);
        } else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    sensorHub.unregisterListener(FusionSensor.this);
                }
            });
        }
    }

    @Override
    public void setCapacity(final int rate) {
        if (isOffMainThread()) {
            applyRate(rate);
        } else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    applyRate(rate);
                }
            });
        }
    }

    /**
     * Unregisters first so the listener is not registered twice; if getting the sensor throws, the
     * listener stays unregistered and the error is reported.
     */
    private void applyRate(int rate) {
        boolean registered;
        AppLog.logDebugWithTag(TAG, "Applying new rate: " + rate);
        sensorHub.unregisterListener(this);
        try {
            registered = sensorHub.registerListener(this, sensorSource.getSensorByType(1), rate);
            AppLog.logDebugWithTag(TAG, "new rate register success: " + registered);
        } catch (BleException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onMeasurement(Measurement event) {
        // values[0], values[1] and values[2] become the x, y and z axes, so each measurement must
        // carry at least three values.
        CachedVector3 cachedVector3 = new CachedVector3();
        cachedVector3.setXAxis(event.values[0]);
        cachedVector3.setYAxis(event.values[1]);
        cachedVector3.setZAxis(event.values[2]);

        // Converting nanoseconds to milliseconds truncates: a timestamp of 1,999,999,999 ns
        // becomes 1999 ms.
        this.sample = new VectorInfo(TimeUnit.NANOSECONDS.toMillis(event.timestamp), cachedVector3);
        this.notifyListeners(sample);
    }

    @Override
    public void onSensorState(Sensor sensor, int state) {
        return;
    }

    private static boolean isOffMainThread() {
        return Looper.myLooper() != Looper.getMainLooper();
    }
}
