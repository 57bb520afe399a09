/*
 * Holds map constants and camera helpers: keys for extras that carry a home location and a safe
 * zone's center, radii and address, camera animations that center on an overlay, and a radius
 * range check. Both overlay variants zoom to level 17 and pass on the callback, which the map
 * calls when the animation finishes or is cancelled.
 */
package pt.fraunhofer.guide_me.util;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.guide_me.ui.safezone_map.overlay.GeofenceOverlay;
import pt.fraunhofer.guide_me.ui.safezone_map.overlay.RadiusOverlay;

public class MapUtils {

    private static final String TAG_PREFIX = "g";

    /**
     * Each key is the prefix plus a name, e.g. "g.SAFEZONE_LAT"; sender and receiver must use the
     * same constant.
     */
    public static final String NEW_HOME_LOCATION_EXTRA = TAG_PREFIX + ".NEW_HOME_LOCATION";
    public static final String SAFEZONE_LAT_EXTRA = TAG_PREFIX + ".SAFEZONE_LAT";
    public static final String SAFEZONE_LON_EXTRA = TAG_PREFIX + ".SAFEZONE_LON";
    public static final String SAFEZONE_SAFETY_RADIUS_EXTRA = TAG_PREFIX + ".SAFEZONE_SAFETY_RADIUS";
    public static final String SAFEZONE_HOME_RADIUS_EXTRA   = TAG_PREFIX + ".SAFEZONE_HOME_RADIUS";
    public static final String SAFEZONE_ADDRESS_EXTRA       = TAG_PREFIX + ".SAFEZONE_ADDRESS";




    /** Note: defaultZoom should be 17 */
    public static void animateCamera(GoogleMap map, LatLng latLng, int defaultZoom,
                                     GoogleMap.CancelableCallback callback) {
        // newLatLngZoom sets target and zoom in one update, so moving and zooming run as a single
        // animation.
        map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom),
                callback);
    }

    public static void animateCameraToItem(GoogleMap map, RadiusOverlay overlay, GoogleMap.CancelableCallback callback) {
        animateCamera(map, overlay.getCenter(), 17, callback);
    }

    public static void animateCameraToItem(GoogleMap map, GeofenceOverlay overlay, GoogleMap.CancelableCallback callback) {
        animateCamera(map, overlay.getCenter(), 17, callback);
    }

    public static boolean isValidRadius(int radius) {
        // Both bounds are inclusive: 200 and 5,000,000 pass, 199 fails.
        return radius >= 200 && radius <= 5_000_000;
    }
}
