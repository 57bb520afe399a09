package pt.fraunhofer.golivewear;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.pandlets.hardware.listeners.MeasurementListener;
import pt.fraunhofer.pandlets.hardware.listeners.event.Measurement;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Turns button measurements into press, release, click, long click and long press events. Press,
 * release and click callbacks run on the thread that delivers the measurement. The long press
 * callback runs on the main thread.
 */
public class ButtonHandler implements MeasurementListener {
    private static final String TAG = "b";

    public interface ClickListener {
        /**
         * Called when the user clicks the button
         */
        void onClicked();
    }

    public interface LongClickListener {
        /**
         * Called when the user releases the button after a long click (after #LongPressListener)
         * @consumed Use the return boolean to indicate when this event is consumed,
         * i.e. we do nothing else
         */
        boolean onLongClicked();
    }

    public interface LongPressListener {
        /**
         * User keeps pressing the button for longer than 1s (called once)
         * @consumed Use the return boolean to indicate when this event is consumed,
         * i.e. we do nothing else
         */
        boolean onLongPressed();
    }

    public interface PressListener {
        /**
         * Notifies a click start
         */
        void onPressed();
        /**
         * Notifies a click end
         */
        void onReleased();
    }

    /**
     * A null field means no listener of that kind. releaseListener receives both onPressed and
     * onReleased.
     */
    static class ButtonListeners {
        ClickListener clickListener;
        LongClickListener longClickListener;
        LongPressListener longPressListener;
        PressListener releaseListener;
    }

    private ButtonListeners listeners;
    private Handler handler;

    private boolean pressed = false;
    private long pressTime = -1;
    private boolean longPressConsumed;

    public ButtonHandler() {
        // to be able to use the default instance of the looper
        handler = new Handler(Looper.getMainLooper());
    }

    /** Removes all listeners and pending long press checks */
    public void destroy() {
        AppLog.logDebugWithTag(TAG, "Destroying " + TAG);
        ButtonListeners listeners1 = getListeners();
        listeners1.clickListener = null;
        listeners1.longClickListener = null;
        listeners1.longPressListener = null;
        listeners1.releaseListener = null;
        handler.removeCallbacks(longPressTask);
        // The handler is null after this, so no measurement may arrive once destroy has run.
        handler = null;
    }

    /**
     * Listens for button events
     * @param sensorListener
     * @param pandlet
     * @return {@code true} if successful, {@code false otherwise}
     */
    public boolean register(SensorListenerBase sensorListener, Pandlet pandlet) {
        try {
            boolean success = sensorListener.registerListener(this,
                    pandlet.getSensorByType(200), 4);
            AppLog.logDebugWithTag(TAG, "Register to button: " + success);
            return success;
        } catch (BleException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "Failed to start");
            return false;
        }
    }

    /** Frees up resources, no more events are notified */
    public void unregister(SensorListenerBase sensorListener) {
        sensorListener.unregisterListener(this);
    }

    /** Click detection, a value of 0 while pressed ends the click */
    @Override
    public void onMeasurement(Measurement measurement) {
        // The timestamp is in nanoseconds. For example, 1_500_000_000 ns becomes 1500 ms.
        long now = TimeUnit.NANOSECONDS.toMillis(measurement.timestamp);
        // A zero only ends a press that is in progress. Any non-zero value, or a zero while not
        // pressed, starts a press again: it resets pressTime, calls onPressed and posts another
        // long press check.
        if (!pressed || measurement.values[0] != 0f) {
            pressed = true;
            pressTime = now;
            onPress();
            // long press only triggers after 1 sec
            handler.postDelayed(longPressTask, 1000);
        } else {
            boolean consumed;
            synchronized (this) {
                pressed = false;
                // This removes every pending long press check, including ones posted by repeated press
                // values.
                handler.removeCallbacks(longPressTask);
                consumed = longPressConsumed;
                longPressConsumed = false;
            }
            onRelease();
            // When the long press was consumed, the release produces no click or long click. The
            // flag is cleared for the next press.
            if (consumed) {
                AppLog.logDebugWithTag(TAG, "This event was already consumed!");
                return;
            }
            long duration = now - pressTime;
            AppLog.logDebugWithTag(TAG, "click time: "+duration+"ms");
            // Example: pressed at 1000 ms and released at 2200 ms gives 1200 ms, so a long click
            // is tried first. A plain click follows when the long click is not consumed or has no
            // listener.
            if (duration >= 1000) {
                if (!onLongClick()) onClick();
            } else {
                onClick();
            }
        }
    }

    /**
     * Runs on the main looper 1000 ms after a press, unless a release removes it first. Its result
     * decides whether the release is swallowed.
     */
    private Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            synchronized (ButtonHandler.this) {
                if (!pressed) return;
                longPressConsumed = onLongPress();
                AppLog.logDebugWithTag(TAG, "long press release consumed: " + longPressConsumed);
            }
        }
    };

    private void onPress() {
        AppLog.logDebugWithTag(TAG, "onPress");
        if (getListeners().releaseListener != null) {
            getListeners().releaseListener.onPressed();
        }
    }

    private void onRelease() {
        AppLog.logDebugWithTag(TAG, "onRelease");
        if (getListeners().releaseListener != null) {
            getListeners().releaseListener.onReleased();
        }
    }

    private void onClick() {
        AppLog.logDebugWithTag(TAG, "onClick");
        if (getListeners().clickListener != null) {
            getListeners().clickListener.onClicked();
        }
    }

    private boolean onLongClick() {
        AppLog.logDebugWithTag(TAG, "onLongClick");
        // Returns false when no listener is set, so the caller falls back to a plain click.
        return getListeners().longClickListener != null && getListeners().longClickListener.onLongClicked();
    }

    private boolean onLongPress() {
        AppLog.logDebugWithTag(TAG, "onLongPress");
        return getListeners().longPressListener != null && getListeners().longPressListener.onLongPressed();
    }

    @Override
    public void onSensorState(Sensor sensor, int state) {
    }

    /**
     * Created on first use, so callers never see null.
     */
    private ButtonListeners getListeners() {
        if (listeners != null) return listeners;
        listeners = new ButtonListeners();
        return listeners;
    }

    /**
     * Regular click
     */
    public void setClickListener(ClickListener listener) {
        getListeners().clickListener = listener;
    }

    /**
     * Long press; when it is consumed no click follows on release
     */
    public void setLongPressListener(LongPressListener listener) {
        getListeners().longPressListener = listener;
    }

}
