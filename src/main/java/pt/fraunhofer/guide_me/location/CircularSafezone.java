package pt.fraunhofer.guide_me.location;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.model.LatLng;

import java.util.UUID;

import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState;
import pt.fraunhofer.components.locationlib.location.geofences.circular.CircularGeofence;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.couch.ISafezoneModel;
import pt.fraunhofer.guide_me.location.utils.SafezoneStreetView;
import pt.fraunhofer.guide_me.util.GeoUtils;

/**
 * A circular geofence whose radius is kept between 200 m and 5,000,000 m, with a warning ring just
 * inside its border and an optional stored model.
 */
public class CircularSafezone extends CircularGeofence implements pt.fraunhofer.guide_me.location.Safezone {
    private SafezoneStreetView helper;
    private int warningDistance;
    private ISafezoneModel model;
    private GpsManager store;
    private LocationFhp lastLocation;
    public final static String TAG = "a";
    private Context context;

    /**
     * notificationsEnabled is true by default. This is used as an indicator for receiving notifications around
     * this geofence.
     */
    private boolean notificationsEnabled = true;

    /**
     * Creates a new circular geofence object
     * @param latitude
     * @param longitude
     * @param radius
     * @param context
     */
    public CircularSafezone(Context context, double latitude, double longitude, int radius) {
        // Each construction draws a new random id, so a zone rebuilt from its stored model gets a
        // different id every time.
        super(context, UUID.randomUUID().toString(), latitude, longitude, radius);
        this.context = context;
        this.store = GuideMeFacade.getInstance().getGpsManager();
        helper = new SafezoneStreetView(context, null, this.store, latitude, longitude);
        helper.buildFilePath();

        // The superclass got the raw radius; this clamps it and derives the warning ring, e.g. 100
        // becomes 200 with a 50 m ring.
        applyRadius(radius);

        drawOnMap();
    }

    /**
     * Creates a geofence object from a stored model
     * @param model
     */
    public CircularSafezone(Context context, GpsManager store, ISafezoneModel model) {
        super(context, UUID.randomUUID().toString(), model.getLat(), model.getLon(), model.getRadius());
        this.context = context;
        this.store = store;
        helper = new SafezoneStreetView(context, null, this.store, model.getLat(), model.getLon());
        helper.buildFilePath();
        // This constructor does not call drawOnMap itself; loadModel chooses between the stored
        // image and a new street view request.
        loadModel(model);
    }

    /**
     * Set the radius to this geofence.
     * Set it to 5,000,000m if greater than that, 200m if smaller.
     * @param radius
     */
    private void setRadius(int radius) {
        // Example: 10 gives 200, 6,000,000 gives 5,000,000, and 1500 stays 1500.
        if (radius > 5000000) {
            this.radius = 5000000;
        } else if (radius < 200) {
            this.radius = 200;
        } else {
            this.radius = radius;
        }
    }

    /**
     * WARNING DISTANCE
     * Sets the width of the warning ring inside the geofence border to a quarter of the radius,
     * with an upper limit of 1,000m.
     */
    private void updateWarningDistance() {
        // Reads the already clamped radius, so setRadius must run first. Examples: 200 gives 50,
        // 2000 gives 500, and anything from 4000 up gives 1000.
        int radius = this.radius;
        float val = radius * 0.25f;

        if ((int)val > 1000) {
            warningDistance = 1000;
        } else {
            warningDistance = (int)val;
        }
    }


    public int getRadius2() {
        return getRadius();
    }

    /**
     * This is a wrapper for setRadius
     * It also sets the warning distance
     * @param radius The supposed radius that's applied to the geofenence
     */
    public void applyRadius(int radius) {
        setRadius(radius);
        updateWarningDistance();
    }

    /**
     * Applies the attributes from the database to this objects
     * @param model
     */
    private void loadModel(ISafezoneModel model) {
        this.model = model;
        setAddress(model.getAddress());
        setLocation(model.getLat(), model.getLon());
        setRadius(model.getRadius());
        setNotificationState(model.getNotificationState(), false); //here we don't want to save this again

        helper = new SafezoneStreetView(this.context, model.getAddress(), this.store, model.getLat(), model.getLon());
        helper.buildFilePath();
        updateWarningDistance();
        // When an image is already stored, no street view is requested and the stored image is
        // loaded with active set to false.
        if (helper.fileExists())
            setActive(false);
        else
            drawOnMap();
    }


    @Override
    public GeofenceState evaluateLocation(LocationFhp location) {
        // Stored before evaluating because isInWarningZone and isInsideZone measure from it; they
        // return false if called before any evaluation.
        lastLocation = location;
        state = super.evaluate(location,geofence);
        return state;
    }

    @Override
    public int updateState(GeofenceState state) {
        return super.updateState(state);
    }

