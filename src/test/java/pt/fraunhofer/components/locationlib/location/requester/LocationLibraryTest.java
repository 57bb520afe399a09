package pt.fraunhofer.components.locationlib.location.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.fused.FusedLocationBroadcastReceiver;
import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.events.LocationUpdate;
import pt.fraunhofer.components.locationlib.location.geofences.manager.GeofenceManager;
import pt.fraunhofer.components.locationlib.location.requester.fused.balanced.FusedRequester;

@RunWith(RobolectricTestRunner.class)
public class LocationLibraryTest {
    private final List<LocationUpdate> updates = new ArrayList<>();
    private FusedRequester requester;

    /** This test's requester's updates: the requesters of earlier tests' app starts stay in the library's registry. */
    @Subscribe
    public void onLocation(LocationUpdate update) {
        if (requester != null && requester.uuid.toString().equals(update.requesterId)) {
            updates.add(update);
        }
    }

    public static Location fix(String provider, double lat, double lon, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void fixesReachSubscribersThroughTheRequesterAndReceiverAndShutdownStopsGeofencing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationSystem.getOrCreateInstance(app).getEventBus().register(this);
        FusedLocationStandIn.attach(app);
        requester = new FusedRequester(app, 1000, 0, FusedLocationBroadcastReceiver.class);
        requester.startContinuousUpdates();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 38.7369, -9.1427, 8f));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates.size());
        assertEquals(38.7369, updates.get(0).location.getLatitude(), 1e-9);

        // A fix as old and far less accurate loses against the last one (the requester's judge).
        Location worse = fix(LocationManager.NETWORK_PROVIDER, 38.75, -9.15, 900f);
        worse.setTime(worse.getTime() - 5000);
        shadowOf(manager).simulateLocation(worse);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates.size());

        GeofenceManager.setEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GeofenceManager.isEnabled(app));
    }
}
