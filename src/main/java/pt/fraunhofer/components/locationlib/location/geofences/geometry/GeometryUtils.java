package pt.fraunhofer.components.locationlib.location.geofences.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Planar helpers for regions, with longitude as x and latitude as y (as in {@link Segment}).
 */
public class GeometryUtils
{
    /**
     * A point list is closed when its last point repeats its first.
     */
    public static boolean isClosed(List<GeoPoint> points)
    {
        return points != null && points.size() > 1 && points.get(0).equals(points.get(points.size() - 1));
    }

    /**
     * The region's border as segments between consecutive points, closed back to the first point,
     * with one segment list per exclusion ring as holes.
     */
    public static Polygon buildPolygon(Region region)
    {
        List<Segment> segments = new ArrayList<Segment>();
        List<GeoPoint> points = region.getPoints();
        for(int i = 1; i < points.size(); i++)
            segments.add(new Segment(points.get(i - 1), points.get(i)));
        if(points.size() > 2 && !isClosed(points))
            segments.add(new Segment(points.get(points.size() - 1), points.get(0)));

        List<List<Segment>> holes = new ArrayList<List<Segment>>();
        if(region.hasExclusions())
        {
            for(Ring ring : region.getExclusions())
            {
                if(ring != null)
                    holes.add(ring.getSegments());
            }
        }
        return new Polygon(segments, holes);
    }

    /**
     * Counts the edges crossed by a ray cast from point towards increasing longitude; an odd count
     * means inside. A ring already repeats its first point; other point lists are closed here.
     */
    public static int crossings(List<GeoPoint> points, GeoPoint point, boolean ring)
    {
        int count = 0;
        int size = points.size();
        int edges = ring ? size - 1 : size;
        double x = point.getLongitude(), y = point.getLatitude();
        for(int i = 0; i < edges; i++)
        {
            GeoPoint a = points.get(i);
            GeoPoint b = points.get((i + 1) % size);
            if((a.getLatitude() > y) != (b.getLatitude() > y))
            {
                double crossX = a.getLongitude() + (y - a.getLatitude()) * (b.getLongitude() - a.getLongitude()) / (b.getLatitude() - a.getLatitude());
                if(x < crossX)
                    count++;
            }
        }
        return count;
    }
}
