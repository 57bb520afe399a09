/*
 * Flattens a Region's outline and its exclusion rings into text, writing each point as lat,lon;
 * and returning "" when there is nothing to write.
 */
package pt.fraunhofer.components.locationlib.location.geofences.geometry;

public class GeometryStrings
{
    private static final String TAG = GeometryStrings.class.getSimpleName();

    public static String serializePoints(Region region)
    {
        // A null region and a region with an empty point list both give "".
        if(region == null || region.getPoints().isEmpty())
            return "";

        StringBuilder pointString = new StringBuilder();
        for(GeoPoint p : region.getPoints())
        {
            pointString.append(p.getLatitude());
            pointString.append(",");
            pointString.append(p.getLongitude());
            // Every pair ends with ';', so two points give "1.0,2.0;3.0,4.0;", with a trailing
            // separator.
            pointString.append(";");
        }

        return pointString.toString();
    }

    public static String serializeRings(Region region)
    {
        if(region == null || !region.hasExclusions())
            return "";

        StringBuilder ringString = new StringBuilder();
        for(Ring r : region.getExclusions())
        {
            // Null rings and null points are skipped without any marker.
            if(r == null) continue;
            for(GeoPoint p : r.getPoints())
            {
                if(p == null) continue;
                ringString.append(p.getLatitude());
                ringString.append(",");
                ringString.append(p.getLongitude());
                ringString.append(";");
            }
            // '#' closes every ring, even one that has no points, so two rings read
            // "a,b;c,d;#e,f;#".
            ringString.append("#");
        }

        return ringString.toString();
    }
}