    // The radius inside which the user counts as being inside the zone.
    @Override
    public int getMinimumRadius() {
        return 200;
    }


    /*** EXTERNAL METHODS ***/

    @Override
    public double getLatitude() {
        return getCenter().getLatitude();
    }

    @Override
    public double getLongitude() {
        return getCenter().getLongitude();
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    public void setLocation(double lat, double lon) {
        // Changes the existing center in place; the address and the street view image are left as
        // they were.
        getCenter().setLatitude(lat);
        getCenter().setLongitude(lon);
    }

    @Override
    public BitmapDrawable getIcon() {
        return helper.getDrawable();
    }

    @Override
    public void drawOnMap() {
        helper.requestStreetView();
    }

    @Override
    public void setActive(boolean active) {
        helper.loadImageFromStorage(active);
    }

    @Override
    public String getAddress() {
        return helper.getAddress();
    }

    @Override
    public void setAddress(String address) {
        this.helper.setAddress(address);
    }

    @Override
    public void removeFromMap() {
        helper.requestAddress();
    }

    /*** EXTERNAL METHODS ***/


    /**
     * The getter of notificationsEnabled
     * @return notificationsEnable
     */
    @Override
    public boolean isNotificationsEnabled(){
        return notificationsEnabled;
    }

    /**
     * Changes the notification settings of this geofence
     * and persists them if requested
     */
    @Override
    public void setNotificationState(boolean enabled, boolean persist) {
        notificationsEnabled = enabled;

        if (persist) {
            saveNotificationSettings();
        }
    }


    /**
     * Calls the model to update this notification state
     */
    public void saveNotificationSettings() {
        // Throws NullPointerException when there is no model yet, e.g. a zone built from
        // coordinates before save() has run.
        model.updateNotificationSettings(notificationsEnabled);
    }

    /**
     * Gets the file path
     * @return filePath
     */
    @Override
    public String getFilePath() {
        return helper.getFilePath();
    }

    /**
     * @return the model of this safezone, may be null
     */
    @Override
    public ISafezoneModel getModel() {
        return model;
    }

    /**
     * Stores the current address in the model, if there is one
     */
    @Override
    public void saveAddress(){
        if (model != null) {
            model.updateAddress(getAddress());
        }

    }

    /**
     * @return the context of this geofence
     */
    @Override
    public Context getContext(){
        return super.getContext();
    }


    /*** GEOFENCING DATABASE ***/

    @Override
    public void save() {
        if (model == null) {
            // The first save creates a model and stores it asynchronously; later saves update that
            // same model.
            model = GuideMeFacade.getInstance().getGuideStore().createSafezoneModel(this);
            model.saveAsync();
        } else {
            model.updateCircularSafezone(this);
        }
    }

    /**
     * Deletes the model of this zone
     */
    @Override
    public void deleteZone() {
        if (model == null) {
            // Without its own model, this falls back to the store's safezone model; if that is
            // null too, nothing is deleted.
            model = GuideMeFacade.getInstance().getPoiStore().getCircularSafezone();
        }
        if (model != null)
            model.deleteAsync(); //remove the model from the database as well
    }

    /*** GEOFENCING DATABASE ***/

    @Override
    public boolean isSameZone(Safezone zone) {
        if (zone != null && zone.isSafezone())  {
            // Coordinates and radius must match exactly. Any zone answering true to isSafezone is
            // cast to CircularSafezone, so other kinds must answer false.
            if (getLatitude() == zone.getLatitude() &&
                    getLongitude() == zone.getLongitude() &&
                    this.radius == ((CircularSafezone )zone).getRadius2()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "Safezone: " + radius + "m radius around " +
                getLatitude() + "," + getLongitude() +
                " (add: " + helper.getAddress() + ")";
    }

    @Override
    public boolean isInWarningZone() {
        if (lastLocation == null)
            return false;
        double distance = GeoUtils.haversineDistance(lastLocation.getLatitude(), lastLocation.getLongitude(),
                center.getLatitude(), center.getLongitude());

        // Both bounds are strict. Example: radius 2000 with a 500 m ring matches only 1500 m <
        // distance < 2000 m.
        return (distance < this.radius && distance > (this.radius - warningDistance));
    }

    @Override
    public boolean isInsideZone() {
        if (lastLocation == null)
            return false;
        double distance = GeoUtils.haversineDistance(lastLocation.getLatitude(), lastLocation.getLongitude(),
                center.getLatitude(), center.getLongitude());

        // Uses the fixed 200 m minimum, not this zone's radius, so a 2000 m zone counts as inside
        // only within 200 m of its center.
        return (distance < getMinimumRadius());
    }

    @Override
    public boolean isSafezone() {
        return true;
    }
}
