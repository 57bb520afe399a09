package pt.fraunhofer.golivewear;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.mover.utils.filters.MovingAverage;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Simple monitor which issues request to grab latest RSSI and notify currently attached listeners.
 */
public class RssiMonitor {

    /** Tag for the logs and name for the periodic poller. */
    private static final String logTag = "g";

    /** Represents the RSSI Poll period. */
    private static final long DEFAULT_PERIOD_MS = TimeUnit.SECONDS.toMillis(2);

    /** Instance issuing the polls. */
    private SensorListenerBase hardwareManager;

    /** Represents the currently connected device to the hardwareManager. */
    private Pandlet device;

    /** Period to issue polls. */
    private final long period;

    /** Holds the poller implementation. */
    private HandlerThread handlerThread;

    /** Handler to execute in background. */
    private Handler handler;

    /** Holds the attached listeners. */
    private final List<RssiListener> listeners;

    /** Performs averaging of RSSI readings. */
    private MovingAverage averager;

    /** Attached poller. */
    private final Runnable poller = new Runnable() {
        @Override
        public void run() {

            // break out of thread if its due for interruption
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // Execute
            final Handler handler = RssiMonitor.this.handler;
            final SensorListenerBase hardwareManager = RssiMonitor.this.hardwareManager;
            final Pandlet device = RssiMonitor.this.device;
            final List<RssiListener> listeners = RssiMonitor.this.listeners;
            final MovingAverage averager = RssiMonitor.this.averager;
            // With no listeners, the device is not queried at all, but polling continues.
            if (!listeners.isEmpty() && hardwareManager != null && averager != null) {

                int rssi = hardwareManager.getRssi(device);
                AppLog.logDebugWithTag(logTag, "RSSI: " + rssi);

                // Notify all listeners only if reading is valid
                if (rssi != Integer.MIN_VALUE && rssi != Integer.MAX_VALUE) {
                    averager.add(rssi);
                    // The cast truncates toward zero, so an average of -61.8 is reported as -61.
                    rssi = (int) averager.getAverage();
                    // A CopyOnWriteArrayList lets listeners be added or removed while this loop
                    // runs.
                    for (RssiListener listener : listeners) {
                        listener.onRssiChanged(rssi);
                    }
                }
            }

            // This safeguard is still required, else again we could issue new polls
            // even after the socket was cleared and all connections destroyed.
            if (handler != null) {
                // Each poll schedules the next one. With the default period, readings come at 0,
                // 2, 4 s and so on.
                handler.postDelayed(poller, period);
            }
        }
    };

    /** Constructs a monitor with the default period. */
    public RssiMonitor() {
        this(DEFAULT_PERIOD_MS);
    }

    /**
     * Constructs a monitor with the specified period
     * @param period period to grab the RSSI. */
    public RssiMonitor(long period) {
        this.period = period;
        listeners = new CopyOnWriteArrayList<>();
    }

    // ------------------------------------------------------------------------
    // Listeners comm.
    // ------------------------------------------------------------------------

    public interface RssiListener {
        void onRssiChanged(int value);
    }

    /** Clears all listeners of this component. */
    public void clearListeners() {
        AppLog.logDebugWithTag(logTag, "Destroying " + logTag);
        listeners.clear();
    }

    /** Adds a listener to receive RSSI updates from this module. */
    public void addListener(RssiListener listener) {
        this.listeners.add(listener);
    }

    /** Removes a certain RSSI listener. */
    public void removeListener(RssiListener listener) {
        this.listeners.remove(listener);
    }

    // ------------------------------------------------------------------------
    // Operations
    // ------------------------------------------------------------------------

    public void startMonitoring(SensorListenerBase hardwareManager, Pandlet device) {

        // NEVER RUN TWICE!
        stopMonitoring();

        this.hardwareManager = hardwareManager;
        this.device = device;
        // A new averager with 5 is created on every start, so old readings never carry over.
        this.averager = new MovingAverage(5);

        // Initialize handler
        handlerThread = new HandlerThread(logTag + ".handler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // (Re-)Start data management
        handler.removeCallbacks(poller);
        handler.post(poller); // For first reading, no pause whatsoever
    }

    /** Stops polling and resets. Invoke it to shut down the module. */
    public void stopMonitoring() {
        // Stop polling thread, too! It could be running even after the socket was closed
        if (handlerThread != null) {
            // The poller checks this interrupt and returns without rescheduling.
            handlerThread.interrupt();
            handlerThread.quit();
            handlerThread = null;
        }
        if (handler != null) {
            // Drops any pending poll. A poll that is already running posts its next one to the
            // quit looper, which drops it.
            handler.removeCallbacks(poller);
            handler = null;
        }
        averager = null;
        hardwareManager = null;
        device = null;
    }
}
