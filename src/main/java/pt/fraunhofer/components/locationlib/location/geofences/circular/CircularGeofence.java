package pt.fraunhofer.components.locationlib.location.geofences.circular;

import android.content.Context;
import android.content.SharedPreferences;

import pt.fraunhofer.components.locationlib.location.helpers.DistanceFormatter;
import pt.fraunhofer.components.locationlib.location.helpers.GeoMath;
import pt.fraunhofer.components.locationlib.location.geofences.CheckInState;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState.Confidence;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState.State;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceTimings;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceTracker;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.GeoPoint;
import pt.fraunhofer.components.locationlib.location.geofences.persistence.GeofencePrefs;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.location.storage.LocationDbHelper;
import pt.fraunhofer.components.locationlib.util.ScLog;

/**
 * Implementation of the {@link GeofenceTracker} for circular regions.
 *
 * @see GeofenceTracker
 */

public class CircularGeofence
        extends GeofenceTracker
{
    static final String TAG = CircularGeofence.class.getSimpleName();

    protected int radius; // Radius length in meters
    protected GeoPoint center;

    // State reused by every evaluation.
    protected GeofenceState computedState = new GeofenceState();

    /**
     * Creates an active geofence. It is the same as passing true for active.
     */
    public CircularGeofence(Context context, String id, double lat, double lon, int radius)
    {
        this(context, id, lat, lon, radius, true);
    }

    public CircularGeofence(Context context, String id, double lat, double lon, int radius, boolean active)
    {
        super(context, id, active);

        // Center and radius must be set before the check-in below, because it measures the stored
        // last location against them.
        this.center = new GeoPoint(lat, lon);
        this.radius = radius;

        // We immediately check the last known location to determine a correct
        // state at the point of creation, so we do not get inconsistent readings
        // from the initiation point.
        LocationFhp last = LocationDbHelper.getInstance(context).getLastLocation();
        // With no stored last location, no check-in is recorded at construction.
        if(last != null){
            checkIn(last);
        }
    }

    /**
     * Records inside or outside from the raw distance alone, ignoring accuracy, so a point exactly
     * on the radius counts as inside. The computed state is not returned here; it stays in computedState.
     */
    public void checkIn(LocationFhp checkInLocation)
    {
        double distance = GeoMath.haversineDistance(center.getLatitude(), center.getLongitude(), checkInLocation.getLatitude(), checkInLocation.getLongitude());
        this.geofence = new CheckInState(isWithinRadius(distance), checkInLocation.getCorrectedTime());
        computeState(checkInLocation, geofence);
    }

    public int getRadius()
    {
        return radius;
    }
    public GeoPoint getCenter() { return center; }

    /*-------------------------------------------------------------------------------
	 * GEOFENCE APPLICATION AND RESPONSE METHODS
	 *-------------------------------------------------------------------------------
	 */
    @Override
    protected GeofenceState evaluate(LocationFhp currentLocation, CheckInState state)
    {
        // The returned object is the reused computedState field, so the next evaluation resets and
        // overwrites it. Copy it if it must outlive this call.
        return computeState(currentLocation, state);
    }

    /*-------------------------------------------------------------------------------
	 * NOTIFICATION METHODS
	 *-------------------------------------------------------------------------------
	 */
    /**
     * Called for an entering geofence event. Handles the event flags 1 and 3; any other flag is logged.
     */
    @Override
    protected void onTransition(LocationFhp location, GeofenceState state, int event)
    {
        ScLog.logDebug(TAG, "onEnterEvent: " + state + "; " + getGeofence());

        // Flags 1 and 3 both end in notifyEnter, since handleEnter only forwards to it.
        switch(event)
        {
            case 1:
                handleEnter(location, state);
                break;
            case 3:
                notifyEnter(location, state);
                break;
            default:
                ScLog.logWarn(TAG, "onEnterEvent received an unexpected event: " + getStringForEventFlag(event));
        }
    }

    /**
     * Called for an exiting geofence event. Handles the event flags 2 and 4; any other flag is logged.
     */
    @Override
    protected void onEnterExit(LocationFhp location, GeofenceState state, int event)
    {
        ScLog.logDebug(TAG, "onExitEvent: " + state + "; " + getGeofence());

        // Flags 2 and 4 both end in notifyExit, since handleExit only forwards to it.
        switch(event)
        {
            case 2:
                handleExit(location, state);
                break;
            case 4:
                notifyExit(location, state);
                break;
            default:
                ScLog.logWarn(TAG, "onExitEvent received an unexpected event: " + getStringForEventFlag(event));
        }
    }

    @Override
    public void onCheckIn(CheckInState checkIn)
    {
        ScLog.logDebug(TAG, "onCheckInEvent: " + checkIn);
    }
    @Override
    public void onCheckOut(CheckInState checkOut)
    {
        ScLog.logDebug(TAG, "onCheckOutEvent: " + checkOut);
    }


    /*-------------------------------------------------------------------------------
	 * HASHCODE + EQUALITY
	 *-------------------------------------------------------------------------------
	 */
    @Override
    public boolean equals(Object obj)
    {
        // Identity is radius, center and id only; the enabled flag and check-in state are not
        // compared. Because of instanceof, a subclass with the same fields is equal.
        if(obj == null || !(obj instanceof CircularGeofence))
            return false;

        CircularGeofence circular = (CircularGeofence) obj;
        return ((circular.radius == this.radius) &&
                (circular.getCenter().equals(this.center)) &&
                (circular.getId().equals(this.geofenceId)));
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, so equal geofences share a hash.
        int result = center != null ? center.hashCode() : 0;
        result = 31 * result + radius;
        result = 31 * result + (geofenceId != null ? geofenceId.hashCode() : 0);
        return result;
    }

	/*-------------------------------------------------------------------------------
	 * UTILITY METHODS
	 *-------------------------------------------------------------------------------
	 */
    /**
     * Computes the current <code>GeofenceState</code> based on the given <code>CheckInState</code> and current provided <code>Location</code>.
     *
     * @param location
     *            The latest <code>Location</code>. Cannot be null.
     *
     * @param checkIn
     *            The last <code>CheckInState</code> of this Geofence. Cannot be null.
     *
     * @return The <code>GeofenceState</code> that matches the provided <code>Location</code> and <code>CheckInState</code>.
     */
    protected GeofenceState computeState(LocationFhp location, CheckInState checkIn)
    {
        // Clears the previous verdict. If neither apply step below matches, the reset state is
        // what gets returned.
        computedState.reset();

        double distance = GeoMath.haversineDistance(center.getLatitude(), center.getLongitude(), location.getLatitude(), location.getLongitude());
        float accuracy = location.getAccuracy();
        ScLog.logDebug(TAG, "Distance to center: " + DistanceFormatter.formatWithUnit(distance) + ", acc: " + accuracy + "m");

        // The second apply call overwrites the first when both match, so the state that would
        // change the current check-in wins. Example, radius 100 m, distance 90 m, accuracy 20 m:
        // checked in gives OUTSIDE/POSSIBLE, not checked in gives INSIDE/LIKELY.
        if(checkIn.isCheckedIn())
        {
            // Check whether we are still INSIDE.
            computedState = applyInside(computedState, distance, accuracy);
            // Otherwise, check whether we have EXITED.
            computedState = applyOutside(computedState, distance, accuracy);
            // Apply geofence-specific rules.
            computedState = applyExitRules(computedState, checkIn, distance, accuracy);

        } else // Not checked-in
        {
            // Check whether we are still OUTSIDE.
            computedState = applyOutside(computedState, distance, accuracy);
            // Otherwise, check whether we have entered.
            computedState = applyInside(computedState, distance, accuracy);
            // Apply geofence-specific rules.
            computedState = applyEnterRules(computedState, checkIn, distance, accuracy);
        }

        // This may be the object the evaluator returned rather than the original field value,
        // since the rules step replaces computedState.
        return computedState;
    }

    /**
     * Confidence rises as the accuracy circle moves inside. It is POSSIBLE when only the circle
     * reaches the radius, LIKELY when the position is inside, HIGHLY_LIKELY when the whole circle
     * is, and CERTAIN when the padded circle is. Example, radius 100 m, accuracy 10 m (padding 20
     * m): distance 75 m is CERTAIN, 85 m is HIGHLY_LIKELY. gState is left untouched when not even
     * possibly inside.
     */
    private GeofenceState applyInside(GeofenceState gState, double distance, float accuracy)
    {
        if(isPossiblyInside(distance, accuracy))
        {
            // -> Possibly INSIDE
            if(isWithinRadius(distance))
            {
                // -> Position within the radius
                if(isCertainlyInside(distance, accuracy))
                {
                    // Check with padding
                    if(isInsideWithPadding(distance, accuracy))
                        gState.setState(State.INSIDE, Confidence.CERTAIN);
                    else
                        gState.setState(State.INSIDE, Confidence.HIGHLY_LIKELY);
                } else
                    // -> Not certainly INSIDE
                    gState.setState(State.INSIDE, Confidence.LIKELY);
            } else
                // --> Position outside the radius, only possibly INSIDE
                gState.setState(State.INSIDE, Confidence.POSSIBLE);
        }
        return gState;
    }

    /**
     * Mirror of applyInside for leaving. A distance equal to the radius is never beyond it, so
     * OUTSIDE there is at most POSSIBLE.
     */
    private GeofenceState applyOutside(GeofenceState gState, double distance, float accuracy)
    {
        if(isPossiblyOutside(distance, accuracy))
        {
            // -> Possibly OUTSIDE
            if(isBeyondRadius(distance))
            {
                // -> Position beyond the radius
                if(isCertainlyOutside(distance, accuracy))
                {
                    // Check with padding
                    if(isOutsideWithPadding(distance, accuracy))
                        gState.setState(State.OUTSIDE, Confidence.CERTAIN);
                    else
                        gState.setState(State.OUTSIDE, Confidence.HIGHLY_LIKELY);
                } else
                    // -> Not certainly OUTSIDE
                    gState.setState(State.OUTSIDE, Confidence.LIKELY);
            } else
                // --> Position within the radius, only possibly OUTSIDE
                gState.setState(State.OUTSIDE, Confidence.POSSIBLE);
        }
        return gState;
    }

    /**
     * Whatever the evaluator returns becomes the result of computeState and is the object reset on
     * the next call.
     */
    protected GeofenceState applyEnterRules(GeofenceState state, CheckInState lastCheckIn, double distance, float accuracy)
    {
        return evaluator.evaluateEnter(this, state, lastCheckIn, distance, accuracy);
    }
    protected GeofenceState applyExitRules(GeofenceState state, CheckInState lastCheckIn, double distance, float accuracy)
    {
        return evaluator.evaluateExit(this, state, lastCheckIn, distance, accuracy);
    }

    private void handleEnter(LocationFhp location, GeofenceState state)
    {
        notifyEnter(location, state);
    }
    /**
     * Starts a dwell wait only for INSIDE while not yet checked in; CERTAIN starts none.
     */
    private void notifyEnter(LocationFhp location, GeofenceState state)
    {
        // We only activate the dwell notification
        // if we are NOT in a checked-in state.
        if(State.INSIDE != state.getState() || isCheckedIn()) return;

        // A null confidence throws NullPointerException here, as any switch on a null enum does.
        switch(state.getConfidence())
        {
            case POSSIBLE:
                // Ignore if accuracy is above 200m and we are not certain/highly likely
                if(location.getAccuracy() > 200.0f)
                    return;
                // fall through

            case LIKELY:
                // POSSIBLE with accuracy up to 200 m falls through and uses the LIKELY dwell time.
                isDurationElapsed(GeofenceTimings.ENTER_DWELL_LIKELY);
                break;

            case HIGHLY_LIKELY:
                isDurationElapsed(GeofenceTimings.ENTER_DWELL_HIGHLY_LIKELY);
                break;

            case CERTAIN:
            default:
                break;
        }
    }
    private void handleExit(LocationFhp location, GeofenceState state)
    {
        notifyExit(location, state);
    }
    /**
     * Mirror of notifyEnter: only OUTSIDE while checked in. CERTAIN starts no dwell wait, and a
     * null confidence throws at the switch.
     */
    private void notifyExit(LocationFhp location, GeofenceState state)
    {
        // We only activate the dwell notification
        // if we ARE in a checked-in state.
        if(State.OUTSIDE != state.getState() || !isCheckedIn()) return;

        switch(state.getConfidence())
        {
            case POSSIBLE:
                // Ignore if accuracy is above 200m and we are not certain/highly likely
                if(location.getAccuracy() > 200.0f)
                    return;
                // fall through

            case LIKELY:
                isDurationElapsed(GeofenceTimings.EXIT_DWELL_LIKELY);
                break;

            case CERTAIN:
                break;
            case HIGHLY_LIKELY:
                isDurationElapsed(GeofenceTimings.EXIT_DWELL_HIGHLY_LIKELY);
                break;
        }
    }

    /**
     * These compare the far or near edge of the accuracy circle with the radius. Both can be true
     * when the circle straddles the boundary; with accuracy 0 exactly one holds.
     */
    private boolean isPossiblyOutside(double distanceMeters, float accuracyMeters) { return (distanceMeters + accuracyMeters) > radius; }
    private boolean isPossiblyInside(double distanceMeters, float accuracyMeters)  { return (distanceMeters - accuracyMeters) <= radius; }

    /**
     * The boundary belongs to the inside: a distance equal to the radius is within, never beyond.
     */
    private boolean isBeyondRadius(double distanceMeters) { return distanceMeters > radius; }
    private boolean isWithinRadius(double distanceMeters) { return distanceMeters <= radius; }

    /**
     * The certain tests need the whole accuracy circle on one side; the padded tests below are
     * stricter still.
     */
    private boolean isCertainlyOutside(double distanceMeters, float accuracyMeters) { return (distanceMeters - accuracyMeters) > radius; }
    private boolean isCertainlyInside(double distanceMeters, float accuracyMeters)  { return (distanceMeters + accuracyMeters) <= radius; }

    /**
     * accuracyPadding never returns less than a non-negative accuracy, so passing a padded test
     * implies the plain certain test passed.
     */
    private boolean isOutsideWithPadding(double distanceMeters, float accuracyMeters) { return (distanceMeters - accuracyPadding(accuracyMeters)) > radius; }
    private boolean isInsideWithPadding(double distanceMeters, float accuracyMeters)  { return (distanceMeters + accuracyPadding(accuracyMeters)) <= radius; }

    /*-------------------------------------------------------------------------------
	 * CONVENIENCE METHODS + IMPLEMENTATIONS
	 *-------------------------------------------------------------------------------
	 */
    @Override
    public String toString()
    {
        return TAG + ": " + radius + "m radius around " + center + " -> Active? " + (isEnabled() ? "Y" : "N") + "; Checked-in? " + isCheckedIn();
    }

    @Override
    public void saveToPreferences(SharedPreferences prefs)
    {
        // super writes the base fields first. These keys use a separate editor, and apply() writes
        // asynchronously.
        super.saveToPreferences(prefs);

        SharedPreferences.Editor editor = prefs.edit();
        // The center is stored as ints via toMicrodegrees, so any precision dropped there is lost
        // on reload. GeoPoint.equals compares doubles exactly.
        editor.putInt(GeofencePrefs.createGeofenceKey(geofenceId, GeofencePrefs.circularGeofenceLat), GeoMath.toMicrodegrees(center.getLatitude()));
        editor.putInt(GeofencePrefs.createGeofenceKey(geofenceId, GeofencePrefs.circularGeofenceLon), GeoMath.toMicrodegrees(center.getLongitude()));
        editor.putInt(GeofencePrefs.createGeofenceKey(geofenceId, GeofencePrefs.circularGeofenceRadius), radius);
        editor.apply();
    }

    @Override
    public void removeFromPreferences(String geofenceId, SharedPreferences prefs)
    {
        // Keys are built from the geofenceId argument, not this instance's id, and must match the
        // ones saveToPreferences writes.
        super.removeFromPreferences(geofenceId, prefs);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(GeofencePrefs.createGeofenceKey(geofenceId, GeofencePrefs.circularGeofenceLat));
        editor.remove(GeofencePrefs.createGeofenceKey(geofenceId, GeofencePrefs.circularGeofenceLon));
        editor.remove(GeofencePrefs.createGeofenceKey(geofenceId, GeofencePrefs.circularGeofenceRadius));
        editor.apply();
    }

    /**
     * Margin used for CERTAIN: double the accuracy up to 20 m, add 20 m up to 80 m, add 20%
     * beyond. Examples: 10 → 20, 50 → 70, 100 → 120.
     */
    public static float accuracyPadding(float accuracyMeters)
    {
        if(accuracyMeters <= 20.0f)
            return (accuracyMeters *= 2);
        else if(accuracyMeters <= 80.0f)
            return (accuracyMeters += 20);
        else
            return (accuracyMeters *= 1.2f);
    }
}
