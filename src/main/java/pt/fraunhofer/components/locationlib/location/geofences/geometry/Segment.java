package pt.fraunhofer.components.locationlib.location.geofences.geometry;

/**
 * Treats coordinates as planar, with longitude as x and latitude as y.
 */
public class Segment
{
    private double startLongitude;
    private double endLongitude;
    private double startLatitude;
    private double endLatitude;

    public Segment(double startLon, double startLat, double endLon, double endLat)
    {
        this.startLongitude = startLon;
        this.startLatitude = startLat;
        this.endLongitude = endLon;
        this.endLatitude = endLat;
    }

    public Segment(GeoPoint start, GeoPoint end)
    {
        this.startLongitude = start.getLongitude();
        this.startLatitude = start.getLatitude();

        this.endLongitude = end.getLongitude();
        this.endLatitude = end.getLatitude();
    }

    public double getStartLongitude()
    {
        return startLongitude;
    }
    public double getStartLatitude()
    {
        return startLatitude;
    }
    public double getEndLongitude()
    {
        return endLongitude;
    }
    public double getEndLatitude()
    {
        return endLatitude;
    }

    /**
     * Finds if two segments intersect.
     *
     * @param other
     *            A Segment
     * @return True if the segments intersect.
     */
    public boolean intersects(Segment other)
    {
        double x1, x2, x3, x4, y1, y2, y3, y4;

        // Cache all possible combinations
        x1 = getStartLongitude();
        y1 = getStartLatitude();

        x2 = getEndLongitude();
        y2 = getEndLatitude();

        x3 = other.getStartLongitude();
        y3 = other.getStartLatitude();

        x4 = other.getEndLongitude();
        y4 = other.getEndLatitude();

        // Quick tests for a shared end/startpoint. If one is shared, the
        // segments only count as intersecting when they are the same segment.
        if(x2 == x3 && y2 == y3)
            return x1 == x4 && y1 == y4;
        if(x1 == x3 && y1 == y3)
            return x2 == x4 && y2 == y4;
        if(x1 == x4 && y1 == y4)
            return x2 == x3 && y2 == y3;
        if(x2 == x4 && y2 == y4)
            return x1 == x3 && y1 == y3;

        // Segments intersect when each one's endpoints lie on opposite sides of, or on, the
        // other's line. A zero orientation counts, so touching and collinear overlap both count.
        // Example: (0,0)-(2,0) and (1,0)-(3,0) intersect; (0,0)-(1,0) and (2,0)-(3,0) do not.
        return (orientation(x1, y1, x2, y2, x3, y3) * orientation(x1, y1, x2, y2, x4, y4) <= 0) && (orientation(x3, y3, x4, y4, x1, y1) * orientation(x3, y3, x4, y4, x2, y2) <= 0);
    }

    /**
     * Determines on which side of the line through <code>A</code> and <code>B</code> the point <code>C</code> lies.
     *
     * @return <li>-1 or 1 depending on the side of the line on which <code>C</code> lies</li> <li>for collinear points: -1 if <code>C</code> lies before <code>A</code>, 0 if it lies on the segment <code>A,B</code>, 1 if it lies beyond <code>B</code></li>
     */
    public static int orientation(double ax, double ay, double bx, double by, double cx, double cy)
    {
        // area is the cross product of AB and AC. When it is zero the points are collinear, and
        // dot products then place C before A, on the segment, or beyond B. Example, A (0,0), B
        // (2,0): C (0,1) gives -1, C (3,0) gives 1, C (1,0) gives 0.
        double area;

        // Move the origin to A
        bx -= ax;
        by -= ay;
        cx -= ax;
        cy -= ay;

        // Calculate and cache area
        area = cx * by - cy * bx;

        // Only an exact zero counts as collinear, so nearly collinear points still get -1 or 1.
        if(area == 0)
        {
            area = cx * bx + cy * by;
            if(area > 0)
            {
                area = (cx - bx) * bx + (cy - by) * by;
                if(area < 0)
                    area = 0;
            }
        }
        return (area < 0) ? -1 : ((area > 0) ? 1 : 0);
    }
}
