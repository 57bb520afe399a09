package pt.fraunhofer.components.locationlib.location.geofences.manager;

import java.util.List;

import pt.fraunhofer.components.locationlib.location.geofences.GeofenceTracker;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * Geofence event entry class that encapsulates data to be consumed by the GeofenceService's worker
 *
 */
public class GeofenceEventEntry {

    /**
     * Each type fills a different field: LOCATION carries location, REGISTER and UNREGISTER carry
     * geofence, and CLEAR carries neither.
     */
    public enum EntryType {
        LOCATION,
        REGISTER_GEOFENCE,
        UNREGISTER_GEOFENCE,
        SET_GEOFENCES_ARRAY,
        CLEAR_GEOFENCES_ARRAY,
    }

    EntryType type;
    LocationFhp location;
    GeofenceTracker geofence = null;
    List<GeofenceTracker> geofences = null;

    /**
     * Only CLEAR_GEOFENCES_ARRAY is accepted here. Any other type throws IllegalArgumentException,
     * so no entry lacks the data its type needs.
     */
    public GeofenceEventEntry(EntryType type) {
        if(type != EntryType.CLEAR_GEOFENCES_ARRAY)
            throw new IllegalArgumentException("This constructor is for "+EntryType.CLEAR_GEOFENCES_ARRAY+" only.");
        this.type = type;
    }

    /**
     * Only REGISTER_GEOFENCE and UNREGISTER_GEOFENCE are accepted. A null geofence is not rejected
     * here.
     */
    public GeofenceEventEntry(EntryType type, GeofenceTracker geofence) {
        if(type != EntryType.REGISTER_GEOFENCE && type != EntryType.UNREGISTER_GEOFENCE)
            throw new IllegalArgumentException("This constructor is for registering and unregistering geofences only.");
        this.type = type;
        this.geofence = geofence;
    }

    // Location constructor
    public GeofenceEventEntry(LocationFhp location) {
        this.type = EntryType.LOCATION;
        this.location = location;
    }

    /**
     * @return Geofence event type
     */
    public EntryType getType() {
        return type;
    }

    /**
     * @return Location (only relevant for location events)
     */
    public LocationFhp getLocation() {
        return location;
    }

    /**
     * @return GeofenceTracker (only relevant for register or unregister events)
     */
    public GeofenceTracker getGeofence() {
        return geofence;
    }

    /**
     * @return Geofence array (only relevant for set geofences array events)
     */
    public List<GeofenceTracker> getGeofences() {
        return geofences;
    }
}
