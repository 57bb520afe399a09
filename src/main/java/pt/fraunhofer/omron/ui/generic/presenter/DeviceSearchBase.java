/*
 * Drives a Bluetooth device search for a view. start registers this listener with the service
 * manager, and once the service reports it has started, a one-shot timeout timer is armed and the
 * subclass scan begins. A found device connects at once when its address matches the saved one;
 * otherwise it is collected and reported to the view. Either way the timeout is cancelled. The
 * last measure received is held until disconnect, then shown, or a timeout is reported if none
 * came.
 */
package pt.fraunhofer.omron.ui.generic.presenter;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.omron.domain.DeviceAddressStore;
import pt.fraunhofer.omron.domain.OmronEventListener;
import pt.fraunhofer.omron.domain.OmronServiceManager;
import pt.fraunhofer.omron.domain.pojo.BluetoothDeviceInfo;
import pt.fraunhofer.omron.ui.generic.contract.DeviceSearchView;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Base class for looking for the appropriate bluetooth device.
 */
public abstract class DeviceSearchBase<T> implements OmronEventListener<T> {

    private static final String TAG = "b";

    /**
     * Bound to the main looper, so posted view calls run on the UI thread, including those posted
     * from the timer thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DeviceSearchView<T> view;
    protected final OmronServiceManager manager;
    protected final DeviceAddressStore provider;

    /**
     * Devices listed in the current search, null until the first device that is not the saved one;
     * duplicates are detected with BluetoothDeviceInfo.equals.
     */
    private List<BluetoothDeviceInfo> devices;
    private Timer timer;
    private Boolean timedOut;
    /**
     * Last measure reported before disconnect, cleared in onDisconnected.
     */
    private T selected;
    /**
     * Controls the fact that we already informed the view that scan
     * is active. used for avoiding to get notifications beyond that.
     */
    private boolean notified = false;
    /**
     * Number of seconds we continuously scan bluetooth devices
     * before triggering the timeout.
     */
    private int timeoutSeconds;

    protected DeviceSearchBase(final DeviceSearchView<T> view,
                               final OmronServiceManager manager,
                               final DeviceAddressStore provider) {
        this.view = view;
        this.manager = manager;
        this.provider = provider;
    }

    /**
     * Registers with the service and sets the scan timeout.
     */
    public void start() {
        AppLog.logVerbose(TAG, "#initialize()");

        manager.start(this);

        timeoutSeconds = 60;
    }

    /**
     * Stops the service, forgets the found devices and cancels the timeout.
     */
    public void stop() {
        AppLog.logVerbose(TAG, "#stop()");

        manager.stop();
        // Clearing the list and the notified flag lets the next search report scan start and each
        // device afresh.
        devices = null;
        notified = false;

        cancelTimeout();
    }

    private void begin() {
        timedOut = true;

        // Start the scan...
        startTimeout();
        startScan();
    }

    /**
     * Connects to the first listed device whose getName() equals the argument. With no list yet,
     * it reports a timeout directly on the caller's thread; with no match, it does nothing.
     */
    public void selectByAddress(final String address) {
        if (devices != null) {
            for (BluetoothDeviceInfo device : devices) {
                if (device.getName().equals(address)) {
                    connect(device);
                    return;
                }
            }
        } else {
            view.onTimeout();
        }
    }

    private void connect(final BluetoothDeviceInfo device) {
        manager.sendToService(device);
    }

    @Override
    public void onDeviceConnected(BluetoothDeviceInfo device) {
        onConnected(device);
    }

    @Override
    public void onDisconnected() {
        AppLog.logVerbose(TAG, "#completed()");

        // The measure is read and cleared before posting, so the runnable holds its own reference
        // and the next session starts empty.
        final T result = selected;
        selected = null;
        if (result != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showResult(result);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.onTimeout();
                }
            });
        }
    }

    @Override
    public void onDeviceFound(final BluetoothDeviceInfo device) {
        AppLog.logDebugWithTag(TAG, "New Device detected");

        // Any discovery stops the timeout for the rest of this search; it is not rearmed for later
        // devices.
        cancelTimeout();
        timedOut = false;
        // Must not be null, since isEmpty is called on it; an empty result skips the direct
        // connect.
        String s = getSavedAddress();

        // Check for the device address was used in the past...
        if (!s.isEmpty() && s.equals(device.getAddress())) {
            connect(device);
        } else {

            if (devices == null) {
                devices = new ArrayList<>();
            }

            if (!notified) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onScanStarted();
                    }
                });

                notified = true;
            }

            // Repeated reports of one device are dropped, so the view hears each name once per
            // search.
            if (!devices.contains(device)) {
                devices.add(device);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onDeviceFound(device.getName());
                    }
                });
            }
        }
    }

    @Override
    public void onMeasure(T dm) {
        selected = dm;
    }

    @Override
    public void onServiceStarted() {
        begin();
    }

    private void startTimeout() {
        AppLog.logVerbose(TAG, "Started timeout timer");

        // Fires once after timeoutSeconds, for example 60 s becomes 60000 ms; the task runs on the
        // Timer's own thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timedOut = false;

                // cancelTimeout nulls the field, so a task already running when cancelled posts
                // nothing.
                if (timer != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.logVerbose(TAG, "Timeout triggered");

                            view.onTimeout();
                        }
                    });
                }
            }
        }, TimeUnit.SECONDS.toMillis(timeoutSeconds));
    }

    private void cancelTimeout() {
        if (timer != null) {
            AppLog.logVerbose(TAG, "Canceled timeout");

            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onBatteryLevel(int level) {
        // do nothing
    }

    /**
     * Called right after the timeout is armed, once the service has started.
     */
    protected abstract void startScan();

    protected abstract void onConnected(final BluetoothDeviceInfo device);

    protected abstract String getSavedAddress();
}
