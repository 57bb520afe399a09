package pt.fraunhofer.golivewear.ui.presenter;

import java.lang.ref.WeakReference;

import pt.fraunhofer.golivewear.GlwManager;
import pt.fraunhofer.golivewear.ui.callbacks.PhoneUsageView;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGoLiveWearSettings;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Presenter for the Glw settings screen. It shows the current values and persists only the values
 * that differ from them.
 */
public class SettingsPresenter {

    /**
     * Tag for logging.
     */
    private static final String tag = "c";

    /**
     * The view controlled by this controller.
     */
    private final PhoneUsageView view;

    /**
     * The general settings.
     */
    private final IGoLiveWearSettings settings;

    /**
     * Glw manager.
     */
    private final GlwManager glwManager;

    /**
     * Creates a new presenter for the settings activity in Glw.
     *
     * @param view       controlled view
     * @param glwManager glw manager.
     * @param settings   settings for glw.
     */
    public SettingsPresenter(PhoneUsageView view, GlwManager glwManager, IGoLiveWearSettings settings) {
        this.view = view;
        this.glwManager = glwManager;
        this.settings = settings;
    }

    /**
     * Shows the current Glw settings in the view.
     */
    public void refreshView() {
        //let view control the toggle switch
        if (!glwManager.isStarted()) {
            view.hideChangeDevice();
            view.hideOptions(false);
        } else {
            view.showOptions(false);
            if (!glwManager.isDisconnected()) {
                view.showChangeDevice();
            } else {
                view.hideChangeDevice();
            }
        }
        //view
        view.setMonitoringEnabled(glwManager.isStarted());
        view.setLedEnabled(settings.isLedNotification());
        view.setPhoneUsage(glwManager.getPhoneUsage());
        //show alerts
        view.setShowAlerts(settings.showGlwAlerts());
    }

    /**
     * Unpairs the device in a new thread.
     */
    public void unpairDevice() {
        // Unpairing runs on its own thread; the view switches to loading at once, without waiting
        // for the result.
        new Thread(new UnpairRunnable(glwManager)).start();
        view.setDeviceChangedResult();
        view.openDeviceList(true);
    }

    /**
     * Saves the settings in the controlled view.
     *
     * @param isEnabled           true if Glw is enabled, false otherwise.
     * @param hasNotifications    true if Glw LED notifications are on, false otherwise.
     * @param showAlerts          true if alerts while charging should be shown, false otherwise.
     * @param currentPhoneUsage   current phone usage.
     */
    public void saveSettings(boolean isEnabled, boolean hasNotifications, boolean showAlerts, MoverConstants.PhoneUsage currentPhoneUsage) {
        boolean hasChanged = false;
        boolean shouldLoad = false;
        // The enabled state changes only when it differs from the running state. Enabling also
        // marks that loading must be reset below.
        if (glwManager.isStarted() != isEnabled) {
            AppLog.logDebugWithTag(tag, "save toggling glw to: " + isEnabled);
            //toggle Glw usage
            settings.setEnabled(isEnabled);
            if (isEnabled) {
                glwManager.start();
                shouldLoad = true;
            } else {
                glwManager.stop();
            }
            hasChanged = true;
        }

        //phone usage
        if (!glwManager.getPhoneUsage().equals(currentPhoneUsage)) {
            AppLog.logDebugWithTag(tag, "save switching from" + glwManager.getPhoneUsage() + " to " + currentPhoneUsage);
            //change phone usage
            settings.setPlacement(currentPhoneUsage.toString());
            hasChanged = true;
        }

        //get settings for device
        if (settings.isLedNotification() != hasNotifications) {
            AppLog.logDebugWithTag(tag, "save toggling notifications to: " + hasNotifications);
            //notifications different
            settings.setLedNotifications(hasNotifications);
            hasChanged = true;
        }

        //alerts shown while charging
        if (settings.showGlwAlerts() != showAlerts) {
            AppLog.logDebugWithTag(tag, "save toggling show alerts to: " + showAlerts);
            //shown alerts while charging
            settings.setShowGlwAlerts(showAlerts);
            hasChanged = true;
        }
        //settings have changed
        if (hasChanged) {
            // A single asynchronous save covers every change; when nothing differs, nothing is
            // saved.
            settings.saveAsync();
        }

        // Runs whenever the requested state is disabled, even if Glw was already stopped.
        if (!isEnabled) {
            view.goHome();
        }

        // Only when Glw was started by this call.
        if (shouldLoad) {
            view.openDeviceList(false);
        }

        //done with the view
        view.finish();
    }

    /**
     * Checks if the settings have changed.
     *
     * @param isEnabled         true if enabled, false otherwise.
     * @param currentPhoneUsage current phone usage.
     */
    public void checkSettingsChanged(boolean isEnabled, MoverConstants.PhoneUsage currentPhoneUsage) {
        // Only the enabled flag and phone usage are compared here; the LED and alert toggles never
        // trigger the unsaved-changes prompt.
        boolean glwChanged = glwManager.isStarted() != isEnabled;
        boolean usageChanged = glwManager.getPhoneUsage() != currentPhoneUsage;

        if (glwChanged || usageChanged) {
            //alert user that changes have not been saved
            view.showExitDialog();
        } else {
            //just close
            view.finish();
        }
    }

    /**
     * Updates the view after the Glw toggle changed.
     *
     * @param isChecked true if the toggle is checked, false otherwise.
     */
    public void showGlwToggle(boolean isChecked) {
        if (isChecked) {
            view.showOptions(true);
        } else {
            //set unpaired on unchecked
            view.hideOptions(true);
        }
    }

    /**
     * An unpair runnable that weakly references gliverwear manager.
     */
    private static class UnpairRunnable implements Runnable {

        /**
         * Glw API updated weakly to prevent working in a freed reference.
         */
        private final WeakReference<GlwManager> glwManagerRef;

        /**
         * Creates a new unpair runnable.
         *
         * @param glwManager glw manager.
         */
        public UnpairRunnable(GlwManager glwManager) {
            // Only a weak reference is kept, so the thread does not keep the manager reachable.
            glwManagerRef = new WeakReference<>(glwManager);
        }

        @Override
        public void run() {
            GlwManager glwManager = glwManagerRef.get();
            // Null when the manager was collected before the thread ran; the unpair is then
            // skipped and only logged.
            if (glwManager != null) {
                glwManager.forgetDevice();
            } else {
                AppLog.logErrorWithTag(tag, "run unpair: glwManager weak reference gets null");
            }
        }
    }
}
