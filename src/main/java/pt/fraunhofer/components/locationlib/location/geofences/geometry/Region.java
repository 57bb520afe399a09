package pt.fraunhofer.components.locationlib.location.geofences.geometry;

import java.util.List;

import pt.fraunhofer.components.locationlib.location.helpers.GeoMath;
import pt.fraunhofer.components.locationlib.util.LocationUtils;

public class Region
{
    private List<GeoPoint> points;
    private boolean closed;
    private List<Ring> exclusions;

    private Polygon polygon;

    /**
     * points must be assigned before buildPolygon, which receives this partly built region.
     */
    public Region(List<GeoPoint> areaPoints)
    {
        this.closed = GeometryUtils.isClosed(areaPoints);
        this.points = areaPoints;
        this.polygon = GeometryUtils.buildPolygon(this);
    }

    public List<GeoPoint> getPoints()
    {
        return this.points;
    }

    public boolean hasExclusions()
    {
        return this.exclusions != null && this.exclusions.size() != 0;
    }
    public List<Ring> getExclusions()
    {
        return this.exclusions;
    }

    /**
     * Determines whether the given {@link GeoPoint} is inside this Region.
     *
     * @param point
     *            the point to test
     * @return <code>true</code> if the point is within the Region (and not in any of the given exclusions)
     */
    public boolean contains(GeoPoint point)
    {
        // Exclusions are checked first: a point inside any ring is outside the region whatever the
        // outer test says. Null rings are skipped.
        for(int i = 0; hasExclusions() && i < exclusions.size(); i++)
        {
            Ring overlap = exclusions.get(i);
            if(overlap != null && overlap.contains(point))
                return false;
        }
        // Even-odd rule: an odd number of crossings means inside.
        return GeometryUtils.crossings(this.points, point, false) % 2 != 0;
    }

    /**
     * Returns the distance from the specified point to the borders of the current region.
     *
     * @return The minimal distance from the point to the region's borders (we ignore exclusions for this calculation).
     */
    public double distanceTo(GeoPoint point)
    {
        // The distance is unsigned, so points just inside and just outside get similar values.
        // With no segments it returns Double.MAX_VALUE. Polygon holes count, exclusions do not.
        double distance, delta;
        distance = Double.MAX_VALUE;

        for(Segment seg : polygon.getSegments())
        {
            delta = GeoMath.pointToSegmentDistance(point, seg);
            if(delta < distance)
                distance = delta;
        }

        if(polygon.hasHoles())
        {
            for(List<Segment> inner : polygon.getHoles())
            {
                for(Segment seg : inner)
                {
                    delta = GeoMath.pointToSegmentDistance(point, seg);
                    if(delta < distance)
                        distance = delta;
                }
            }
        }

        return distance;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof Region))
            return false;

        Region eq = (Region) obj;
        // polygon and closed are derived from points and not compared. hashCode uses the same two
        // fields.
        return this.points.equals(eq.getPoints()) && LocationUtils.objectsEqual(this.exclusions, eq.getExclusions());
    }

    @Override
    public int hashCode()
    {
        int result = points != null ? points.hashCode() : 0;
        result = 31 * result + (exclusions != null ? exclusions.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(Region.class.getSimpleName()).append(": ");
        return builder.append(points.toString()).toString();
    }
}
