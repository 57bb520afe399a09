package pt.fraunhofer.guide_me.location.judges;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

@RunWith(RobolectricTestRunner.class)
public class LocationOnDemandFilterTest {
    private static LocationFhp fix(String provider, float accuracy, long ageMs) {
        Location location = new Location(provider);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - ageMs);
        return new LocationFhp(location);
    }

    @Test
    public void helpRequestsTakeOnlyRecentFixesWithinTheProvidersAccuracyLimit() {
        // As a help request builds it: 30 s, 50 m for network fixes, 30 m for the others.
        HelpRequestLocationFilter sent = new HelpRequestLocationFilter(30000, 50, 30);
        // The filter reaches the location receiver parcelled inside the request's PendingIntent.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        HelpRequestLocationFilter filter = HelpRequestLocationFilter.CREATOR.createFromParcel(parcel);

        assertTrue(filter.accept(fix("gps", 30, 0)));
        assertFalse(filter.accept(fix("gps", 31, 0)));
        assertTrue(filter.accept(fix("network", 50, 0)));
        assertFalse(filter.accept(fix("network", 51, 0)));
        assertFalse(filter.accept(fix("gps", 10, 31000)));
        assertFalse(filter.accept(null));
    }
}
