/*
 * Feeds single-value readings from a Pandlet sensor to PressureListener objects as PressureSample
 * values with millisecond timestamps. Unlike the other sensors here, start and stop call the
 * sensor hub directly on the calling thread, with no executor hand-off.
 */
package pt.fraunhofer.golivewear.sensors;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.mover.sensors.pressure.PressureSample;
import pt.fraunhofer.mover.sensors.pressure.source.PressureListener;
import pt.fraunhofer.mover.sensors.pressure.source.PressureSource;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.pandlets.hardware.listeners.MeasurementListener;
import pt.fraunhofer.pandlets.hardware.listeners.event.Measurement;

public class SimpleSensor implements PressureSource, MeasurementListener {
    private static final String TAG = "b";
    private final List<PressureListener> listeners;
    private final Pandlet sensorSource;
    private final SensorListenerBase sensorHub;

    public SimpleSensor(SensorListenerBase sensorHub, Pandlet sensorSource) {
        // Copy-on-write, so listeners added during delivery do not disturb the loop in progress.
        this.listeners = new CopyOnWriteArrayList<>();
        this.sensorSource = sensorSource;
        this.sensorHub = sensorHub;

        Log.d(TAG, "created");
    }

    public void notifyListeners(PressureSample press) {
        // Any listener exception is reported, and delivery continues with the next listener.
        for (PressureListener listener : listeners) {
            try {
                listener.onPressure(press);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    @Override
    public void addListener(PressureListener listener) {
        listeners.add(listener);
    }

    @Override
    public List<PressureListener> getListeners() {
        // Returns the live list, so callers see and change the same listeners.
        return listeners;
    }

    @Override
    public boolean start() {
        boolean registered;

        try {
            // Returns the hub's registration result directly, or false if getting the sensor
            // throws BleException.
            registered = sensorHub.registerListener(this, sensorSource.getSensorByType(6), 3);
            Log.d(TAG, "register: " + registered);
            return registered;
        } catch (BleException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        sensorHub.unregisterListener(this);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onMeasurement(Measurement pressureMeasurement) {
        // Only values[0] is used, and the timestamp loses its sub-millisecond part: 2,500,000,000
        // ns becomes 2500 ms.
        PressureSample pressure = new PressureSample(TimeUnit.NANOSECONDS.toMillis(pressureMeasurement.timestamp), pressureMeasurement.values[0]);

        notifyListeners(pressure);
    }

    @Override
    public void onSensorState(Sensor sensor, int state) {
        // Sensor state changes are ignored.
        return;
    }
}
