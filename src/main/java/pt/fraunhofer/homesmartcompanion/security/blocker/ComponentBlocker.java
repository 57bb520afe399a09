/*
 * Runs as a blocking hook before the app is blocked and tears down features that depend on a
 * license. It stops continuous replications if a SyncService exists. When an ActiveLicense
 * instance exists, it also turns off location monitoring, stops LiveWear if supported and active,
 * and stops GuideMe if a GPS manager exists. Failures in that license part are swallowed, and app
 * services are stopped in every case. afterBlock does nothing.
 */
package pt.fraunhofer.homesmartcompanion.security.blocker;

import android.content.Context;

import pt.fraunhofer.golivewear.LiveWearManager;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.license_manager.blocker.BlockerCallback;
import pt.fraunhofer.license_manager.model.ActiveLicense;
import pt.fraunhofer.mover.MoverManager;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ComponentBlocker implements BlockerCallback {

    private static final String TAG = "a";

    @Override
    public void beforeBlock() {

        // Fetched outside the try block. Only whether it is null decides, later on, whether
        // GuideMe is stopped.
        final GpsManager mGpsManager = GuideMeFacade.getInstance().getGpsManager();

        // The service may not exist yet, so replications are stopped only when an instance is
        // present.
        if (SyncService.getInstance() != null) {
            SyncService.getInstance().stopContinuousReplications();
        }

        // Without an ActiveLicense instance, the license-dependent shutdown is skipped, and only
        // the replication stop and stopServices run.
        final boolean obtainedLicense = ActiveLicense.getInstance() != null;
        final Context context = SmartCompanionApplication.getAppContext();

        try {
            if (obtainedLicense) {
                // shut down all services that need a valid license to function properly
                AppLog.logDebugWithTag(TAG, "Disabling advanced settings");
                setLocationMonitoring(false);
                AppLog.logDebugWithTag(TAG, "Disabling GLW");
                // isSupported is checked first, so getInstance is only reached on supported
                // devices.
                if (LiveWearManager.isSupported(context)
                        && LiveWearManager.getInstance().isActive()) {
                    LiveWearManager.getInstance().stop();
                }

                if (mGpsManager != null) {
                    AppLog.logDebugWithTag(TAG, "Disabling location monitoring");
                    GuideMeFacade.getInstance().stop();
                }
            }
        } catch (final Exception e) {
            // If anything fails, just go ahead
        }

        AppLog.logDebugWithTag(TAG, "Stopping all services");
        // Placed after the try, so it runs even when an earlier shutdown step threw.
        SmartCompanionApplication.getInstance().stopServices();
    }

    /**
     * Sets the location monitoring
     * It sets the setting AND makes the necessary changes in the Mover
     *
     * @param enabled the enabled flag
     */
    private void setLocationMonitoring(final boolean enabled) {

        // Get the settings
        final ILocationMonitoringSettings locationMonitoringSettings
                = SettingsManager.getInstance().getRepository().getLocationMonitoringSettings();

        // The mover is stopped whatever the flag is. The flag only sets the stored setting.
        MoverManager.getInstance().stopMover();

        // Set the new location advanced setting
        locationMonitoringSettings.setLocationMonitoring(enabled);
    }

    @Override
    public void afterBlock() {
        // Not used
    }
}
