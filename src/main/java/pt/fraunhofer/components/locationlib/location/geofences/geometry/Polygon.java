/*
 * Holds an outer boundary as a list of segments, plus optional holes that are each their own
 * segment list; both lists are kept as passed in, not copied.
 */
package pt.fraunhofer.components.locationlib.location.geofences.geometry;

import java.util.List;

public class Polygon
{
    private List<Segment> segments;
    private List<List<Segment>> holes;

    public Polygon(List<Segment> segments, List<List<Segment>> holes)
    {
        this(segments);
        this.holes = holes;
    }

    public Polygon(List<Segment> segments)
    {
        this.segments = segments;
    }

    public List<Segment> getSegments()
    {
        return segments;
    }
    public List<List<Segment>> getHoles()
    {
        return holes;
    }

    /**
     * A null hole list, as left by the one-argument constructor, and an empty one both mean no
     * holes.
     */
    public boolean hasHoles()
    {
        return (holes != null && holes.size() != 0);
    }
}
