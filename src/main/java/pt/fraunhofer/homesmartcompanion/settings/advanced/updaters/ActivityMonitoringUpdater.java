package pt.fraunhofer.homesmartcompanion.settings.advanced.updaters;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionFeatures;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherManager;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.RangeChecker;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.SettingsMarker;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.StateQuery;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.LauncherUtils;
import pt.fraunhofer.mover.MoverManager;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Class responsible for reactively applying remote changes of Activity Monitoring settings
 */

public class ActivityMonitoringUpdater implements DatabaseObserver {

    private static final String tag = "a";

    private final IActivityMonitoringSettings settings;

    // This is the global monitoring setting in the document.
    private boolean activityMonitoringEnabled;

    // This setting controls the Activity monitoring functionality associated with mover. Its what
    // we normally call "Another layer of monitoring settings"
    private boolean fallRiskEnabled;

    private boolean fallDetectionEnabled;
    private StateQuery fallDetectionSensitivity;
    private SettingsMarker usageSpot;
    private boolean inactivityDetectionEnabled;
    private boolean napEnabled;
    private RangeChecker napTime;
    private RangeChecker dayTime;
    private int alertFrequency;

    @Override
    public boolean isLoading() {
        return true;
    }

    /**
     * Takes the first snapshot, so the first document update already has previous values to
     * compare against.
     */
    public ActivityMonitoringUpdater(IActivityMonitoringSettings settings) {
        this.settings = settings;
        loadSettings();
    }

    /**
     * Snapshot of the last applied values. applyChanges compares the document against it to find
     * which settings changed.
     */
    private void loadSettings() {
        activityMonitoringEnabled = settings.isActivityMonitoringEnable();
        fallRiskEnabled = settings.isFallRiskEnable();
        fallDetectionEnabled = settings.isFallDetectionEnable();
        fallDetectionSensitivity = settings.getFallDetectionSensitivity();
        usageSpot = settings.getUsageSpot();
        inactivityDetectionEnabled = settings.isInactivityDetectionEnable();
        napEnabled = settings.isNapEnabled();
        napTime = settings.getNapTime();
        dayTime = settings.getDayTime();
        alertFrequency = settings.getAlertFrequency();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        AppLog.logDebugWithTag(tag, "update(): checking for document changes");
        // applyChanges must run before loadSettings. Refreshing the snapshot first would make
        // every comparison equal, so no change would be applied.
        applyChanges(isLoading);
        loadSettings();
        AppLog.logDebugWithTag(tag, "update(): finished");
    }

    /**
     * Method that detects individual Activity Monitoring setting changes and delegates them to
     * their corresponding handler methods.
     */
    private void applyChanges(final boolean isInitialLoad) {
        if (settings.isFallRiskEnable() != fallRiskEnabled) {
            // The launcher entry is only updated when this is not the first load, or when fall risk
            // or the global monitoring setting was already active.
            final boolean enableInLauncher = !isInitialLoad || fallRiskEnabled || activityMonitoringEnabled;
            // Example: on the initial load, with fall risk and global monitoring both previously
            // off, Mover fall risk is still switched but the launcher entry is left as it is.
            applyFallRiskChange(settings.isFallRiskEnable(), enableInLauncher);
        }
        if (settings.isFallDetectionEnable() != fallDetectionEnabled) {
            onFallDetectionSettingChange(settings.isFallDetectionEnable());
        }
        // Both the current and the snapshot sensitivity must be non-null, since toString is called
        // on each. Letter case differences are not treated as a change.
        if (!settings.getFallDetectionSensitivity().toString().equalsIgnoreCase(fallDetectionSensitivity.toString())) {
            // Nothing to do atm..
            AppLog.logDebugWithTag(tag, "fall sensibility changed, but I don't need to do nothing ;)");
        }
        // Same rule as the sensitivity check: both usage spots must be non-null, and case is
        // ignored.
        if (!settings.getUsageSpot().toString().equalsIgnoreCase(usageSpot.toString())) {
            applyUsageChanges();
        }
        if (settings.isInactivityDetectionEnable() != inactivityDetectionEnabled) {
            onInactivitySettingChange(settings.isInactivityDetectionEnable());
        }
        // A change in any of these four details triggers a single reload. Nap and day times are
        // compared with RangeChecker.equals.
        if ((settings.isNapEnabled() != napEnabled) || !settings.getNapTime().equals(napTime)
                || !settings.getDayTime().equals(dayTime) || settings.getAlertFrequency() != alertFrequency) {
            onInactivityDetailsSettingChange();
        }
        // This runs after the fall risk check, so the fall risk launcher entry here follows the
        // new fall risk value from the document.
        if (settings.isActivityMonitoringEnable() != activityMonitoringEnabled) {
            onMonitoringSettingChange(settings.isActivityMonitoringEnable(), settings.isFallRiskEnable());
        }
        // This should always be at the end
        activityMonitoringEnabled = settings.isActivityMonitoringEnable();
    }

