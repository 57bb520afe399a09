package pt.fraunhofer.components.locationlib.location.events;

import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * Event indicating a geofence transition
 */
public class GeofenceTransition {

    /**
     * Identifier of the geofence
     */
    public final String fenceId;

    /**
     * The current {@link pt.fraunhofer.components.locationlib.location.geofences.GeofenceState.State}
     * of the geofence
     */
    public final GeofenceState.State state;

    /**
     * Confidence about the current transition
     *
     * @see pt.fraunhofer.components.locationlib.location.geofences.GeofenceState.Confidence
     */
    public final GeofenceState.Confidence confidence;

    /**
     * Time of the transition
     */
    public final long timestamp;

    /**
     * The position of the device at the time of the transition
     */
    public final LocationFhp location;


    /**
     * State and confidence are copied out of fenceState once, so later changes to that
     * GeofenceState are not seen by this event. fenceState must not be null.
     */
    public GeofenceTransition(final String fenceId, final GeofenceState fenceState, final long timestamp,
                              final LocationFhp location) {
        this.fenceId = fenceId;
        this.state = fenceState.getState();
        this.confidence = fenceState.getConfidence();
        this.timestamp = timestamp;
        this.location = location;
    }
}
