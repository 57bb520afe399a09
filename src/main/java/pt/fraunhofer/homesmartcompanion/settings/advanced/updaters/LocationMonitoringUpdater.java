/*
 * Applies remote toggles of POI monitoring and safezone monitoring to the GPS manager by comparing
 * the settings object with a snapshot of both flags. Each notification runs applyChanges and then
 * reloads the snapshot, but only while the GPS manager exists. An enable that cannot take effect,
 * POI monitoring with no POIs or safezone monitoring with no safezone, is reverted in the settings
 * and saved. Disabling POI monitoring also turns safezone monitoring off in the settings.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.updaters;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Class responsible for reactively applying remote changes of location monitoring settings
 */

public class LocationMonitoringUpdater implements DatabaseObserver {

    private static final String tag = "f";

    private final ILocationMonitoringSettings settings;

    @Override
    public boolean isLoading() {
        return false;
    }

    private boolean monitoringLocation;
    private boolean poiMonitoring;

    /**
     * Takes the first snapshot, so only later differences from these values are applied.
     */
    public LocationMonitoringUpdater(ILocationMonitoringSettings settings) {
        this.settings = settings;
        loadSettings();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        AppLog.logDebugWithTag(tag, "update(): checking for document changes");
        applyChanges();
        // Keeping the reload tied to a present manager holds the snapshot at the last values
        // actually applied.
        if (GuideMeFacade.getInstance().getGpsManager() != null) {
            loadSettings();
        }
        AppLog.logDebugWithTag(tag, "update(): finished");
    }

    private void applyChanges() {
        final GpsManager appGpsManager = GuideMeFacade.getInstance().getGpsManager();
        // The snapshot is not reloaded after this return. Changes in this document are
        // retried on the next update.
        if (appGpsManager == null) {
            AppLog.logErrorWithTag(tag, "GpsManager can't be null!");
            final Exception e = new Exception("MANUAL ACRA report: GpsManager can't be null!");
            SmartCompanionApplication.errorReporter.logException(e, tag, e.getMessage());
            // Stop here, the code below needs the GpsManager
            return;
        }

        // POI is handled before safezone so that a forced safezone disable reaches the GPS manager
        // in the same pass. Example: with both snapshot values true and the remote POI value
        // false, the settings lose safezone monitoring and POI monitoring stops. The second check
        // then sees false against true and stops location monitoring.
        if (settings.isPoiMonitoring() != poiMonitoring) {
            AppLog.logDebugWithTag(tag, "Toggling POI monitoring from the server side, new value: " + settings.isPoiMonitoring());
            if (settings.isPoiMonitoring()) {
                // POI monitoring can only start when there is at least one POI
                if (appGpsManager.getPoiHelper().getSize() > 0) {
                    appGpsManager.setPoiMonitoring(true, false, settings);
                } else {
                    AppLog.logWarnWithTag(tag, "POI monitoring can't be enabled with no POIs... Disabling it on both sides.");
                    // The refusal is written back and saved; the snapshot then reloads as false,
                    // which equals the reverted value, so the next update sees no change.
                    settings.setPoiMonitoring(false);
                    settings.saveAsync();
                }
            } else {
                // If we try to disable the POI monitoring, disable safezone monitoring as well
                if (settings.isLocationMonitoring()) {
                    settings.setLocationMonitoring(false);
                    settings.saveAsync();
                }
                appGpsManager.setPoiMonitoring(false, false, settings);
            }
        }
        if (settings.isLocationMonitoring() != monitoringLocation) {
            AppLog.logDebugWithTag(tag, "Toggling safezone monitoring from the server side, new value: " + settings.isLocationMonitoring());
            // Prevents safezone monitoring from starting when no safezone is set
            if (settings.isLocationMonitoring()) {
                // Only the presence of a safezone is checked, not its contents.
                if (appGpsManager.getGuideMeState().getSafeZone() != null) {
                    appGpsManager.setLocationMonitoring(true, false);
                } else {
                    AppLog.logWarnWithTag(tag, "Location monitoring can't be enabled right now..disabling it on both sides.");
                    settings.setLocationMonitoring(false);
                    settings.saveAsync();
                }
            } else {
                // Disabling needs no precondition and always reaches the GPS manager.
                appGpsManager.setLocationMonitoring(false, false);
            }
        }
        AppLog.logDebugWithTag(tag, "update(): Finished the document update");
    }

    /**
     * Snapshot of both flags, compared by the next applyChanges.
     */
    private void loadSettings() {
        monitoringLocation = settings.isLocationMonitoring();
        poiMonitoring = settings.isPoiMonitoring();
    }

}
