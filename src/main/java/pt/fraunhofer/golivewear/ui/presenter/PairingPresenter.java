package pt.fraunhofer.golivewear.ui.presenter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.golivewear.BatteryAlertHandler;
import pt.fraunhofer.golivewear.GlwManager;
import pt.fraunhofer.golivewear.RssiMonitor;
import pt.fraunhofer.golivewear.ui.callbacks.MoverView;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Presenter for one device's screen, identified by address. It forwards battery, RSSI and Glw UI
 * events to the view, and all of its own view updates go through the main-looper handler or
 * runOnUiThread.
 */
public class PairingPresenter implements BatteryAlertHandler.BatteryStateListener, GlwManager.UiListener, RssiMonitor.RssiListener {

    /**
     * The view layer controlled by this controller.
     */
    private final MoverView view;

    /**
     * The address of the device.
     */
    private final String address;

    /**
     * Tag for logging operations.
     */
    private static final String tag = "a";

    /**
     * Glw API.
     */
    private GlwManager glwManager;

    /**
     * Pairing task.
     */
    private PairingTask pairingTask;

    /**
     * Handler to ui thread.
     */
    private final Handler handler;

    /**
     * Current RSSI signal level.
     */
    private int signalLevel = -1;

    /**
     * Interval between the alternating view states.
     */
    private static final long refreshIntervalMs = TimeUnit.SECONDS.toMillis(10);

