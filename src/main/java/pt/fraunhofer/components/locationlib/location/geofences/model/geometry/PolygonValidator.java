package pt.fraunhofer.components.locationlib.location.geofences.model.geometry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import pt.fraunhofer.components.locationlib.location.geofences.geometry.GeoPoint;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.GeometryUtils;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.Segment;

/**
 * Checks that a list of points describes a usable polygon.
 */
public class PolygonValidator
{
    /**
     * Valid when there are at least 3 distinct points and no two edges of the closed border cross.
     */
    public static boolean isValid(List<GeoPoint> points)
    {
        if(points == null || new LinkedHashSet<GeoPoint>(points).size() < 3)
            return false;

        List<GeoPoint> open = GeometryUtils.isClosed(points) ? points.subList(0, points.size() - 1) : points;
        List<Segment> edges = new ArrayList<Segment>();
        for(int i = 0; i < open.size(); i++)
            edges.add(new Segment(open.get(i), open.get((i + 1) % open.size())));

        for(int i = 0; i < edges.size(); i++)
        {
            for(int j = i + 1; j < edges.size(); j++)
            {
                if(edges.get(i).intersects(edges.get(j)))
                    return false;
            }
        }
        return true;
    }
}
