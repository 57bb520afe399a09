package pt.fraunhofer.components.locationlib.location.events;

import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * An event indicating a geofence state
 */
public class GeofenceStatus {

    /**
     * Identifier of the geofence
     */
    public final String fenceId;

    /**
     * Current state of the geofence
     *
     * @see GeofenceState.State
     */
    public final GeofenceState.State state;

    /**
     * Confidence level about the current state
     *
     * @see pt.fraunhofer.components.locationlib.location.geofences.GeofenceState.Confidence
     */
    public final GeofenceState.Confidence confidence;

    /**
     * Time at which the geofence state was learned
     */
    public final long timestamp;

    /**
     * Location of the device at the time the geofence state was learned
     */
    public final LocationFhp location;


    /**
     * State and confidence are copied from fenceState at construction, so later changes to it do
     * not reach this event. A null fenceState throws here.
     */
    public GeofenceStatus(final String fenceId, final GeofenceState fenceState, final long timestamp,
                          final LocationFhp location) {
        this.fenceId = fenceId;
        this.state = fenceState.getState();
        this.confidence = fenceState.getConfidence();
        this.timestamp = timestamp;
        this.location = location;
    }
}
