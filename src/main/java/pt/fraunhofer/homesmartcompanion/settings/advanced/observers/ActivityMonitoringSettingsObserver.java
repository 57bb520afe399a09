/*
 * Keeps activity-monitoring components in step with a settings document by comparing its current
 * values against a snapshot of the previous ones on each update. For every property that differs,
 * a handler runs: it starts or stops the monitor and its services, attaches or detaches the shared
 * services listener, refreshes sensors, or adds or removes launcher facades. Handlers run before
 * the snapshot is refreshed, so each one sees both old and new values. Monitor failures inside a
 * handler go to ErrorHandler and do not stop the remaining checks.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.observers;

import java.util.List;

import o.AppCore;
import o.AppFacade;
import o.FacadeIds;
import o.LauncherSettings;
import o.Configs;
import o.AppRegistry;
import o.AppEntry;
import o.LauncherHelper;
import o.InactivityDetector;
import o.ListenerHolderImpl;
import o.ListenerHolder;
import o.InactivityListener;
import o.ActivityMonitor;
import o.ErrorHandler;
import o.MonitorException;
import o.MonitorServices;
import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.FlavorSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IFallSensibility;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IPhoneUsageSpot;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.ITimeInterval;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseModelInstanceObserver;

/**
 * This is used to listen for and act on changes to the
 * {@link IActivityMonitoringSettings}. Specifically,
 * parameters regarding activity monitoring.
 */
public class ActivityMonitoringSettingsObserver implements IDatabaseModelInstanceObserver {
    private static final String TAG = ActivityMonitoringSettingsObserver.class.getSimpleName();

    /**
     * Live settings object, read again on every update; the snapshot fields below are compared
     * against it.
     */
    private final IActivityMonitoringSettings mSettings;

    // Memory copy of document values for comparison purposes
    private boolean mPrevActMonitoringEnable;
    private boolean mPrevFallRiskEnable;
    private boolean mPrevFallDetectionEnable;
    /**
     * Fall sensibility and usage spot are compared by case-insensitive toString, not equals, so
     * two objects with the same text count as unchanged.
     */
    private IFallSensibility mPrevFallSensibility;
    private IPhoneUsageSpot mPrevUsageSpot;
    private boolean mPrevInactiveDetectEnable;
    private boolean mPrevNapEnabled;
    /**
     * Nap and day intervals are compared with equals, so how ITimeInterval defines equality
     * decides whether a change is seen.
     */
    private ITimeInterval mPrevNapTime;
    private ITimeInterval mPrevDayTime;
    private int mPrevAlertFrequency;

    /**
     * Base Constructor.
     */

    public ActivityMonitoringSettingsObserver(IActivityMonitoringSettings settings) {
        mSettings = settings;
        // Taking the snapshot here means the first update reacts only to differences that appear
        // after construction.
        capturePreviousState();
    }

    /**
     * Captures current instance values.
     */
    private void capturePreviousState() {
        mPrevActMonitoringEnable = mSettings.isActivityMonitoringEnable();
        mPrevFallRiskEnable = mSettings.isFallRiskEnable();
        mPrevFallDetectionEnable = mSettings.isFallDetectionEnable();
        mPrevFallSensibility = mSettings.getFallDetectionSensitivity();
        mPrevUsageSpot = mSettings.getUsageSpot();
        mPrevInactiveDetectEnable = mSettings.isInactivityDetectionEnable();
        mPrevNapEnabled = mSettings.isNapEnabled();
        mPrevNapTime = mSettings.getNapTime();
        mPrevDayTime = mSettings.getDayTime();
        mPrevAlertFrequency = mSettings.getAlertFrequency();
    }

    @Override
    public void update(boolean isUpdateFromLocalDb) {
        Logger.debug(TAG, "update(): checking for document changes");
        handleDocumentChange(isUpdateFromLocalDb);
        // The snapshot is refreshed after handling; refreshing it first would make every
        // comparison equal, and no handler would run.
        capturePreviousState();
        Logger.debug(TAG, "update(): finished");
    }

    @Override
    public boolean isObservingLocalUpdates() {
        // Returning true lets saves from this device trigger update as well, with
        // isUpdateFromLocalDb telling the two sources apart.
        return true;
    }

    // -------------------------------------------------------- [ Document Change Handling ] ---------------------------------------------------------

