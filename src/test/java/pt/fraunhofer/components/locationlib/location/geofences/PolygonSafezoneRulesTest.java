package pt.fraunhofer.components.locationlib.location.geofences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.GeoPoint;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.Region;
import pt.fraunhofer.components.locationlib.location.geofences.model.geometry.PolygonValidator;
import pt.fraunhofer.components.locationlib.location.geofences.shapes.polygon.PolygonGeofence;
import pt.fraunhofer.components.locationlib.location.helpers.GeoMath;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

@RunWith(RobolectricTestRunner.class)
public class PolygonSafezoneRulesTest {
    // An L-shaped zone: a 0.02 x 0.02 degree square without its north-east quarter.
    private static final List<GeoPoint> L_SHAPE = Arrays.asList(new GeoPoint(0, 0), new GeoPoint(0, 0.02),
            new GeoPoint(0.01, 0.02), new GeoPoint(0.01, 0.01), new GeoPoint(0.02, 0.01), new GeoPoint(0.02, 0));

    private static LocationFhp fix(double lat, double lon, float accuracy) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return new LocationFhp(location);
    }

    @Test
    public void pointInPolygonAndDistanceToTheBorder() {
        Region zone = new Region(L_SHAPE);
        assertTrue(zone.contains(new GeoPoint(0.005, 0.005)));
        assertTrue(zone.contains(new GeoPoint(0.015, 0.005)));
        assertFalse(zone.contains(new GeoPoint(0.015, 0.015)));
        assertFalse(zone.contains(new GeoPoint(-0.001, 0.005)));
        // 0.001 degree of latitude is about 111 m, the closest border being the southern edge.
        assertEquals(111, zone.distanceTo(new GeoPoint(0.001, 0.005)), 2);
        assertEquals(111, zone.distanceTo(new GeoPoint(-0.001, 0.005)), 2);
        assertEquals(GeoMath.haversineDistance(0, 0, 0, 0.01), 1112, 2);
    }

    @Test
    public void polygonValidation() {
        assertTrue(PolygonValidator.isValid(L_SHAPE));
        assertTrue(PolygonValidator.isValid(Arrays.asList(new GeoPoint(0, 0), new GeoPoint(0, 1), new GeoPoint(1, 1), new GeoPoint(0, 0))));
        // A bow tie crosses itself; two distinct points make no area.
        assertFalse(PolygonValidator.isValid(Arrays.asList(new GeoPoint(0, 0), new GeoPoint(1, 1), new GeoPoint(1, 0), new GeoPoint(0, 1))));
        assertFalse(PolygonValidator.isValid(Arrays.asList(new GeoPoint(0, 0), new GeoPoint(1, 1), new GeoPoint(0, 0))));
        assertFalse(PolygonValidator.isValid(null));
    }

    @Test
    public void polygonGeofenceChecksInAndOutOnlyWhenTheFixIsCertain() {
        LocationSystem.getOrCreateInstance(RuntimeEnvironment.getApplication());
        PolygonGeofence zone = new PolygonGeofence(RuntimeEnvironment.getApplication(), new Region(L_SHAPE));
        zone.processLocation(fix(0.005, 0.005, 10));
        assertTrue(zone.isCheckedIn());
        // 20 m outside with 50 m accuracy: only likely outside, so still checked in.
        zone.processLocation(fix(-0.00018, 0.005, 50));
        assertTrue(zone.isCheckedIn());
        zone.processLocation(fix(0.015, 0.015, 10));
        assertFalse(zone.isCheckedIn());
    }
}
