/*
 * Turns a one-shot motion event from a Pandlet sensor into timestamp callbacks for
 * TimestampListener objects. startListening subscribes this object to the sensor hub and
 * stopListening unsubscribes, inline off the main thread or through the executor from it. When an
 * event arrives the sensor is unsubscribed, the Mover sensor registry is restarted, and every
 * listener receives the event timestamp.
 */
package pt.fraunhofer.golivewear.sensors;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import pt.fraunhofer.mover.sensors.trigger.listener.TimestampListener;
import pt.fraunhofer.mover.sensors.trigger.listener.TriggerSource;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.pandlets.hardware.listeners.MeasurementListener;
import pt.fraunhofer.pandlets.hardware.listeners.event.Measurement;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SignificantMotionSensor implements TriggerSource, MeasurementListener {
    private static final String TAG = "e";
    private final SensorListenerBase sensorHub;
    private final Pandlet sensorSource;

    private final ExecutorService executor;
    /**
     * Not a concurrent list, so listeners should be added only while no measurement is being
     * delivered.
     */
    private final List<TimestampListener> listeners;

    public SignificantMotionSensor(final ExecutorService executor, SensorListenerBase sensorHub, Pandlet sensorSource) {
        this.sensorHub = sensorHub;
        this.sensorSource = sensorSource;
        this.executor = executor;
        listeners = new ArrayList<>();
    }

    @Override
    public void addListener(TimestampListener listener) {
        // Duplicates are detected with equals, so adding the same listener twice leaves one entry.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public List<TimestampListener> getListeners() {
        return listeners;
    }

    @Override
    public boolean startListening() {
        AppLog.logDebugWithTag(TAG, "Glw Significant motion started");

        if (isOffMainThread()) {
            return registerSensor();
        } else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    registerSensor();
                }
            });

            // True here means only that registration was queued, not that it succeeded.
            return true;
        }
    }

    @Override
    public void stopListening() {
        AppLog.logDebugWithTag(TAG, "stop");
        if (isOffMainThread()) {
            sensorHub.unregisterListener(this);
        } else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    sensorHub.unregisterListener(SignificantMotionSensor.this);
                }
            });
        }
    }

    @Override
    public boolean isAvailable() {
        // Reports availability unconditionally; a missing sensor only shows up when registration
        // runs.
        return true;
    }

    @Override
    public void onMeasurement(Measurement event) {
        String logSignificantMotion = "Significant motion detected";
        AppLog.logDebugWithTag(TAG, logSignificantMotion);

        // Stop listening once motion has been detected
        try {
            // If Mover is not created, the sensor restart is skipped but listeners are still
            // notified below.
            stopListening();

            Mover.getInstance().getSensorManager().restartRegistry(true);
        } catch (MoverNotCreatedException e) {
            e.printStackTrace();
        }

        // Listeners get the event timestamp unconverted, unlike the millisecond values the other
        // sensors here emit; a listener throwing MoverNotCreatedException does not stop the rest.
        for (TimestampListener tl : listeners) {
            try {
                tl.onTimestamp(event.timestamp);
            } catch (MoverNotCreatedException e) {
                e.printStackTrace();
            }
        }

        // Unsubscribes again after the listeners have run; the listener stays off until
        // startListening is called again.
        stopListening();
    }

    @Override
    public void onSensorState(Sensor sensor, int state) {
        return;
    }

    private static boolean isOffMainThread() {
        return Looper.myLooper() != Looper.getMainLooper();
    }

    private boolean registerSensor() {
        boolean registered;

        try {
            Sensor sensor = sensorSource.getSensorByType(23);
            // Registered without a rate or level, unlike the streaming sensors.
            registered = sensorHub.registerListenerForSensor(this, sensor);
            AppLog.logDebugWithTag(TAG, "register success: " + registered);
            return registered;
        } catch (BleException e) {
            e.printStackTrace();
            // A BleException is only printed; an inline caller sees false.
            return false;
        }
    }
}