    /**
     * Reacts to the changes of the observed properties.
     */
    private void handleDocumentChange(boolean isUpdateFromLocalDb) {
        // Verify if the fall risk setting has been changed in the document
        if (mSettings.isFallRiskEnable() != mPrevFallRiskEnable) {
            // A remote change always updates the launcher. For a local change where fall risk goes
            // false to true while monitoring was previously off, this is false || false || false =
            // false, so the secondary facade is not added. Turning fall risk off locally gives
            // true, because mPrevFallRiskEnable was true.
            boolean updateSettings = !isUpdateFromLocalDb || mPrevFallRiskEnable || mPrevActMonitoringEnable;
            onFallRiskChange(mSettings.isFallRiskEnable(), updateSettings);
        }

        // Verify if the fall detection setting has been changed in the document
        if (mSettings.isFallDetectionEnable() != mPrevFallDetectionEnable) {
            // Receives the new value, so the handler either prepares and attaches detection or
            // stops it.
            onFallDetectionChange(mSettings.isFallDetectionEnable());
        }

        // Verify if the fall detection sensibility has been changed in the document
        if (!mSettings.getFallDetectionSensitivity().toString().equalsIgnoreCase(mPrevFallSensibility.toString())) {
            // Only logged; no component is changed for a new sensibility.
            Logger.debug(TAG, "fall sensibility changed, but I don't need to do nothing ;)");
        }

        // Verify if the phone usage has been changed in the document
        if (!mSettings.getUsageSpot().toString().equalsIgnoreCase(mPrevUsageSpot.toString())) {
            onPhoneUsageChange();
        }

        // Verify if the inactivity detection setting has been changed in the document
        if (mSettings.isInactivityDetectionEnable() != mPrevInactiveDetectEnable) {
            onInactivityDetectionChange(mSettings.isInactivityDetectionEnable());
        }

        // Verify if the inactivity details have been changed in the document
        if (mSettings.isNapEnabled() != mPrevNapEnabled || !mSettings.getNapTime().equals(mPrevNapTime) || !mSettings.getDayTime().equals(mPrevDayTime)
                || mSettings.getAlertFrequency() != mPrevAlertFrequency) {
            // A change to any of the four inactivity details triggers one reapply of all of them.
            onInactivityDetailsChange();
        }

        // Verify if the activity monitoring setting has been changed in the document
        if (mSettings.isActivityMonitoringEnable() != mPrevActMonitoringEnable) {
            // Checked last, after the fall-risk handler, and passed the current fall-risk value so
            // the secondary facade follows the monitoring toggle only while fall risk is on.
            onMonitoringSettingChange(mSettings.isActivityMonitoringEnable(), mSettings.isFallRiskEnable());
        }

        // At the end, save the current activity monitoring value in memory
        mPrevActMonitoringEnable = mSettings.isActivityMonitoringEnable();
    }

    // --------------------------------------------- [ Stop/Start Monitoring ] ---------------------------------------------

    private void onMonitoringSettingChange(boolean activated, boolean isRiskActivated) {
        Logger.debug(TAG, "onMonitoringSettingChange: " + activated);

        // The services singleton is started or stopped before the launcher facades are changed.
        if (activated) {
            MonitorServices.Services.getInstance().start();
        } else {
            MonitorServices.Services.getInstance().stop();
        }
        // The main facade is always added or removed to match the monitoring state.
        updateLauncherSettings(activated, FacadeIds.MAIN);

        Configs configs = FlavorSettings.CONFIGS;
        // The secondary facade is only touched while fall risk is active; otherwise it is left as
        // it is.
        if (isRiskActivated) {
            updateLauncherSettings(activated, FacadeIds.SECONDARY);
        }
    }

    // --------------------------------------------- [ Fall Risk Monitoring ] ---------------------------------------------

    /**
     * On fall risk change.
     *
     * @param activated  enabled state
     * @param updateRisk update launcher settings for risk
     */
    private void onFallRiskChange(final boolean activated, boolean updateRisk) {
        // The try covers only the monitor and the listener; the launcher update below runs even
        // when a MonitorException was handled.
        try {
            // start or stop activity monitor
            if (activated) {
                ActivityMonitor.getInstance().startMonitoring();
            } else {
                ActivityMonitor.getInstance().stopMonitoring();
            }

            // active or inactive listener
            MonitorServices.Services services = MonitorServices.Services.getInstance();
            // The holder may be null, in which case the listener is left alone. The contains
            // checks keep the listener from being added twice and avoid removing one that is not
            // there.
            ListenerHolder holder = (ListenerHolderImpl) ActivityMonitor.getInstance().getHolder();
            if (holder != null) {
                if (activated) {
                    if (!holder.listeners.contains(services.listener)) {
                        holder.listeners.add(services.listener);
                    }
                } else {
                    if (holder.listeners.contains(services.listener)) {
                        holder.listeners.remove(services.listener);
                    }
                }
            }

        } catch (MonitorException e) {
            ErrorHandler.handle(e);
        }

        // When false, the monitor still starts or stops, but the secondary facade stays as it was.
        if (updateRisk) {
            updateLauncherSettings(activated, FacadeIds.SECONDARY);
        }
    }

