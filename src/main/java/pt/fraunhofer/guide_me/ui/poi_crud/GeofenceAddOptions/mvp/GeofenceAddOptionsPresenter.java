package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceAddOptions.mvp;

import android.location.Address;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.tasks.ReverseGeocodePresenter;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceAddOptions.GeofenceAddOptionsContract;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

/**
 * This presenter, which implements the {@link ReverseGeocodePresenter.ReverseGeocodeCallback}
 * contract, is used
 * to feed the {@link GeofenceAddOptionsView} with location objects, by taking the last known
 * location and reverse geocoding its coordinates to retrieve
 * human-readable addresses that match them.
 */
public class GeofenceAddOptionsPresenter implements ReverseGeocodePresenter.ReverseGeocodeCallback,
        GeofenceAddOptionsContract.AddOptionsPresenter {
    /**
     * TAG
     */
    public static final String TAG = "a";

    //reverse geocodes the coordinates of the current location
    private ReverseGeocodePresenter locationSearch;

    //flag that will hold if the user wants to create a safezone
    private boolean safezoneFlag;


    private GeofenceAddOptionsContract.LocationPickListener view;

    /**
     * Creates the presenter, registers the view and the reverse geocoder.
     */
    public GeofenceAddOptionsPresenter(TaskSubmitter submitter, MainThreadPoster poster,
            GeofenceAddOptionsContract.LocationPickListener view,
            boolean isSafezone) {
        this.view = view;
        this.safezoneFlag = isSafezone;
        // The geocoder answers through onAddress or onCoordinates on this presenter, and both are
        // relayed to the view.
        locationSearch = new ReverseGeocodePresenter(submitter, poster, this);
    }

    /**
     * Retrieves the last known location.
     *
     * @return the last known location, null otherwise
     */
    public LocationFhp getCurrentLocation() {
        // May return null when no location is known. useCurrentLocation checks for that before
        // using it.
        return GuideMeFacade.getInstance().getLocation();
    }



    // /////////////////////////////////////////////////////////////////////////
    // INTERACTS WITH VIEW
    // /////////////////////////////////////////////////////////////////////////

    /**
     * true if a safe zone is choosen. false otherwise
     */
    @Override
    public boolean isSafezone() {
        return safezoneFlag;
    }

    /**
     * decides which option is to be used, depending on the location accessibility and user
     * selection of that option
     */
    @Override
    public void useCurrentLocation() {
        LocationFhp loc = getCurrentLocation();

        // With no last known location, the view shows the no-location notice and no lookup is
        // started.
        if (loc == null) {
            view.onNoLocationAvailable();
        } else {
            // Coordinates must be set before execute. The result comes back through onAddress or
            // onCoordinates.
            locationSearch.setCoordinates(loc.getLatitude(), loc.getLongitude());
            locationSearch.execute();
        }
    }

    @Override
    public void onAddress(Address pickedLocation, double lat, double lon) {
        // Both callbacks only relay to the view, which then opens the map in mode 2.
        view.onAddressPicked(pickedLocation, lat, lon);
    }

    @Override
    public void onCoordinates(double latitude, double longitude) {
        view.onCoordinatesPicked(latitude, longitude);
    }

}
