package pt.fraunhofer.components.locationlib.location.geofences.shapes.polygon;

import android.content.Context;

import pt.fraunhofer.components.locationlib.location.geofences.CheckInState;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState.Confidence;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState.State;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceTracker;
import pt.fraunhofer.components.locationlib.location.geofences.circular.CircularGeofence;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.GeoPoint;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.Region;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.util.ScLog;

/**
 * Implementation of the {@link GeofenceTracker} for polygonal regions, the counterpart of
 * {@link CircularGeofence}: the distance to the border takes the place of the distance to the radius.
 */
public class PolygonGeofence extends GeofenceTracker
{
    static final String TAG = PolygonGeofence.class.getSimpleName();

    protected Region polygon;

    public PolygonGeofence(Context context, Region polygon)
    {
        super(context, null);
        this.polygon = polygon;
    }

    public Region getPolygon()
    {
        return polygon;
    }

    /**
     * The fix's side of the border, with a confidence that grows with the room its accuracy circle
     * leaves to the border. When that circle reaches the border and the fix lies on the checked-in
     * side, the other side is POSSIBLE (as in CircularGeofence).
     */
    @Override
    protected GeofenceState evaluate(LocationFhp location, CheckInState checkIn)
    {
        GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
        boolean inside = polygon.contains(point);
        double distance = polygon.distanceTo(point);
        float accuracy = location.getAccuracy();

        GeofenceState result = new GeofenceState();
        if(distance < accuracy && inside == checkIn.isCheckedIn())
            result.setState(inside ? State.OUTSIDE : State.INSIDE, Confidence.POSSIBLE);
        else if(distance >= CircularGeofence.accuracyPadding(accuracy))
            result.setState(inside ? State.INSIDE : State.OUTSIDE, Confidence.CERTAIN);
        else if(distance >= accuracy)
            result.setState(inside ? State.INSIDE : State.OUTSIDE, Confidence.HIGHLY_LIKELY);
        else
            result.setState(inside ? State.INSIDE : State.OUTSIDE, Confidence.LIKELY);

        if(checkIn.isCheckedIn())
            return evaluator.evaluateExit(this, result, checkIn, distance, accuracy);
        return evaluator.evaluateEnter(this, result, checkIn, distance, accuracy);
    }

    /**
     * Transitions and check-ins are only logged here; subclasses act on them.
     */
    @Override
    protected void onTransition(LocationFhp location, GeofenceState state, int eventFlag) { log("enter", state); }
    @Override
    protected void onEnterExit(LocationFhp location, GeofenceState state, int eventFlag) { log("exit", state); }
    @Override
    protected void onCheckIn(CheckInState checkInState) { log("check-in", checkInState); }
    @Override
    protected void onCheckOut(CheckInState checkInState) { log("check-out", checkInState); }

    private void log(String event, Object state)
    {
        ScLog.logDebug(TAG, event + ": " + state + "; " + getGeofence());
    }
}
