package pt.fraunhofer.guide_me.navigation_utils.instructions.steps;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.guide_me.util.GeoUtils;

/**
 * An entity class representing a segment given a defined start and end point.
 */

public class StepSegment
{

    /** The starting point of this segment.
     */
    private final LatLng from;

    /** The end point of this segment.
     */
    private LatLng to;

    /** The length of this segment as calculated by calculating the distance between its start and end point.
     */
    private double length;

    /**
     * Length is computed once here. from never changes, and only setTo can move the end.
     */
    public StepSegment(LatLng from, LatLng to){
        this.from = from;
        this.to = to;
        this.length = GeoUtils.distanceBetween(from, to);
    }

    /** Sets the end point of this segment and recalculates its length.
     * @param to The new end point.
     */
    public void setTo(LatLng to) {
        this.to = to;
        // Recomputed so length always matches the current end point.
        this.length = GeoUtils.distanceBetween(from, to);
    }
}
