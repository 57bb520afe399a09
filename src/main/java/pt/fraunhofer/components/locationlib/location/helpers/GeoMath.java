package pt.fraunhofer.components.locationlib.location.helpers;

import android.location.Location;

import pt.fraunhofer.components.locationlib.location.geofences.geometry.GeoPoint;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.Segment;

/**
 * Class for calculating geodesic distances (on earth's surface).
 * or other geometrical values (latitude and longitude are used like cartesian points).
 */
public class GeoMath {

	/**
	 * Gets the distance between two lat/lng points on earth using haversine formula
	 * 
	 * @param lat1
	 *            first point's latitude
	 * @param lng1
	 *            first point's longitude
	 * @param lat2
	 *            second point's latitude
	 * @param lng2
	 *            second point's longitude
	 * @return distance between two points in meters
	 */
	public static double haversineDistance(double lat1, double lng1, double lat2, double lng2) {

		// earth's radius in meters
		final double R = 6371137.0;

		// Latitude and longitude differences in radians; the formula works on half of each.
		final double distLat = Math.toRadians(lat2 - lat1);
		final double distLon = Math.toRadians(lng2 - lng1);

		// a is the squared half-chord between the points on a unit sphere, in the range 0 to 1.
		final double a = Math.sin(distLat / 2.0) * Math.sin(distLat / 2.0) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(distLon / 2.0) * Math.sin(distLon / 2.0);

		// c is the central angle in radians. For points one degree of latitude apart, c is about
		// 0.01745 and d is about 111.2 km.
		final double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));

		final double d = R * c;
		
		return d;
		
	}
	
	/**
	 * Calculate distance between two locations
	 * 
	 * @param location1
	 *            first location
	 * @param location2
	 *            second location
	 * @return distance in meters
	 */
	public static double distanceBetween(Location location1, Location location2) {
		return haversineDistance(location1.getLatitude(), location1.getLongitude(), location2.getLatitude(), location2.getLongitude());
	}	

	/**
	 * Provides the distance from a point to the closest point of a line segment.
	 * The closest point is found treating latitude and longitude as cartesian
	 * coordinates.
	 * 
	 * @param pLat
	 *            the latitude value of the point being checked for distance
	 * @param pLng
	 *            the longitude value of the point being checked for distance
	 * @param p1Lat
	 *            the latitude from first point of the line segment
	 * @param p1Lng
	 *            the longitude from first point of the line segment
	 * @param p2Lat
	 *            the latitude from second point of the line segment
	 * @param p2Lng
	 *            the longitude from second point of the line segment
	 * @return the distance from the point to the line segment, in meters
	 */
	public static double pointToSegmentDistance(double pLat, double pLng, double p1Lat, double p1Lng, double p2Lat, double p2Lng){

        // u runs from p1 to the point and v from p1 to p2, both as (lng, lat) pairs in degrees.
        double u1 = pLng-p1Lng;
        double u2 = pLat-p1Lat;
        double v1 = p2Lng-p1Lng;
        double v2 = p2Lat-p1Lat;

        // A zero-length segment would make v_sq zero and the division for t undefined.
        if ((v1==0.0) && (v2==0.0))
        {
            // p1 and p2 are the same point.
            throw new IllegalArgumentException("p1 and p2 cannot be the same point");
        }

        double u_dot_v = u1 * v1 + u2 * v2;
        double v_sq    = v1 * v1 + v2 * v2;

        // Position of the projection along the segment (0 at p1, 1 at p2)
        double t       = u_dot_v / v_sq;

        double closestPointLat;
        double closestPointLng;

        // Clamping t to 0..1 keeps the closest point on the segment rather than on the infinite
        // line. Example: p1 at lng 0, p2 at lng 2 on the same latitude, point 1 degree north at
        // lng 1, gives t = 2/4 = 0.5 and a closest point at lng 1.
        if(t < 0)
        {
            // Point is nearest to p1
            closestPointLat = p1Lat;
            closestPointLng = p1Lng;
        }
        else if(t > 1)
        {
            // Point is nearest to p2
            closestPointLat = p2Lat;
            closestPointLng = p2Lng;
        }
        else
        {
            // Nearest point is on the line segment
            closestPointLat = p1Lat + v2 * t;
            closestPointLng = p1Lng + t * v1;
        }

        // The projection is planar in degrees; only this final distance is measured on the sphere.
        return haversineDistance(pLat, pLng, closestPointLat, closestPointLng);
    }

	/**
	 * @see GeoMath#pointToSegmentDistance(double, double, double, double,
	 *      double, double)
	 * 
	 * @param p
	 *            the point being checked for distance
	 * @param s
	 *            the segment
	 * @return the distance from the point to the line segment, in meters
	 */
	public static double pointToSegmentDistance(GeoPoint p, Segment s){
        
        return pointToSegmentDistance(p.getLatitude(), p.getLongitude(), s.getStartLatitude(), s.getStartLongitude(), s.getEndLatitude(), s.getEndLongitude());
    }

	/**
	 * Transforms a double degree coordinate value into an integer microdegree
	 * value.
	 *
	 * @param degrees
	 *            the number of degrees to convert to microdegree
	 */
	public static int toMicrodegrees(double degrees) {
		// The cast truncates toward zero, so 1.2345678 becomes 1234567. Values beyond about ±2147
		// degrees saturate at the int limits.
		return (int) (degrees * 1000000);
	}
}