    /**
     * When activating, inserts the facade at the position computed from the registry entries; when
     * deactivating, removes it.
     */
    private void updateLauncherSettings(final boolean activated, final int appFacadeID) {
        Logger.debug(TAG, "updateLauncherSettings " + activated + "appFacadeID = " + appFacadeID);
        List<AppEntry> allEntries = AppRegistry.getInstance().getEntries();
        AppFacade target = AppCore.getInstance().getFacade(appFacadeID, true);
        if (activated) {
            // Uses the target's position within the registry entries as the insertion index, so
            // the facade is placed in registry order.
            int atIndex = LauncherHelper.indexOf(allEntries, target);
            LauncherSettings.getInstance().addFacade(target, atIndex);
        } else {
            LauncherSettings.getInstance().removeFacade(target, true);
        }
    }

    // --------------------------------------------- [ Fall Detection ] ---------------------------------------------------

    /**
     * Change fall detection state.
     *
     * @param activated enabled state
     */
    private void onFallDetectionChange(final boolean activated) {
        Logger.debug(TAG, "onFallDetectionSettingChange: " + activated);
        try {
            if (activated) {
                MonitorServices.Services services = MonitorServices.Services.getInstance();
                // Detection is prepared before the shared listener is registered with and attached
                // to the fall detector.
                ActivityMonitor.getInstance().prepareFallDetection();
                ActivityMonitor.getInstance().getFallDetector().register(services.listener);
                ActivityMonitor.getInstance().getFallDetector().attach(services.listener);
            } else {
                ActivityMonitor.getInstance().stopFallDetection();
            }
            // Runs in both branches so the sensor picks up the new detection state.
            ActivityMonitor.getInstance().getSensorState().sensor.refresh();
        } catch (MonitorException e) {
            ErrorHandler.handle(e);
        }
    }

    /**
     * Change phone usage.
     */
    private void onPhoneUsageChange() {
        try {
            ActivityMonitor monitor = ActivityMonitor.getInstance();
            Logger.debug(TAG + " Mover Usage", "Applying phone usage changes.");
            // Either the fall detector or its usage monitor may be null, so that refresh is
            // guarded; the inactivity sensor manager is refreshed in every case.
            if (monitor.getFallDetector() != null && monitor.getFallDetector().getUsageMonitor() != null) {
                monitor.getFallDetector().getUsageMonitor().refresh();
            }
            monitor.getInactivityDetector().sensorManager.refresh();
        } catch (MonitorException e) {
            ErrorHandler.handle(e);
        }
    }

    /**
     * Change inactivity details.
     */
    private void onInactivityDetailsChange() {
        Logger.debug(TAG, "onInactivityDetailsSettingChange");
        try {
            ActivityMonitor monitor = ActivityMonitor.getInstance();
            // The listener is null after inactivity detection has been turned off (see
            // onInactivityDetectionChange), and then there is nothing to reapply.
            if (monitor.getInactivityDetector().inactivityListener != null) {
                monitor.getInactivityDetector().inactivityListener.applyDetails();
            }
        } catch (MonitorException e) {
            ErrorHandler.handle(e);
        }
    }

    /**
     * Change inactivity state.
     */
    private void onInactivityDetectionChange(final boolean activated) {
        Logger.debug(TAG, "onInactivitySettingChange: " + activated);
        try {
            if (activated) {
                MonitorServices.Services services = MonitorServices.Services.getInstance();
                // The detector is reset before the shared listener is added to its inactivity
                // listener's list.
                ActivityMonitor.getInstance().getInactivityDetector().reset();
                ActivityMonitor.getInstance().getInactivityDetector().inactivityListener.listeners.add(services.listener);
            } else {
                InactivityDetector detector = ActivityMonitor.getInstance().getInactivityDetector();
                if (detector.inactivityListener != null) {
                    InactivityListener l = detector.inactivityListener;
                    // Detaches the inactivity listener from the sensor manager, then clears the
                    // field so later detail changes skip applyDetails.
                    ActivityMonitor.getMonitorInstance().getInactivityDetector().sensorManager.listeners.remove(l);
                    detector.inactivityListener = null;
                }
            }
        } catch (MonitorException e) {
            ErrorHandler.handle(e);
        }
    }
}
