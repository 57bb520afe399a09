package pt.fraunhofer.components.locationlib.location.requester;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pt.fraunhofer.components.locationlib.location.requester.registry.RequesterRegistry;

/**
 * Stand-in for Google Play services' fused location provider, which Robolectric lacks: it takes
 * the fixes that Robolectric's LocationManager shadow is given (gps and network) and hands each to
 * the app's requesters the way the fused provider would, as a LocationResult sent through the
 * PendingIntent of every running continuous request and of every pending single request (once).
 */
public class FusedLocationStandIn implements LocationListener {
    private final Context context;
    private final Set<Long> servedSingleRequests = new HashSet<>();

    private FusedLocationStandIn(Context context) {
        this.context = context;
    }

    public static FusedLocationStandIn attach(Context context) {
        FusedLocationStandIn standIn = new FusedLocationStandIn(context);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            manager.requestLocationUpdates(provider, 0, 0, standIn, Looper.getMainLooper());
        }
        return standIn;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent result = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Collections.singletonList(location)));
        for (LocationRequester requester : requesters()) {
            if (requester.continuousActive) send(requester.continuousPendingIntent, result);
            if (requester.singleActive && servedSingleRequests.add(requester.requesterId * 31L + requester.singleRequestStartTime)) {
                send(requester.singlePendingIntent, result);
            }
        }
    }

    private void send(PendingIntent pendingIntent, Intent result) {
        try {
            pendingIntent.send(context, 0, new Intent(result));
        } catch (PendingIntent.CanceledException ignored) {
            // a cancelled request gets nothing, as with the fused provider
        }
    }

    @SuppressWarnings("unchecked")
    private static List<LocationRequester> requesters() {
        List<LocationRequester> list = new ArrayList<>();
        try {
            Field field = RequesterRegistry.class.getDeclaredField("weakRequesters");
            field.setAccessible(true);
            for (WeakReference<LocationRequester> ref : new ArrayList<>((List<WeakReference<LocationRequester>>) field.get(RequesterRegistry.getInstance()))) {
                if (ref != null && ref.get() != null) list.add(ref.get());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
