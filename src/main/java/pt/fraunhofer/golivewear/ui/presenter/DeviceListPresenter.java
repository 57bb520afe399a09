package pt.fraunhofer.golivewear.ui.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.golivewear.GlwManager;
import pt.fraunhofer.golivewear.ui.callbacks.GlwMainView;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Presenter for the device picker. It alternates loading and instructions until connected devices
 * appear, or shows the paired device directly when Glw is ready.
 */
public class DeviceListPresenter implements GlwManager.UiListener {

    /**
     * The view controlled by this controller.
     */
    private final GlwMainView view;

    /**
     * Glw manager.
     */
    private final GlwManager glwManager;

    /**
     * Tag for logging.
     */
    private static final String tag = "b";

    /**
     * True if the list of devices is shown, false otherwise.
     */
    private boolean listShown;

    /**
     * The refresh interval in millis for updating the view state (loading or instructions).
     */
    private static final long refreshIntervalMs = TimeUnit.SECONDS.toMillis(10);

    /**
     * Handler to main looper.
     */
    private final Handler handler;

    /**
     * Throws a loading event and reschedules itself to execute {@link #instructionsRunnable}
     * after {@link #refreshIntervalMs} milliseconds.
     */
    private final Runnable loadingRunnable = new Runnable() {
        // Alternates with instructionsRunnable every 10 000 ms until showDevices, startLoading or
        // pause removes both.
        @Override
        public void run() {
            AppLog.logDebugWithTag(tag, "Loading runnable run");
            view.showSearching();
            handler.postDelayed(instructionsRunnable, refreshIntervalMs);
        }
    };

    /**
     * Throws a instructions event and reschedules itself to execute {@link #loadingRunnable}
     * after {@link #refreshIntervalMs} milliseconds.
     */
    private final Runnable instructionsRunnable = new Runnable() {

        @Override
        public void run() {
            AppLog.logDebugWithTag(tag, "Instructions runnable run");
            view.showUnavailable();
            handler.postDelayed(loadingRunnable, refreshIntervalMs);
        }
    };

    /**
     * Creates a new controller for the pick device screen.
     *
     * @param glwManager  glw manager.
     * @param view        the pick device view.
     */
    public DeviceListPresenter(GlwMainView view, GlwManager glwManager) {
        this.view = view;
        this.glwManager = glwManager;
        listShown = false;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Initializes the controller.
     *
     * @return true if initializing succeed, false otherwise.
     */
    public boolean initialize() {
        AppLog.logVerbose(tag, "#initialize()");
        // Returns false when the paired device is shown instead; true means the caller goes on
        // with the device list.
        if (isGlwReady()) {
            view.openDevice(glwManager.getPairedDeviceAddress());
            return false;
        }
        //continue execution
        return true;
    }

    /**
     * Checks if the glw paired device address should be shown instead.
     *
     * @return true if glw paired device address should be shown, false otherwise.
     */
    private boolean isGlwReady() {
        //show the glw paired in case it is not disconnected and did not change a device
        return glwManager.isStarted() && !glwManager.isDisconnected()
                && !view.wasDeviceChanged() && !TextUtils.isEmpty(glwManager.getPairedDeviceAddress());
    }

    /**
     * Callback to resume the controller.
     */
    public void resume() {
        AppLog.logVerbose(tag, "#resume()");

        //if Glw is disable, show settings
        if (!glwManager.isStarted()) {
            AppLog.logDebugWithTag(tag, "resume: Glw is disable..., go to settings!");
            view.openSettings();
            view.finish();
            return;
        }

        // In the ready case there is no loading cycle and no UI listener is registered.
        if (isGlwReady()) {
            view.openDevice(glwManager.getPairedDeviceAddress());
        } else {
            // Loading starts before the list check, so if devices are already connected
            // showDevices cancels it right away.
            startLoading();

            // After a device change the first manual refresh is skipped; the listener registered
            // below still refreshes the list on each onScanStopped.
            if (!view.wasDeviceChanged()) {
                //manual update of the devices list
                updateDevicesList();
            } else {
                AppLog.logDebugWithTag(tag, "We came from a device change, skipping the first #updateDevicesList");
                view.clearDeviceChanged();
            }

            //replace previous listener if there is one
            glwManager.setUiListener(this);
        }
    }

    /**
     * Callback to pause the controller.
     */
    public void pause() {
        AppLog.logVerbose(tag, "#pause()");
        if (!glwManager.isStarted()) {
            return;
        }
        // The listener and the alternation are removed on every pause; resume sets them up again.
        //remove self as a listener for ui events
        glwManager.setUiListener(null);
        handler.removeCallbacks(instructionsRunnable);
        handler.removeCallbacks(loadingRunnable);
    }

    /**
     * Gets the connected devices and shows the devices in case the list is not empty.
     */
    private void updateDevicesList() {
        AppLog.logDebugWithTag(tag, "updateDevicesList");

        List<Pandlet> connectedDevices = glwManager.getConnectedDevices();

        // With no devices the loading cycle runs (restarted if a list was shown), and listShown
        // turns false so onScanStarted shows no scanning indicator.
        if (!connectedDevices.isEmpty()) {
            //collect devices only when available
            showDevices(connectedDevices);
        } else {
            if (listShown) {
                view.showDevices(connectedDevices);
                startLoading();
            }
            listShown = false;
        }
    }

    @Override
    public void onDeviceConnected() {
        //unexpected
        AppLog.logErrorWithTag(tag, "onDeviceConnected, event unexpected!");
    }

    @Override
    public void onDeviceDisconnected() {
        //unexpected do nothing
    }

    @Override
    public void onConnectionReboot() {
        AppLog.logWarnWithTag(tag, "Closing activity, glw system will reboot");
        view.finish();
    }

    @Override
    public void onScanStopped() {
        // Every finished scan hides the indicator and queries the connected devices again.
        view.showSmallSearchIcon();
        updateDevicesList();
    }

    @Override
    public void onScanStarted() {
        // The scanning indicator appears only over a visible list.
        if (listShown) {
            view.showSmallSpinner();
        }
    }

    /**
     * Updates ui devices list.
     *
     * @param devices latest list.
     */
    private void showDevices(List<Pandlet> devices) {
        //ui related tasks
        handler.removeCallbacks(loadingRunnable);
        // Both are removed first; otherwise a pending runnable would show loading or instructions
        // again over the list.
        handler.removeCallbacks(instructionsRunnable);
        view.stopSearching();
        view.showSmallSearching();
        //update list
        view.showDevices(devices);
        listShown = true;
    }

    /**
     * Starts the loading state.
     */
    private void startLoading() {
        // Removing both before posting keeps repeated calls from running parallel chains.
        handler.removeCallbacks(loadingRunnable);
        handler.removeCallbacks(instructionsRunnable);
        handler.post(loadingRunnable);
        // The post runs later on the main looper, so on the UI thread hideSmallSearching comes before
        // the first showSearching.
        view.hideSmallSearching();
    }

}
