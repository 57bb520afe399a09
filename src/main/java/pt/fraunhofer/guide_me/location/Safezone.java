/*
 * Declares what a safe zone offers: evaluating locations to drive the warning and inside checks,
 * map and street-view display, address and notification settings, and saving through a stored
 * model.
 */
package pt.fraunhofer.guide_me.location;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.couch.ISafezoneModel;

public interface Safezone {

    /**
     * Both checks measure from the location last given to evaluateLocation, so call that first;
     * CircularSafezone returns false before any evaluation.
     */
    boolean isInWarningZone();
    boolean isInsideZone();
    void setAddress(String address);
    void setActive(boolean active);
    void setNotificationState(boolean enabled, boolean persist);

    /**
     * CircularSafezone compares centre and radius exactly, casting the other zone to
     * CircularSafezone.
     */
    boolean isSameZone(Safezone zone);

    GeofenceState getGeofenceState();
    GeofenceState evaluateLocation(LocationFhp location);

    boolean isSafezone();

    int getMinimumRadius();
    double getLatitude();
    double getLongitude();
    LatLng getLatLng();
    BitmapDrawable getIcon();
    void drawOnMap();
    String getAddress();
    void removeFromMap();
    boolean isNotificationsEnabled();
    String getFilePath();
    ISafezoneModel getModel();
    void saveAddress();
    Context getContext();
    void save();
    void deleteZone();
}
