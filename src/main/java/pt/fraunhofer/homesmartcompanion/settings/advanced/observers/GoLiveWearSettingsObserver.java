package pt.fraunhofer.homesmartcompanion.settings.advanced.observers;

import android.text.TextUtils;

import o.WearState;
import o.WearManager;
import o.Configs;
import o.ActivityMonitor;
import o.ErrorHandler;
import o.MonitorException;
import o.MonitorServices;
import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.FlavorSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGoLiveWearSettings;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseModelInstanceObserver;

/**
 * This is used to listen for and act on changes to the
 * {@link IGoLiveWearSettings}.
 * Specifically, parameters regarding GoLive Wear settings.
 */
public class GoLiveWearSettingsObserver implements IDatabaseModelInstanceObserver {

    private static final String TAG = GoLiveWearSettingsObserver.class.getSimpleName();

    private final IGoLiveWearSettings mSettings;

    /**
     * Snapshot of the observed fields, refreshed after each update.
     */
    private boolean mPreviousIsEnabled;
    private String mPreviousPairedDevice;
    private String mPreviousPlacement;

    /**
     * Constructor.
     *
     * @param settings settings object to observe
     */
    public GoLiveWearSettingsObserver(IGoLiveWearSettings settings) {
        mSettings = settings;

        capturePreviousState();
    }

    @Override
    public void update(boolean isUpdateFromLocalDb) {
        Logger.debug(TAG, "update(): checking for document changes");

        // React to the changes of the observed properties
        handleDocumentChange();

        capturePreviousState();

        Logger.debug(TAG, "update(): finished");
    }

    @Override
    public boolean isObservingLocalUpdates() {
        return true;
    }

    // ---------------------------------- [ Document Change Handling ] ----------------------------------------------------------

    private void handleDocumentChange() {
        Configs configs = FlavorSettings.CONFIGS;

        // Get WearManager instance
        WearManager wearManager = WearManager.getInstance();


        // Connects and disconnects the wear device according to enabled state
        if (mSettings.isEnabled() && !mPreviousIsEnabled) {
            // Connects only on a false-to-true change and disconnects only on true-to-false.
            // Repeated updates with the same flag do nothing.
            wearManager.connect();
        } else if (!mSettings.isEnabled() && mPreviousIsEnabled) {
            wearManager.state.disconnect();
        }

        // Verifies if the smartwatch placement is the same and updates the monitoring service if not
        if (!mSettings.getPlacement().equals(mPreviousPlacement)) {
            // getPlacement must be non-null. A null previous placement always counts as a change.
            mSettings.validatePlacement();

            MonitorServices.Services.getInstance();
            // Sensors are refreshed only while monitoring is active.
            if (ActivityMonitor.isMonitoringActive()) {
                onPhoneUsageChange();
            }
        }

        // Verify if the paired device has changed
        if (!mSettings.getPairedDevice().equals(mPreviousPairedDevice) && !TextUtils.isEmpty(mSettings.getPairedDevice())) {
            // Only a non-empty new paired device is handled; clearing the device is ignored here.
            mSettings.validatePairedDevice();

            // If the wear state is active, check the current connection step
            if (wearManager.state.active) {
                // Step 3 is left unchanged and step 0 moves to 1. Other steps are not touched.
                if (wearManager.state.step == 3) {
                    Logger.debug(TAG, "handleDocumentChange(): new device paired and connected. Doing nothing.");
                } else if (wearManager.state.step == 0) {
                    Logger.debug(WearState.TAG, "Updating state: 1");
                    wearManager.state.step = 1;
                }
            }
        }
    }

    /**
     * Performs the same refresh as the activity monitoring observer.
     */
    private void onPhoneUsageChange() {
        try {
            ActivityMonitor monitor = ActivityMonitor.getInstance();
            Logger.debug(TAG + " Mover Usage", "Applying phone usage changes.");
            if (monitor.getFallDetector() != null && monitor.getFallDetector().getUsageMonitor() != null) {
                monitor.getFallDetector().getUsageMonitor().refresh();
            }
            monitor.getInactivityDetector().sensorManager.refresh();
        } catch (MonitorException e) {
            ErrorHandler.handle(e);
        }
    }

    private void capturePreviousState() {
        mPreviousIsEnabled = mSettings.isEnabled();
        mPreviousPairedDevice = mSettings.getPairedDevice();
        mPreviousPlacement = mSettings.getPlacement();
    }

}
