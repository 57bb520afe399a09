package pt.fraunhofer.guide_me.navigation_utils.instructions.steps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import pt.fraunhofer.guide_me.navigation_utils.RouteProvider;
import pt.fraunhofer.guide_me.navigation_utils.instructions.Instruction;
import pt.fraunhofer.guide_me.navigation_utils.instructions.TextInstruction;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/** Model class representing a route step.
 */
public class RouteStep
{
    /** Log identifier.
     */
    private static final String TAG = "a";

    /** The start position for this route step.
     */
    LatLng startLocation;

    /** The end position for this route step.
     */
    LatLng endLocation;

    /** The duration of this route step.
     */
    String duration;

    /** The distance covered by this route step.
     */
    int distance;

    /** The instruction text for this route step.
     */
    String instruction;

    /** The code for the turn type.
     */
    int turnCode = 0;

    /** Additional details about this step.
     */
    String details = "";

    /** A list of the polyline points.
     */
    public List<LatLng> polylinePoints = new ArrayList<>();

    /** A list of the segments which each define a line between two points.
     */
    public List<StepSegment> segments = new ArrayList<>();

    /** All the streets included in this step.
     */
    public final Vector<String> streets = new Vector<>();

    /** A cursor over the segments of this step, if initialized.
     */
    public SegmentCursor segmentCursor = null;

    /** The maneuver given as an instruction by the route provider. Provides details for the step.
     */
    TextInstruction maneuver;

    /**
     * Set only by logStep, so it stays null and getResolvedInstruction returns null until logStep
     * has run.
     */
    private Instruction resolvedInstruction;

    /** Parse the JSON data and build the step model.
     *
     * @param provider The provider that was used to calculate the route.
     * @param jsonStep The JSON data of the step as returned by the provider.
     * @throws JSONException
     */
    public RouteStep(RouteProvider.Providers provider, JSONObject jsonStep) throws JSONException {
        // Picks the parser by provider. A provider with no case here throws
        // IllegalArgumentException, and a missing JSON key throws JSONException from the parser.
        switch(provider){
            case GMAPS: StepParser.parseGoogleStep(this, jsonStep);
                break;
            case MAPQUEST : StepParser.parseMapQuestStep(this, jsonStep);
                break;
            default: throw new IllegalArgumentException(
                    "Unknown Provider: A parser for this route provider's steps hasn't been implemented yet!"
            );
        }
    }

    public LatLng getStartLocation() {
        return startLocation;
    }

    public LatLng getEndLocation() {
        return endLocation;
    }

    @Override
    public String toString() {
        String firstAddress;

        // Only the first street is shown, and an empty list gives a placeholder. Both locations
        // must be set, or the coordinates below throw NullPointerException.
        if (streets.size() == 0 )
            firstAddress = "No available address";
        else
            firstAddress = streets.get(0);

        return " -> " + distance + "m -> (" + startLocation.latitude
                + ", " + startLocation.longitude + ") --> (" + endLocation.latitude
                + ", " + endLocation.longitude + ") -> " + getTurnCode()
                + " -> " + firstAddress;
    }

    public void setEndLocation(LatLng endLocation) {
        this.endLocation = endLocation;
    }

    /** Returns the code of the turn type.
     *
     * @return The turn code
     */
    public int getTurnCode() {
        return turnCode;
    }

    /** Log the relevant data of this step.
     */
    public void logStep(){

        // Resolved again on every call, so the log always reflects the current maneuver.
        resolveInstruction();
        AppLog.logInfo(TAG, "Step address: (" + streets.size() + ") " + (streets.isEmpty()? "N/A": streets.get(0)));
        AppLog.logDebugWithTag(TAG, "I: " + (resolvedInstruction!=null?resolvedInstruction.text + " - " +
                resolvedInstruction.priority+" valid: "+0.0F: "N/A"));

    }

    private void resolveInstruction(){
        resolvedInstruction = TextInstruction.copyWithPriority(maneuver);
    }

    public Instruction getResolvedInstruction(){
        return resolvedInstruction;
    }

    /** Initializes the {@link SegmentCursor}, using the segment list of this {@link RouteStep}.
     */
    public void initSegmentCursor() {
        // The cursor keeps this list itself. If segments is later replaced, the cursor still holds
        // the old list, so call this again.
        this.segmentCursor = new SegmentCursor(this.segments);
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        // Equality looks only at start and end location. Distance, turn code and texts are
        // ignored, and both locations must be non-null.
        RouteStep other = (RouteStep) obj;

            //--- the location must be the same
        if ((!this.startLocation.equals(other.startLocation))
                || (!this.endLocation.equals(other.endLocation))) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal steps get equal hashes.
        return (31 * this.startLocation.hashCode() +
                1 * this.endLocation.hashCode());
    }
}
