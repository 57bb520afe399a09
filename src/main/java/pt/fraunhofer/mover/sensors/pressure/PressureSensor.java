/*
 * Connects the device's default pressure sensor to PressureListener subscribers. start() registers
 * at normal delay. Each event becomes a PressureSample, with its timestamp in milliseconds and its
 * pressure taken from values[0], and is dispatched to every listener in the order they were added.
 */
package pt.fraunhofer.mover.sensors.pressure;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.mover.sensors.pressure.source.PressureListener;
import pt.fraunhofer.mover.sensors.pressure.source.PressureSource;

/**
 * Implements integration with the android pressure/altitude sensor
 */
public class PressureSensor implements SensorEventListener, PressureSource {

    /* Android sensor framework access */
    SensorManager sensorManager;
    Sensor sensor;

    /** third party subscribers to this source*/
    protected List<PressureListener> listeners;

    public PressureSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // This is null on devices without a pressure sensor, which isAvailable() reports.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        listeners = new ArrayList<>();
    }

    /**
     * Dispatches a pressure event to subscribed listeners
     * @param sample
     */
    public void dispatch(PressureSample sample) {
        // Runs on the sensor callback thread; if one listener throws, the listeners after it are
        // not called.
        for (PressureListener listener : listeners) {
            listener.onPressure(sample);
        }
    }

    @Override
    public void addListener(PressureListener listener) {
       // Duplicates are not checked, so a listener added twice receives each sample twice.
       listeners.add(listener);
    }

    @Override
    public boolean start() {
        // Returns false when the framework refuses the registration.
        return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
       // Converts the event time from nanoseconds to milliseconds, so 2,500,000,000 ns becomes
       // 2500 ms.
       PressureSample sample = new PressureSample(sensorEvent.timestamp / (1000 * 1000) , sensorEvent.values[0] );
        dispatch(sample);
    }

    @Override
    public boolean isAvailable() {
        return sensor != null;
    }

    @Override
    public List<PressureListener> getListeners() {
        // Returns the live list itself, so a caller's changes alter later dispatch.
        return listeners;
    }
}
