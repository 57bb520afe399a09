package pt.fraunhofer.components.locationlib.location.events;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * Event carrying a location for a requester.
 */
public class PendingLocation {

    /**
     * Unique identifier of the requester
     */
    public final String requesterId;

    /**
     * True if the request was a single update request, false otherwise
     */
    public final boolean singleShot;

    /**
     * Time at which the indicated location was obtained
     */
    public final long timestamp;

    /**
     * The location information itself
     */
    public final LocationFhp location;


    /**
     * A plain value event: every field is final and set once here. The timestamp is stored as
     * given and is not read from location.
     */
    public PendingLocation(final String requesterId, final boolean singleShot, final long timestamp,
                           final LocationFhp location) {
        this.requesterId = requesterId;
        this.singleShot = singleShot;
        this.timestamp = timestamp;
        this.location = location;
    }
}
