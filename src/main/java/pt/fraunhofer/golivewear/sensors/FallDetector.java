/*
 * Adapts a Pandlet's fall sensor to the Mover fall algorithm. start registers this object as a
 * measurement listener on the sensor hub, each incoming measurement becomes a fall notification,
 * and stop unregisters it. Both run inline on any thread other than the main thread and are handed
 * to the shared executor from the main thread. Sensitivity is read from Mover settings at
 * registration time, so a settings change takes effect on the next start.
 */
package pt.fraunhofer.golivewear.sensors;

import android.os.Looper;

import java.util.concurrent.ExecutorService;

import pt.fraunhofer.mover.algorithms.fall.detector.FallAlgorithm;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.pandlets.hardware.listeners.MeasurementListener;
import pt.fraunhofer.pandlets.hardware.listeners.event.Measurement;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class FallDetector extends FallAlgorithm implements MeasurementListener {
    private static final String TAG = "c";
    private final SensorListenerBase sensorHub;
    private final Pandlet sensorSource;
    private final ExecutorService executor;

    /**
     * Only stores its collaborators; nothing is registered until start is called.
     */
    public FallDetector(final ExecutorService executor, SensorListenerBase sensorHub, Pandlet sensorSource) {
        AppLog.logDebugWithTag(TAG, "Creating");
        this.sensorHub = sensorHub;
        this.sensorSource = sensorSource;
        this.executor = executor;
    }

    @Override
    public void initialize() {
        AppLog.logDebugWithTag(TAG, "updatePhoneUsage (does nothing TODO)");
    }

    @Override
    public void start() {
        // A thread with no Looper returns null here, which differs from the main looper, so plain
        // worker threads also register inline.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            registerFallSensor();
        } else {
            // From the main thread the work is queued and start returns at once, before
            // registration has succeeded or failed.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    registerFallSensor();
                }
            });
        }
    }

    private void registerFallSensor() {
        AppLog.logDebugWithTag(TAG, "start");

        boolean registered;
        try {
            Sensor.Level l;
            // Throws MoverNotCreatedException if the Mover singleton does not exist yet; it is
            // caught below, so nothing is registered.
            MoverConstants.FallDetectorSensibility sensitivity = Mover.getInstance().getSettings().getFallDetectorSensibility();

            switch (sensitivity) {
                case LOW:
                    l = Sensor.LEVEL_LOW;
                    break;
                case MEDIUM:
                    l = Sensor.LEVEL_MEDIUM;
                    break;
                case HIGH:
                    l = Sensor.LEVEL_HIGH;
                    break;
                // Any sensitivity outside the three named ones maps to the medium level instead of
                // aborting registration.
                default:
                    AppLog.logWarnWithTag(TAG, "Unknown sensibility, falling back to medium");
                    l = Sensor.LEVEL_MEDIUM;
                    break;
            }

            // The level goes where other sensors pass a sampling rate; the registration result is
            // only logged and never reaches the caller.
            registered = sensorHub.registerListener(this, sensorSource.getSensorByType(103), l);

            AppLog.logDebugWithTag(TAG, "register to fall sensor: " + registered);
        } catch (BleException | MoverNotCreatedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void stop() {
        // Same thread rule as start; from the main thread the unregister happens later, on the
        // executor.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppLog.logDebugWithTag(TAG, "stop in worker thread");
            sensorHub.unregisterListener(this);
        } else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    AppLog.logDebugWithTag(TAG, "stop in executor");
                    sensorHub.unregisterListener(FallDetector.this);
                }
            });
        }
    }

    @Override
    public void sendSamples() {
        AppLog.logDebugWithTag(TAG, "saveEventsLog (does nothing)");
    }

    @Override
    public void onSensorState(Sensor sensor, int state) {
        AppLog.logDebugWithTag(TAG, "onAccuracyChanged");
    }

    @Override
    public void onMeasurement(Measurement fallMeasure) {
        AppLog.logErrorWithTag(TAG, "onSensorChanged " + fallMeasure);

        // Every measurement from the registered sensor counts as a fall; its values are only
        // logged and never inspected.
        try {
            notifyFall();
        } catch (MoverNotCreatedException e) {
            e.printStackTrace();
        }
    }
}
