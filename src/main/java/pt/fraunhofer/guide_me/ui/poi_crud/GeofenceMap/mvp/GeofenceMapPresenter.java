/*
 * Holds the logic of the map-picking screen. The mode given at construction decides in start()
 * where the camera begins. On confirm, the presenter checks for an existing POI at the map centre;
 * if there is none, it reverse-geocodes the centre and has the view open the matching editor. The
 * safezone flag set at construction is passed unchanged to every editor launch and title update.
 */
package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceMap.mvp;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.tasks.GeocodePresenter;
import pt.fraunhofer.guide_me.tasks.ReverseGeocodePresenter;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

public class GeofenceMapPresenter implements ReverseGeocodePresenter.ReverseGeocodeCallback, GeocodePresenter.GeocodeCallback, GeofenceMapContract.Presenter {

    public final static String TAG = "b";
    private GeofenceMapContract.View view;
    private LatLng location; //Initial position
    /**
     * Mode 0 starts at the device location, mode 1 geocodes the address and mode 2 uses the given
     * coordinate; any other value makes start() do nothing.
     */
    private int mode;
    /**
     * Only the address constructor creates this task, so mode 1 works only with a presenter built
     * that way.
     */
    private GeocodePresenter locationTask;
    private ReverseGeocodePresenter poiTask;
    private String address;
    private boolean safezone;


    public GeofenceMapPresenter(int mode, final TaskSubmitter taskSubmitter, final MainThreadPoster mainThreadPoster, GeofenceMapView geofenceMapView, final boolean isSafexone, double lat, double lon, String address) {

        this.mode = mode;
        this.view = geofenceMapView;
        this.address = address;
        this.safezone = isSafexone;
        // This is the only place the starting coordinate is set, and only mode 2 reads it.
        this.location = new LatLng(lat, lon);
        // One reverse-geocode task is shared by both constructors and reused on every confirm.
        poiTask = new ReverseGeocodePresenter(taskSubmitter, mainThreadPoster, this);

    }

    public GeofenceMapPresenter(int mode, final TaskSubmitter taskSubmitter, final MainThreadPoster mainThreadPoster, GeofenceMapView geofenceMapView, final boolean isSafexone, String address) {
        this.mode = mode;
        this.view = geofenceMapView;
        this.safezone = isSafexone;
        this.address = address;
        locationTask = new GeocodePresenter(taskSubmitter, mainThreadPoster, address, this);
        poiTask = new ReverseGeocodePresenter(taskSubmitter, mainThreadPoster, this);
    }

    @Override
    public void start() {
        switch (mode) {
            case 0: //Initial location is the current location
                // Zoom 9 gives a wide regional view around the device location, whereas the other
                // modes zoom to 17 on a precise point.
                view.moveCamera(currentLocation(), 9);
                view.showAddressText(this.address);
                view.showSafezoneTitle(safezone);
                break;
            case 1: //Initial location is looked up from the address
                view.showSafezoneTitle(safezone);
                // The camera does not move here; it moves when the geocoding result comes back
                // through onAddress(Address).
                locationTask.execute();
                break;
            case 2: //Initial location is the coordinate
                view.moveCamera(this.location, 17);
                view.showAddressText(this.address);
                view.showSafezoneTitle(safezone);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfirm() {
        LatLng coords = view.getMapCenter();
        // When a POI is already stored at the centre, the user sees an informational dialog and no
        // geocoding starts.
        PointOfInterest poi = GuideMeFacade.getInstance().getPoiHelper().getPoi(coords);
        if (poi != null) {
            view.showPoiExists(poi);
        } else {
            // The coordinates must be set before each execute, because the same task is reused
            // with a new map centre every time.
            poiTask.setCoordinates(coords.latitude, coords.longitude);
            poiTask.execute();
        }
    }

    private LatLng currentLocation() {
        GuideMeFacade guideMefacade = GuideMeFacade.getInstance();
        // The facade may return null when it has no location, and then the fixed fallback
        // coordinate below is used.
        LocationFhp location = guideMefacade.getLocation();
        // default location is Porto
        if (location == null) {
            return new LatLng(41.177048, -8.605202);
        } else {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onAddress(Address addr) {
        // A found address moves the camera to its coordinates at zoom 17 and shows the formatted
        // address; a null address opens the no-location dialog instead.
        if (addr != null) {
            LatLng newLoc = new LatLng(addr.getLatitude(), addr.getLongitude());
            view.moveCamera(newLoc, 17);
            view.showAddress(addr);
        } else {
            view.showNoLocationFound();
        }
    }

    @Override
    public void onAddress(Address addr, double lat, double lon) {
        // When reverse geocoding gives an address, the view opens the safezone or POI editor with
        // that address and the confirmed coordinates.
        view.openEditorWithAddress(addr, lat, lon, safezone);
    }

    @Override
    public void onCoordinates(double lat, double lon) {
        // When only coordinates come back, the editor opens without an address text.
        view.openEditorAtCoordinates(lat, lon, safezone);
    }
}
