package pt.fraunhofer.components.locationlib.location.events;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * Event posted with every location update received.
 */
public class LocationUpdate {

    /**
     * The new location
     */
    public final LocationFhp location;

    /**
     * The requester unique identifier, which can be used to select which
     * location information events are relevant to you.
     */
    public final String requesterId;


    /**
     * The argument order is requesterId then location, which is the reverse of the field order.
     */
    public LocationUpdate(String requesterId, LocationFhp location) {
        this.location = location;
        this.requesterId = requesterId;
    }
}
