/*
 * Maps a location, a safezone and the current status to the Status the app should show.
 * resolveStatusForLocation rejects a null location, returns NOT_LISTENING without a safezone and
 * keeps NEED_FIX as it is. In every other case it first makes the safezone evaluate the location,
 * which updates the safezone's geofence state. It then keeps NAVIGATION, or hands off to
 * resolveStatusFromState, which turns that geofence state and confidence into a status.
 */
package pt.fraunhofer.guide_me.location.utils;

import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.core.GuideMeState.Status;

public class StatusResolver {

    /**
     * Returns the most correct state, for the given location, depending on safezone and status.
     */
    public static Status resolveStatusForLocation(LocationFhp currentLocation, Safezone safezone, Status status) {
        if (currentLocation == null) {
            throw new IllegalArgumentException("Null location");
        }
        if (safezone == null) {
            return Status.NOT_LISTENING;
        }
        if (status == Status.NEED_FIX) {
            return Status.NEED_FIX;
        }

        //Evaluate given point
        safezone.evaluateLocation(currentLocation);

        if (status != Status.NAVIGATION) {
            //let's see the location status
            return resolveStatusFromState(safezone, status);
        } else {
            return Status.NAVIGATION;
        }

    }

    /**
     * Returns most correct status depending on the current confidence state.
     */
    public static Status resolveStatusFromState(Safezone safezone, Status currentStatus) {

        // Public entry point, so NAVIGATION is guarded again here for direct callers. NEED_FIX is
        // not special-cased here and is mapped like any other status, and safezone must be
        // non-null.
        if (currentStatus == Status.NAVIGATION) {
            return Status.NAVIGATION;
        }

        GeofenceState geofenceState = safezone.getGeofenceState();
        GeofenceState.State state = geofenceState.getState();
        GeofenceState.Confidence conf = geofenceState.getConfidence();

        // Example: INSIDE with LIKELY confidence outside the warning zone gives AWAY_FROM_BORDER
        // even if isInsideZone is true, because only CERTAIN and HIGHLY_LIKELY check it. POSSIBLE
        // yields NEAR_BORDER whether inside or outside.
        switch (state) {
            case UNKNOWN:
                return Status.OFF_LIMITS;
            case INSIDE:
                switch (conf) {
                    case CERTAIN:

                        // The warning-zone check comes first, so a point in both the warning and
                        // inside zones gives NEAR_BORDER.
                        if (safezone.isInWarningZone()) {
                            return Status.NEAR_BORDER;
                        } else if (safezone.isInsideZone()) {
                            return Status.AT_HOME;
                        } else {
                            return Status.AWAY_FROM_BORDER;
                        }
                    case HIGHLY_LIKELY:

                        if (safezone.isInWarningZone()) {
                            return Status.NEAR_BORDER;
                        } else if (safezone.isInsideZone()) {
                            return Status.AT_HOME;
                        } else {
                            return Status.AWAY_FROM_BORDER;
                        }
                    case LIKELY:
                        if (safezone.isInWarningZone()) {
                            return Status.NEAR_BORDER;
                        } else
                            return Status.AWAY_FROM_BORDER;

                    case POSSIBLE:
                        return Status.NEAR_BORDER;

                    default:
                        return Status.AWAY_FROM_BORDER;
                }
            case OUTSIDE:
                switch (conf) {
                    case POSSIBLE:
                        return Status.NEAR_BORDER;

                    default:
                        return Status.OFF_LIMITS;
                }
            default:
                return Status.OFF_LIMITS;
        }

    }

}
