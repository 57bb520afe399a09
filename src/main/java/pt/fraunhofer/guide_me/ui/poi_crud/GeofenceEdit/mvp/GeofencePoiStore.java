/*
 * Model for the POI edit screen: it creates, updates and looks up points of interest through the
 * POI helper from GuideMeFacade, keyed by LatLng. The stored context is used only to build new
 * PointOfInterest objects. A failed lookup returns a fresh POI that is not added to the helper.
 */
package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceEdit.mvp;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;

/**
 * This will be used to {@link GeofenceEditController} to create, update and find POIs.
 */
public class GeofencePoiStore implements GeofenceEditContract.GeofenceEditModel {


    /**
     * TAG
     */
    public static final String TAG = "a";
    //The context
    private Context context;

    /**
     * Forces this to use a given context.
     * @param context
     *         The context to use.
     */
    public GeofencePoiStore(Context context) {
        // Held for the store's lifetime; only createPoi and findPoi use it.
        this.context = context;
    }

    // /////////////////////////////////////////////////////////////////////////
    // METHODS
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void createPoi(double latitude, double longitude, String address,
            boolean notify) {
        PointOfInterest newPoi = new PointOfInterest(context, address, latitude, longitude);
        newPoi.requestStreetView();
        newPoi.getStreetViewDrawable();
        newPoi.setNotificationEnabled(notify);
        // The notify flag is set on the POI itself and also passed to addPOI.
        GuideMeFacade.getInstance().getPoiHelper().addPOI(newPoi, true, notify);
    }

    @Override
    public void updatePoi(double latitude, double longitude, String address,
            boolean notify) {
        // The POI is found by these coordinates, so update changes only the address and the notify
        // setting; it cannot move the POI.
        LatLng location = new LatLng(latitude, longitude);

        // Retrieves the corresponding POI
        PointOfInterest existingPoi = GuideMeFacade.getInstance().getPoiHelper()
                .getPoi(location);

        // Updates all the data
        if (existingPoi != null) {
            // When no POI matches, nothing changes and nothing is reported to the caller.
            existingPoi.setAddress(address);
            existingPoi.setNotificationEnabled(notify);
            // Called after both setters so the sync carries the new address and notify setting.
            existingPoi.requestSync();
        }
    }

    @Override
    public PointOfInterest findPoi(LatLng location) {
        PointOfInterest poi = GuideMeFacade.getInstance().getPoiHelper().getPoi(location);
        if (poi == null) {
            // Fallback: a POI with only the given coordinates, not registered with the helper, so
            // the edit screen shows its default title and notify state.
            poi = new PointOfInterest(context, location.latitude,
                    location.longitude);
        }
        return poi;
    }
}
