/*
 * SafezoneLocation is a polygon geofence for the safezone, stored through an ISafezoneModel and
 * paired with a SafezoneStreetView helper. The helper holds the saved point, the address, the
 * image and the file path. Reported coordinates, address and icon come from the helper, while
 * containment and distance use the polygon. evaluateLocation stores the last location, which
 * isInWarningZone, isInsideZone and distanceToLocation read. The notification flag is kept locally
 * and written to the model only when pushed.
 */
package pt.fraunhofer.guide_me.location;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.GeoPoint;
import pt.fraunhofer.components.locationlib.location.geofences.shapes.polygon.PolygonGeofence;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.couch.ISafezoneModel;
import pt.fraunhofer.guide_me.location.utils.SafezoneStreetView;
import pt.fraunhofer.guide_me.util.GeoUtils;

/**
 * Polygonal geofence that models a safezone.
 */
public class SafezoneLocation extends PolygonGeofence implements Safezone{

    public static final String TAG = SafezoneLocation.class.getSimpleName();

    private ISafezoneModel safezoneModel;

	/**
	 * Starts true but is replaced by the model's value in the constructor.
	 */
	private boolean notificationState = true;
    private LocationFhp lastLocation;
    private final GpsManager locationCore;
    private SafezoneStreetView polygonHelper;

    public SafezoneLocation(Context context, GpsManager locationCore, ISafezoneModel model){
        super(context, model.getPolygon());
        this.safezoneModel = model;
        this.locationCore = locationCore;
        // The helper receives the model's address and saved point; its file path is built right
        // after construction.
        polygonHelper = new SafezoneStreetView(context, model.getAddress(), this.locationCore, model.getLat(), model.getLon());
		notificationState = model.getNotificationState();
        polygonHelper.buildFilePath();
    }

	@Override
	public GeofenceState getGeofenceState() {
		// Returns whatever the last evaluateLocation call stored.
		return state;
	}

    @Override
    public GeofenceState evaluateLocation(LocationFhp location){
        this.lastLocation = location;
        // Evaluates against the current check-in state and keeps the result for getGeofenceState.
        state = super.evaluate(location,this.geofence);
        return state;
    }

	@Override
	public double getLatitude(){
		// Uses the helper's saved point, not the polygon centroid.
		return polygonHelper.getLocation().latitude;
	}
	
	@Override
	public double getLongitude(){
		return polygonHelper.getLocation().longitude;
	}

	@Override
	public LatLng getLatLng() {
		return new LatLng(getLatitude(), getLongitude());
	}

    /**
     * Gives the plain average of the vertices, so (0,0), (0,2), (2,2), (2,0) give (1,1). An empty
     * polygon gives NaN for both coordinates.
     */
    public LatLng getCentroid(){
        double lat = 0;
        double lon = 0;
        int size = polygon.getPoints().size();
        for (GeoPoint p : polygon.getPoints()){
            lat += p.getLatitude();
            lon += p.getLongitude();
        }
        return new LatLng(lat / size, lon / size);
    }

    @Override
    public BitmapDrawable getIcon() {
        return polygonHelper.getDrawable();
    }

    @Override
    public void drawOnMap() {
        // Drawing here only asks the helper for a Street View image.
        polygonHelper.requestStreetView();
    }

    @Override
	public void setActive(boolean active) {
        // The active flag goes to the helper's image loading.
        polygonHelper.loadImageFromStorage(active);
    }

	@Override
	public String getAddress() {
		return polygonHelper.getAddress();
	}

	@Override
	public void setAddress(String address) {
		polygonHelper.setAddress(address);
	}

    @Override
    public void removeFromMap() {
        // Removal here only asks the helper for an address lookup.
        polygonHelper.requestAddress();
    }

	@Override
	public void setNotificationState(boolean state, boolean push) {
		notificationState = state;
		// With push false, the change stays in this object and the model is not updated.
		if (push)
			pushNotificationSettings();
	}

	@Override
	public boolean isNotificationsEnabled() {
		return notificationState;
	}

	public void pushNotificationSettings(){
		safezoneModel.updateNotificationSettings(notificationState);
	}

    @Override
    public boolean isInWarningZone() {
        if (lastLocation == null)
            return false;
        double distance = distanceToLocation();
        GeoPoint loc = new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
        // True only when a last location exists, lies inside the polygon and is under 300 by
        // polygon.distanceTo.
        return distance < 300.0
            && polygon.contains(loc);
    }

    @Override
    public boolean isInsideZone() {
        if (lastLocation == null)
            return false;
        LatLng savedLocation = polygonHelper.getLocation();
        // Measures the haversine distance from the last location to the helper's saved point and
        // compares it with getMinimumRadius, which is 200.
        return GeoUtils.haversineDistance(lastLocation.getLatitude(), lastLocation.getLongitude(),
                savedLocation.latitude, savedLocation.longitude)
                < getMinimumRadius();
    }

    @Override
    public int getMinimumRadius(){
        return 200;
    }

	@Override
	public boolean isSafezone(){
		return false;
	}
	
	public double distanceToLocation (){
        if(lastLocation != null){
            return polygon.distanceTo(new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude()));
        }
        else
            return Double.MAX_VALUE;
	}

    @Override
    public String getFilePath() {
        return polygonHelper.getFilePath();
    }

    @Override
    public ISafezoneModel getModel() {
        return safezoneModel;
    }

    @Override
    public void saveAddress(){
        // Does nothing when no model is bound.
        if(safezoneModel != null)
            safezoneModel.updateAddress(getAddress());
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void save(){
        // Expects a bound model.
        this.safezoneModel.updatePolygonalSafezone(this);
    }

    @Override
    public void deleteZone() {
		// Looks up the store's polygonal safezone when no model is bound; if none is found either,
		// nothing is deleted.
		if (this.safezoneModel == null) {
			this.safezoneModel = GuideMeFacade.getInstance().getPoiStore().getPolygonalSafezone();
		}
		if (this.safezoneModel != null) {
			safezoneModel.deleteAsync();
		}
    }

    @Override
    public boolean isSameZone(Safezone safezone){
        // The class check comes first, so the cast to SafezoneLocation is only reached for
        // matching types. Both the coordinates and the polygon must be equal exactly.
        return this.getClass().equals(safezone.getClass())
               && (this.getLatitude() == safezone.getLatitude()
                   && this.getLongitude() == safezone.getLongitude()
                   && ((SafezoneLocation)safezone).getPolygon().equals(this.polygon));
    }

	@Override
	public String toString(){
		// Prints the point, the address and the number of polygon vertices.
		return getLatLng() + " -> " + getAddress() + " -> " + getPolygon().getPoints().size();
	}
}