    /**
     * This and alternateRunnable post each other every refreshIntervalMs (10 000 ms), so the view
     * keeps switching between subtitle and message. Each post starts its own chain, and removing
     * both runnables from the handler stops every chain.
     */
    private final Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {
            view.showOutOfRange(address);
            handler.postDelayed(alternateRunnable, refreshIntervalMs);
        }
    };

    private final Runnable alternateRunnable = new Runnable() {

        @Override
        public void run() {
            view.showNotAvailable(address);
            handler.postDelayed(stateRunnable, refreshIntervalMs);
        }
    };

    /**
     * Creates a new pairing presenter.
     *
     * @param view       view.
     * @param glwManager glw manager.
     * @param address    the address to be paired.
     */
    public PairingPresenter(MoverView view, GlwManager glwManager, String address) {
        this.view = view;
        this.address = address;
        this.glwManager = glwManager;
        // Bound to the main looper so the posted runnables touch the view on the UI thread,
        // whatever thread builds the presenter.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Controller initialization.
     *
     * @return true if initialization was successful, false otherwise.
     */
    public boolean initialize() {
        AppLog.logVerbose(tag, "#initialize()");
        // TextUtils.isEmpty treats null as empty. Without an address the screen is finished and
        // false tells the caller to stop.
        if (TextUtils.isEmpty(address)) {
            AppLog.logErrorWithTag(tag, "No address received, closing activity");
            view.finish();
            return false;
        }
        //done with the initialization
        return true;
    }

    /**
     * Register controller as a listener for Glw events.
     */
    public void register() {
        // When Glw is stopped no listener is added, and unregister likewise skips removal while
        // stopped.
        if (!glwManager.isStarted()) {
            AppLog.logDebugWithTag(tag, "Closing activity since GLW is not ON");
            view.finish();
            return;
        }
        glwManager.getBatteryManager().addListener(this);
        //rssi manager
        glwManager.getRssiMonitor().addListener(this);
    }

    /**
     * Remove listener from Glw events.
     */
    public void unregister() {
        if (!glwManager.isStarted()) {
            return;
        }
        if (glwManager.getRssiMonitor() != null) {
            glwManager.getRssiMonitor().removeListener(this);
        }
        if (glwManager.getBatteryManager() != null) {
            glwManager.getBatteryManager().removeListener(this);
        }
    }

    /**
     * Callback to resume the controller.
     */
    public void resume() {
        AppLog.logVerbose(tag, "#resume()");
        if (!glwManager.isStarted()) {
            AppLog.logErrorWithTag(tag, "Closing activity since GLW is not ON.");
            view.finish();
            return;
        }
        //replace previous listener
        glwManager.setUiListener(this);
        view.setUsage(glwManager.getPhoneUsage());
        // Order of checks: no device object closes the screen unless paired; a device with Glw
        // disconnected starts pairing; paired but not connected shows the alternating states;
        // otherwise the connected state is shown.
        final Pandlet device = glwManager.getPandlet(address);
        if (device == null) {
            if (!glwManager.isPairedWith(address)) {
                AppLog.logErrorWithTag(tag, "Trying to open a disconnected device with which we are not paired!");
                view.finish();
            } else {
                AppLog.logDebugWithTag(tag, "Null device from pandletsAPI, showing disconnected state");
                // Paired but with no device object: same handling as a disconnected device.
                scheduleStatusCheck();
            }
        } else if (glwManager.isDisconnected()) {
            //pair
            AppLog.logDebugWithTag(tag, "Glw unpaired, pairing device.");
            startPairing(device);
        } else if (!glwManager.isConnected()) {
            //show disconnected state
            AppLog.logDebugWithTag(tag, "Device paired but not connected, showing disconnected state");
            scheduleStatusCheck();
        } else {
            updateConnectionState();
            showConnectedState();
        }
    }

    /**
     * Callback to pause the controller.
     */
    public void pause() {
        AppLog.logVerbose(tag, "#pause()");
        // Both runnables are removed because either may be pending, depending on which half of the
        // cycle is running.
        handler.removeCallbacks(stateRunnable);
        handler.removeCallbacks(alternateRunnable);
        //remove self as a listener for ui events
        glwManager.setUiListener(null);
    }

    /**
     * Callback to destroy the controller if done.
     */
    public void destroy() {
        AppLog.logVerbose(tag, "#destroy()");
        // glwManager is nulled next, so every method that uses it throws NullPointerException
        // afterwards; destroy must be the last call.
        cancelPairing();
        glwManager = null;
    }

    /**
     * Stops the alternating view states and shows the device address.
     */
    private void showConnectedState() {
        handler.removeCallbacks(alternateRunnable);
        handler.removeCallbacks(stateRunnable);
        view.showConnected(address);
    }

    /**
     * Shows the firmware update while updating, otherwise starts periodically changing the state of the view.
     */
    private void scheduleStatusCheck() {
        // While updating, the firmware update shows instead of the alternating states.
        if (glwManager.isUpdating()) {
            showUpdatingFirmware();
        } else {
            handler.post(stateRunnable);
        }
    }

    /**
     * Shows the firmware update.
     */
    private void showUpdatingFirmware() {
        view.showUpdatingFirmware();
    }

    /**
     * Starts pairing a device.
     *
     * @param device device.
     */
    private void startPairing(Pandlet device) {
        // At most one pairing task exists; any earlier one is cancelled first.
        cancelPairing();
        pairingTask = new PairingTask(device);
        pairingTask.execute();
    }

    /**
     * Cancels ongoing pairing.
     */
    private void cancelPairing() {
        if (pairingTask != null) {
            AppLog.logDebugWithTag(tag, "cancelPairingTask");
            // With cancel(true) the background thread may be interrupted, and AsyncTask then calls
            // onCancelled instead of onPostExecute.
            pairingTask.cancel(true);
            pairingTask = null;
        }
    }

    /**
     * Method that receives battery alerts from the Glw API.
     *
     * @param percentage current battery percentage.
     * @param isCharging true if charging, false otherwise.
     */
    @Override
    public void onBatteryChanged(int percentage, boolean isCharging) {
        view.showBatteryLevel(percentage, isCharging);
    }

    /**
     * Callback for rssi events.
     *
     * @param rssi the device rssi in dBm.
     */
    @Override
    public void onRssiChanged(int rssi) {
        //select a unique representation of the signal
        int level;
        // Integer.MIN_VALUE marks an invalid reading. Bounds example: -95 gives 1, -90 gives 2,
        // -61 gives 2, -60 gives 3.
        if (rssi == Integer.MIN_VALUE) {
            //rssi not valid
            level = 0;
        } else if (rssi < -90) {
            //weak signal
            level = 1;
        } else if (rssi < -60) {
            //middle range signal
            level = 2;
        } else {
            //inner range signal strong
            level = 3;
        }

        //if there is a change, toggle signal bars
        if (level == signalLevel) {
            // signalLevel starts at -1, so the first reading always reaches the view; later
            // identical levels are dropped.
            return;
        }

        // Stored before the UI post, so a repeat of the same level arriving before the post runs
        // is already ignored.
        signalLevel = level;
        //update view
        ((Activity) view.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showSignalLevel(level);
            }
        });
    }

    @Override
    public void onDeviceConnected() {
        ((Activity) view.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateConnectionState();
                showConnectedState();
            }
        });
    }

    @Override
    public void onDeviceDisconnected() {
        scheduleStatusCheck();
    }

    @Override
    public void onConnectionReboot() {
        AppLog.logErrorWithTag(tag, "Closing activity, glw system will reboot");
        view.finish();
    }

    @Override
    public void onScanStopped() {
        //do nothing
    }

    @Override
    public void onScanStarted() {
        //do nothing
    }

    /**
     * Async task that pairs a device.
     */
    private class PairingTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The device to pair.
         */
        private final Pandlet device;

        /**
         * Creates a new pairing task.
         *
         * @param device Pandlet device.
         */
        public PairingTask(Pandlet device) {
            this.device = device;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppLog.logVerbose(tag, "onPreExecute");
            view.showPairingSpinner(device.getAddress());
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            AppLog.logVerbose(tag, "doInBackground");
            // Runs on the background thread. A task cancelled before it starts, or a stopped Glw,
            // yields false, which onPostExecute handles as a failed pairing.
            final GlwManager manager = glwManager;
            if (isCancelled() || manager == null || !manager.isStarted()) {
                AppLog.logDebugWithTag(tag, "Pairing task ignored.");
                return false;
            }
            return manager.pair(device);
        }

        @Override
        protected void onPostExecute(Boolean successful) {
            AppLog.logVerbose(tag, "onPostExecute: " + successful);
            // The view is refreshed after every finished attempt; on failure the disconnected
            // handling follows.
            view.closePairingSpinner();
            if (!successful) {
                scheduleStatusCheck();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppLog.logDebugWithTag(tag, "onCancelled");
        }
    }

    /**
     * Signals the view to open the settings screen.
     */
    public void openSettings() {
        view.openSettings();
    }

    /**
     * Updates connection state by checking current battery manager
     */
    private void updateConnectionState() {
        BatteryAlertHandler batteryManager = glwManager.getBatteryManager();
        // Without battery info the view gets showBatteryLoading instead of a level and charging flag.
        if (batteryManager.hasLevel()) {
            view.showBatteryLevel(batteryManager.getLevel(), batteryManager.isCharging());
        } else {
            view.showBatteryLoading();
        }
    }
}
