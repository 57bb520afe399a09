package pt.fraunhofer.golivewear;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.pandlets.hardware.listeners.ReadingListener;
import pt.fraunhofer.pandlets.hardware.listeners.event.SensorReading;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Handles battery level and state of charging events
 */
public class BatteryAlertHandler implements ReadingListener {
    private static final String TAG = "a";
    /**
     * Battery subscriber and callback
     */
    public interface BatteryStateListener {
        /**
         * Called whenever battery or charging state changes
         * @param level of battery
         * @param charging {@code true} when charging.
         */
        void onBatteryChanged(int level, boolean charging);
    }

    /**
     * A copy-on-write list lets a listener add or remove listeners from inside onBatteryChanged
     * without breaking the loop that is notifying it. Each loop walks a snapshot taken when it
     * starts.
     */
    private final List<BatteryStateListener> listeners = new CopyOnWriteArrayList<>();

    /** Action to dismiss battery alert notification */
    public static final String DISMISS_ACTION = TAG + ".dismiss_battery_alert";
    /* define defaults */
    private boolean charging = false;
    /**
     * -1 means no reading has arrived yet. hasLevel and the "level going up" check both rely on
     * this value.
     */
    private int level = -1;

    /** Removes all listeners */
    public void destroy() {
        AppLog.logDebugWithTag(TAG, "Destroying " + TAG);
        // remove all listeners so that we don't retain any references and cause memory leaks
        listeners.clear();
    }

    /**
     * Attach handler to device so that it can process values
     * @param sensorListener
     * @param pandlet
     * @return {@code true} when attached, {@code false otherwise}
     */
    public boolean attachTo(SensorListenerBase sensorListener, Pandlet pandlet){
        return sensorListener.registerBatteryListener(this, pandlet);
    }

    /**
     * Detach it from device, frees up resources, no more data is read
     * @param sensorListener
     */
    public void detachFrom(SensorListenerBase sensorListener) {
        sensorListener.unregisterBatteryListener(this);
    }

    /**
     * {@link #isCharging()}
     * @return battery charging state or {@code false} when not known.
     */
    public boolean isCharging() {
        return charging;
    }

    /**
     * {@link #getLevel()}
     * @return battery level or -1 when not known.
     */
    public int getLevel() {
        return level;
    }

    /** Convenience to know if battery level is known {@link #hasLevel()} */
    public boolean hasLevel() {
        return level != -1;
    }

    /** Subscribe for events */
    public void addListener(BatteryStateListener callback) {
        listeners.add(callback);
    }

    /** Unsubscribe from events */
    public void removeListener(BatteryStateListener callback) {
        listeners.remove(callback);
    }

    private void notifyListeners() {
        List<BatteryStateListener> listeners = this.listeners;
        // With no subscribers there is nothing to deliver.
        if (listeners.isEmpty()) return;

        for (BatteryStateListener listener : listeners) {
            listener.onBatteryChanged(level, charging);
        }
    }

    /** Handles a battery reading */
    @Override
    public void onReading(SensorReading reading) {
        final int levelBefore = this.level;
        final boolean chargingBefore = this.charging;

        // The charging state comes from reading.valid and the level from reading.value cut to an
        // int. For example, 87.9 becomes 87.
        this.charging = reading.valid;
        this.level = (int) reading.value;
        if (reading.device != null) {
            AppLog.logDebugWithTag(TAG, reading.device.getAddress() + ": "+ this.level + " before was " + levelBefore +
                    ", charging: "+ charging + " before " + chargingBefore);
        }

        // when no change, avoid any additional processing
        if (levelBefore == level && this.charging == chargingBefore)
            return;

        // ignore the level going up while not charging
        if (!this.charging && this.level > levelBefore && levelBefore != -1)
            return;

        // The new level and charging state are stored before any filter returns. A reading that is
        // dropped here or by the checks above still becomes the baseline for the next comparison.
        // The first reading (levelBefore of -1) always passes the "level going up" check.
        if (reading.pending) {
            AppLog.logDebugWithTag(TAG, "Abnormal behavior detected. Discarding this battery event.");
            return;
        }
        notifyListeners();
        // The dismiss broadcast goes out only on the change from not charging to charging. It is
        // sent after the listeners have been told.
        if (!chargingBefore && this.charging) {
            Context context = SmartCompanionApplication.getAppContext();
            context.sendBroadcast(new Intent(DISMISS_ACTION));
        }
    }
}
