/*
 * Spherical-earth geometry for LatLng points: great-circle distance in meters by the haversine
 * formula, and initial compass bearing in degrees. The public LatLng methods unpack the
 * coordinates and delegate to the double-based formulas.
 */
package pt.fraunhofer.guide_me.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class GeoUtils {

    /**
     * Radius in meters; every distance returned scales linearly with it.
     */
    private static final double EARTH_RADIUS = 6371137.0;

    public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                    Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // c is the central angle between the points in radians, so multiplying by the radius gives
        // the arc length in meters.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS * c;
    }

    public static double distanceBetween(LatLng from, LatLng to) {
        return haversineDistance(from.latitude, from.longitude, to.latitude, to.longitude);
    }

    public static double bearingBetween(LatLng from, LatLng to) {
        return bearing(from.latitude, from.longitude, to.latitude, to.longitude);
    }

    private static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double delLam = Math.toRadians(lng2 - lng1);
        double y = Math.sin(delLam) * Math.cos(phi2);
        double x = Math.cos(phi1)*Math.sin(phi2) - Math.sin(phi1)*Math.cos(phi2)*Math.cos(delLam);
        // atan2 gives -π to π, measured clockwise from north; normalizeDegrees maps it into 0 to
        // 360, so due west (-90°) becomes 270.
        double rad = Math.atan2(y, x);
        return normalizeDegrees(rad);
    }


    private static double normalizeDegrees(double rad) {
        return (Math.toDegrees(rad) + 360) % 360;
    }



    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
