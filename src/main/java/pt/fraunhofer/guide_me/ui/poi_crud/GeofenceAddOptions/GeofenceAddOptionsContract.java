package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceAddOptions;

import android.location.Address;

/**
 * This is the MVP based contract between the {@link GeofenceAddOptionsView} and the {@link
 * GeofenceAddOptionsPresenter}
 */
public class GeofenceAddOptionsContract {

    /**
     * Implemented by GeofenceAddOptionsPresenter. The view calls useCurrentLocation and reads
     * isSafezone so it can pass the choice on to the map screen.
     */
    public interface AddOptionsPresenter {
        /**
         * decides which option is to be used, depending on the location accessibility and user
         * selection of that option
         */
        void useCurrentLocation();

        /**
         * true if a safe zone is choosen. false otherwise
         */
        boolean isSafezone();

    }

    /**
     * Implemented by the view. The presenter reports what useCurrentLocation found through these:
     * no location, an address with coordinates, or coordinates alone.
     */
    public interface LocationPickListener {
        /**
         * Will be called when a user tries to use the current location, but no location is
         * available.
         */
        void onNoLocationAvailable();

        /**
         * Will be called when an address was found for the picked coordinates.
         *
         * @param pickedLocation new Location selected by the user
         */
        void onAddressPicked(Address pickedLocation, double lat, double lon);

        /**
         * Will be called when only the coordinates of the picked location are known.
         *
         * @param lat the latitude selected by the user
         * @param lon the longitude selected by the user
         */
        void onCoordinatesPicked(double lat, double lon);
    }
}
