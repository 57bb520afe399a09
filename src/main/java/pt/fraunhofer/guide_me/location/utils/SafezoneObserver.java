/*
 * Keeps the app's current safezone in step with change notifications from the storage safe-zone
 * registry. One lazily created instance registers itself with the registry and caches the GPS
 * manager's state and POI helper. A removal stops location monitoring if it is on, deletes the
 * safeplace POI and clears the state's safezone. Any other change builds a new safezone: circular
 * models are accepted as they are, and polygon models only when the polygon validates and contains
 * the model's centre. Otherwise the current safezone is kept and its model saved again, or the
 * incoming model is deleted if there is none. Both paths end with the same broadcast intent.
 */
package pt.fraunhofer.guide_me.location.utils;

import android.content.Intent;

import pt.fraunhofer.components.locationlib.location.geofences.geometry.GeoPoint;
import pt.fraunhofer.components.locationlib.location.geofences.model.geometry.PolygonValidator;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.Region;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.SafezoneLocation;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.location.couch.ISafezoneModel;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.storage.DataListener;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class SafezoneObserver implements DataListener<ISafezoneModel> {

    private static final String TAG = "h";
    private static SafezoneObserver instance;
    private final GuideMeState state;
    private final POIHelper poiHelper;
    private final GpsManager gpsManager;


    private SafezoneObserver() {
        super();
        // The listener is registered before the GPS manager is checked, so the constructor throws
        // IllegalStateException if the facade has no GPS manager yet; call getInstance only after
        // it exists.
        CouchManager.getInstance().getStorage().getSafeZoneRegistry().addListener(this);
        this.gpsManager = GuideMeFacade.getInstance().getGpsManager();
        if (gpsManager == null) {
            throw new IllegalStateException("GPSManager can't be null!");
        }
        this.state = gpsManager.getGuideMeState();
        this.poiHelper = gpsManager.getPoiHelper();
    }

    public static SafezoneObserver getInstance() {
        AppLog.logInfo(TAG, "Registered Safezone observer");
        // Built on the first call only; every later call returns the same instance, so
        // registration happens once.
        if (instance == null) {
            instance = new SafezoneObserver();
        }

        return instance;
    }

    @Override
    public boolean isSyncing() {
        return true;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void onDataChanged(boolean isSyncing, boolean remove, ISafezoneModel data, String id) {
        AppLog.logDebugWithTag(TAG, "Safezone observer update: " + id);
        if (remove) {
            handleDelete(id);
        } else {
            handleSafezone(data);
        }
    }

    /**
     * The id is used only for logging: whatever safeplace POI and safezone are current get
     * cleared, whichever id was removed.
     */
    private void handleDelete(String id) {
        AppLog.logDebugWithTag(TAG, "Received a notification from server to DELETE safezone: " + id);

        if (gpsManager.isLocationMonitoring()) {
            gpsManager.setLocationMonitoring(false, true);
        }

        // If there is a POI for the safezone, delete it
        PointOfInterest safeplace = poiHelper.getSafeplace();
        if (safeplace != null) {
            poiHelper.deletePOI(safeplace.getSequence(), false);
        }

        // Delete safezone from application state
        if (state.getSafeZone() != null) {
            state.setSafeZone(null, false);
        }

        // Notify other components that safe zones changed
        SmartCompanionApplication.getAppContext().sendBroadcast(new Intent("pt.fraunhofer.guide_me.utils.PoiObserver.POI_OBSERVER_NOTIFICATION"));
    }

    private void handleSafezone(ISafezoneModel model) {
        Safezone safeZone;

        // Circular models skip both the polygon validation and the centre test.
        if (model.isCircular()) {
            safeZone = new CircularSafezone(SmartCompanionApplication.getAppContext(), GuideMeFacade.getInstance().getGpsManager(), model);
        } else if (PolygonValidator.isValid(model.getCoordinatesList()) && isCenterInside(model)) {
            AppLog.logDebugWithTag(TAG, "New safezone appears to be valid");
            safeZone = new SafezoneLocation(SmartCompanionApplication.getAppContext(), GuideMeFacade.getInstance().getGpsManager(), model);
        } else {
            // Invalid model, fall back to the last valid safezone
            AppLog.logDebugWithTag(TAG, "New safezone does not appears to be valid");
            // May be null when no valid safezone was set before.
            safeZone = GuideMeFacade.getInstance().getGpsManager().getGuideMeState().getSafeZone();

            // Keep the last valid safezone if there is one, otherwise delete the invalid model
            if (safeZone != null) {
                AppLog.logDebugWithTag(TAG, "Using old safezone!");
                // The kept safezone's model is saved again asynchronously, while the rejected
                // model is left as it is.
                safeZone.getModel().saveAsync();
            } else {
                AppLog.logDebugWithTag(TAG, "Remove last safezone because it is invalid!");
                // With no previous safezone, safeZone stays null here, so the setSafeZone call
                // below clears the state.
                model.deleteAsync();
            }
        }


        // Change object in state
        state.setSafeZone(safeZone, false);

        // Notify other components that safe zones changed
        SmartCompanionApplication.getAppContext().sendBroadcast(new Intent("pt.fraunhofer.guide_me.utils.PoiObserver.POI_OBSERVER_NOTIFICATION"));
    }

    /**
     * Builds a point from the model's lat/lon and tests it against the model's own polygon region.
     */
    private boolean isCenterInside(ISafezoneModel model) {
        // Check if center is inside
        Region region = model.getPolygon();
        AppLog.logDebugWithTag(TAG, "Is center inside Safezone? --> " + region.contains(new GeoPoint(model.getLat(), model.getLon())));
        return region.contains(new GeoPoint(model.getLat(), model.getLon()));
    }
}
