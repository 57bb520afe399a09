/*
 * Point list used as an exclusion area of a Region, with even-odd containment through
 * GeometryUtils.crossings and with segments built by joining each point to the next.
 */
package pt.fraunhofer.components.locationlib.location.geofences.geometry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Ring
{
    private List<GeoPoint> points;

    public List<GeoPoint> getPoints()
    {
        return this.points;
    }
    public GeoPoint getPoint(int index)
    {
        return this.points.get(index);
    }

    public boolean contains(GeoPoint point)
    {
        // An odd number of crossings means the point is inside.
        return GeometryUtils.crossings(points, point, true) % 2 != 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof Ring))
            return false;

        Ring eq = (Ring) obj;
        return this.points.equals(eq.getPoints());
    }

    @Override
    public int hashCode()
    {
        return points != null ? points.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(Ring.class.getSimpleName()).append(": ");
        return builder.append(points.toString()).toString();
    }

    public List<Segment> getSegments()
    {
        // For n points this yields n-1 segments; for points A, B, C the result is AB and BC, and
        // no segment from the last point back to the first is added.
        List<Segment> segments = new CopyOnWriteArrayList<Segment>();
        for(int i = 1; i < points.size(); i++)
            segments.add(new Segment(points.get(i - 1), points.get(i)));

        return segments;
    }

    public boolean intersects(List<Segment> other)
    {
        for(Segment s1 : other)
        {
            // The ring's segments are rebuilt on each pass, and the first hit returns, so at most
            // other.size() × (points − 1) tests run.
            for(int i = 1; i < points.size(); i++)
            {
                Segment s2 = new Segment(points.get(i - 1), points.get(i));
                // Per Segment.intersects, segments that only share an endpoint do not count unless
                // they join the same two points.
                if(s1.intersects(s2))
                    return true;
            }
        }
        return false;
    }
}
