/*
 * Defines the names under which geofence data is kept in Android SharedPreferences and gives
 * access to that store. Each public key string is the shared prefix plus a suffix, covering
 * general geofence fields, circular and polygonal shapes, check-in settings, service priority, the
 * requester and a global enable flag. Callers combine a key with a geofence id through
 * createGeofenceKey, so one preferences file can hold many geofences side by side. They then read
 * or write that file through getPreferences. defaultExpiry is the one public constant that is a
 * duration in milliseconds rather than a key.
 */
package pt.fraunhofer.components.locationlib.location.geofences.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import pt.fraunhofer.components.locationlib.util.TimeConverter;

public final class GeofencePrefs {
    // fixed prefix so that keys of already stored preferences stay the same
    private static final String keyPrefix = "pt.fraunhofer.components.locationlib.location.geofences.persistence.a" + ".key";
    // general geofence settings
    public static final String geofenceId = keyPrefix + ".geofence_id";
    public static final String geofenceClassName = keyPrefix + ".geofence_class_name";
    public static final String geofenceTransitionsSetting = keyPrefix + ".geofence_transitions_setting";
    public static final String geofenceCheckInsSetting = keyPrefix + ".geofence_check_ins_setting";
    public static final String geofenceStateState = keyPrefix + ".geofence_state_state";
    public static final String geofenceStateConfidence = keyPrefix + ".geofence_state_confidence";
    public static final String geofenceCheckedIn = keyPrefix + ".geofence_checked_in";
    public static final String geofenceLastCheckInOutTime = keyPrefix + ".geofence_last_check_in_out_time";
    public static final String geofenceIsActive = keyPrefix + ".geofence_is_active";

	/**
	 * Built by TimeConverter from a count of twelve hours.
	 */
	public static final long defaultExpiry = TimeConverter.hoursToMillis(12);


    // circular geofence settings
    public static final String circularGeofenceRadius = keyPrefix + ".circular_geofence_radius";
    public static final String circularGeofenceLat = keyPrefix + ".circular_geofence_lat";
    public static final String circularGeofenceLon = keyPrefix + ".circular_geofence_lon";

    // polygonal geofence settings
    public static final String polygonalGeofencePolygonCoordinates = keyPrefix + ".polygonal_geofence_polygon_coordinates";
    public static final String polygonalGeofencePolygonHolesCoordinates = keyPrefix + ".polygonal_geofence_polygon_holes_coordinates";

    //checkin-able location settings
    public static final String checkinableGeofenceLocationIndoors = keyPrefix + ".checkinable_geofence_location_indoors";
    public static final String checkinableGeofenceLocationSize = keyPrefix + ".checkinable_geofence_location_size";

	public static final String geofenceServicePriority = keyPrefix + ".geofence_service_priority";

    // requester
    public static final String geofenceRequesterId = keyPrefix + ".geofence_requester_id";
    public static final String geofenceRequesterClass = keyPrefix + ".geofence_requester_class";

    public static final String geofencingEnabled = keyPrefix + ".geofencing_enabled";


    private GeofencePrefs() { }

    /**
     * Scopes a key to one geofence: for id "home" and key geofenceIsActive the result is
     * "Geofence_home_" followed by the full prefixed key string. Saving again under the same id
     * and key overwrites the earlier value, and a null argument is turned into the text "null" by
     * string concatenation rather than rejected.
     */
    public static String createGeofenceKey(String geofenceId, String key) {
        return "Geofence_" + geofenceId + "_" + key;
    }

    /**
     * Every caller gets the same named file, opened in private mode, so all geofences share one
     * store that belongs to this app.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("GeofenceSharedPrefs", Context.MODE_PRIVATE);
    }
}
