package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceEdit.mvp;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.guide_me.location.PointOfInterest;

/**
 * This is the MVP based contract between the {@link GeofenceEditView}, {@link
 * GeofenceEditController} and {@link GeofencePoiStore}
 */
public class GeofenceEditContract {

    /**
     * Implemented by GeofenceEditView. showTitle and showNotify run from start for a new POI, or
     * after the POI loads when editing. onEditSaved follows a finished save.
     */
    interface EditScreen {

        /**
         * Shows the name of the POI
         *
         * @param text
         *         The text of the POI
         */
        void showTitle(String text);

        /**
         * Shows whether this POI should have a notification enabled.
         *
         * @param isEnabled
         *         true iif the notification is enabled, false otherwise.
         */
        void showNotify(boolean isEnabled);

        /**
         * Will be called when the edit is saved.
         * At the time of call, the edit must have ended.
         */
        void onEditSaved();
    }

    /**
     * The presenter that handles the save button and the initial loading.
     */
    interface EditPresenter {
        /**
         * This will save the modifications of the POI.
         *
         * @param address
         *         The address to assign
         * @param shouldNotify
         *         true iif it should notify when there is a GPS event
         */
        void save(String address, boolean shouldNotify);

        /**
         * After instantiating the information event will be called in order to load the information.
         */
        void start();
    }

    // /////////////////////////////////////////////////////////////////////////
    // M O D E L
    // /////////////////////////////////////////////////////////////////////////

    public interface GeofenceEditModel {


        /**
         * Will look up an existing POI, and if it cannot be found, it creates a new
         * one, default
         * initialized, with the position associated by the function.
         */
        PointOfInterest findPoi(LatLng location);

        /**
         * Creates a new POI at a given location.
         *
         * @param latitude
         *         The latitude of the POI
         * @param longitude
         *         The longitude of the POI
         * @param address
         *         The address of the POI
         * @param shouldNotify
         *         Whether this POI should notify of geofence events.
         */
        void createPoi(double latitude, double longitude,
                String address, boolean shouldNotify);

        /**
         * Updates a existing POI. If it cannot find the POI nothing will happen.
         *
         * @param latitude
         *         The latitude of the POI
         * @param longitude
         *         The longitude of the POI
         * @param address
         *         The address of the POI
         * @param shouldNotify
         *         Whether this POI should notify of geofence events.
         */
        void updatePoi(double latitude, double longitude,
                String address, boolean shouldNotify);
    }


}
