/*
 * Wraps the platform significant-motion trigger sensor as a source of event timestamps for
 * registered listeners. startListening arms the sensor only when isAvailable passes. When the
 * platform fires onTrigger, the Mover sensor controller's registry is restarted, then the event
 * timestamp is stored and passed to each listener in list order. A listener failing with
 * MoverNotCreatedException makes the source cancel its trigger; any other listener exception is
 * reported and delivery carries on.
 */
package pt.fraunhofer.mover.sensors.trigger;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.mover.sensors.trigger.listener.TimestampListener;
import pt.fraunhofer.mover.sensors.trigger.listener.TriggerSource;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

@TargetApi(18)
public class TriggerSensor extends TriggerEventListener implements TriggerSource {

    private static final String TAG = "a";
    private final SensorManager sensorManager;
    private final Sensor triggerSensor;
    private final List<TimestampListener> listeners;
    /**
     * Last delivered event time, copied from TriggerEvent.timestamp (nanoseconds) just before
     * listeners are notified.
     */
    private long timestamp;

    public TriggerSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when the device has no significant-motion sensor; isAvailable checks again before
        // the sensor is armed.
        triggerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
        listeners = new ArrayList<>();
    }

    @Override
    public void onTrigger(TriggerEvent event) {

        try {
            // If no Mover instance is reachable, the failure is only printed and the timestamp is
            // still delivered.
            Mover.getInstance().getSensorManager().restartRegistry(true);
        } catch (MoverNotCreatedException e) {
            e.printStackTrace();
        }
        timestamp = event.timestamp;
        notifyListeners();
    }

    private void notifyListeners() {
        // Size is read once, so a listener added during delivery is not called until the next
        // event.
        for (int i = 0, size = listeners.size(); i < size; i++) {
            try {
                listeners.get(i).onTimestamp(timestamp);
            } catch (MoverNotCreatedException e) {
                ErrorReporter.report(e);
                // The loop keeps going after cancelling, so later listeners still get this
                // timestamp.
                stopListening();
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    @Override
    public void addListener(TimestampListener listener) {
        // Prevent duplicates
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public List<TimestampListener> getListeners() {
        // Returns the live list, so additions made through it skip the duplicate check in
        // addListener.
        return listeners;
    }

    @Override
    public boolean startListening() {
        if (!isAvailable()) {
            return false;
        }

        // Passes through the platform's result, which is false when the request is refused.
        return sensorManager.requestTriggerSensor(this, triggerSensor);
    }

    @Override
    public void stopListening() {
        sensorManager.cancelTriggerSensor(this, triggerSensor);
    }

    @Override
    public boolean isAvailable() {
        // The API 18 check matches the @TargetApi(18) level needed for trigger sensors.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION) != null;
    }
}