    /**
     * Handles changes in the setting that turns activity monitoring for the user on/off.
     *
     * @param activityMonitoringEnabled the server-side value of "activityMonitoringEnabled"
     */
    private void onMonitoringSettingChange(boolean activityMonitoringEnabled, boolean canFallRisk) {
        AppLog.logDebugWithTag(tag, "onMonitoringSettingChange: " + activityMonitoringEnabled);

        // Mover is started or stopped before the launcher entries are changed.
        if (activityMonitoringEnabled) {
            MoverManager.getInstance().startMover();
        } else {
            MoverManager.getInstance().stopMover();
        }
        updateLauncherSettings(activityMonitoringEnabled, AppIds.ACTIVITY_MONITORING);
        // The fall risk launcher entry follows the global setting too, when the subscription
        // includes fall risk and fall risk is enabled
        if (SubscriptionFeatures.includesFallRisk() && canFallRisk) {
            updateLauncherSettings(activityMonitoringEnabled, AppIds.FALL_RISK);
        }
    }

    /**
     * Handles changes in the fall risk monitoring setting.
     *
     * @param fallRiskEnabled the new server-side value for the "fall risk monitoring" setting.
     * @param reenableInLauncher indicates whether the launcher entry should be updated as well
     */
    private void applyFallRiskChange(boolean fallRiskEnabled, boolean reenableInLauncher) {
        // A MoverNotCreatedException skips setFallRiskMonitoring and is only reported. The
        // launcher entry below is still updated.
        try {
            if (fallRiskEnabled) {
                Mover.getInstance().initFallRisk();
            } else {
                Mover.getInstance().stopFallRisk();
            }

            MoverManager.getInstance().setFallRiskMonitoring(fallRiskEnabled);
        } catch (MoverNotCreatedException e) {
            ErrorReporter.report(e);
        }
        if (reenableInLauncher) {
            updateLauncherSettings(fallRiskEnabled, AppIds.FALL_RISK);
        }
    }

    /**
     * Adds the given app to the launcher or removes it from there.
     *
     * @param enable Enables the app when true. Disables it if false.
     * @param appFacadeId int ID of the App to add/remove
     */
    private void updateLauncherSettings(boolean enable, int appFacadeId) {
        AppLog.logDebugWithTag(tag, "updateLauncherSettings " + enable + "appFacadeID = " + appFacadeId);
        final List<LauncherButton> buttons = LauncherButtonsManager.getInstance().getButtons();
        final AppFacade appFacade = SmartCompanionApplication.getAppsHolder().getApp(appFacadeId);
        // Enabling inserts the app at a position computed from the current buttons. Disabling goes
        // through replaceApp.
        if (enable) {
            int positionToAt = LauncherUtils.findInsertPosition(buttons, appFacade);
            LauncherManager.getInstance().putAppWithIndex(appFacade, positionToAt, true);
        } else {
            LauncherManager.getInstance().replaceApp(appFacade, true);
        }
    }


    private void onFallDetectionSettingChange(boolean fallDetectionEnabled) {
        AppLog.logDebugWithTag(tag, "onFallDetectionSettingChange: " + fallDetectionEnabled);
        // Enabling registers listeners through MoverManager, while disabling stops fall detection
        // on Mover. If either call throws, the fall sensor is not re-registered.
        try {
            if (fallDetectionEnabled) {
                MoverManager.getInstance().registerListeners();
            } else {
                Mover.getInstance().stopFallDetection();
            }

            // Runs for both values of the setting
            Mover.getInstance().getSensorManager().restartRegistry(false);
        } catch (MoverNotCreatedException e) {
            ErrorReporter.report(e);
        }
    }

    private void applyUsageChanges() {
        try {
            final Mover mover = Mover.getInstance();
            AppLog.logDebugWithTag(tag + " Mover Usage", "Applying phone usage changes.");
            // The usage detector is skipped when null.
            if (mover.getUsageDetector() != null) {
                mover.getUsageDetector().refresh();
            }
        } catch (MoverNotCreatedException e) {
            ErrorReporter.report(e);
        }
    }

    private void onInactivityDetailsSettingChange() {
        AppLog.logDebugWithTag(tag, "onInactivityDetailsSettingChange");
        try {
            final Mover mover = Mover.getInstance();
            // With no inactivity detector, nothing is reloaded. The new values are still taken
            // into the snapshot afterwards.
            if (mover.getActivityMonitor().getInactivityMonitor() != null) {
                mover.getActivityMonitor().getInactivityMonitor().loadSettings();
            }
        } catch (MoverNotCreatedException e) {
            ErrorReporter.report(e);
        }
    }

    private void onInactivitySettingChange(boolean inactivityDetectionEnabled) {
        AppLog.logDebugWithTag(tag, "onInactivitySettingChange: " + inactivityDetectionEnabled);
        try {
            // Enabling goes through MoverManager. Disabling needs a created Mover; without one,
            // the exception is only reported.
            if (inactivityDetectionEnabled) {
                MoverManager.getInstance().registerCouchListener();
            } else {
                Mover.getInstance().getActivityMonitor().stopInactivityDetection();
            }
        } catch (MoverNotCreatedException e) {
            ErrorReporter.report(e);
        }
    }
}
