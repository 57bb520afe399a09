/*
 * Resolves one coordinate pair to at most one address, first with the platform Geocoder and then
 * with WebGeocoder if the native call throws. It runs as a Runnable, so the lookups and the
 * callback both happen on whichever thread runs it. The callback fires at most once, and only with
 * a non-null list.
 */
package pt.fraunhofer.guide_me.location.utils.geocoding;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import pt.fraunhofer.components.locationlib.location.geocoding.WebGeocoder;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Task to compute a Reverse Geocode query.
 *
 */
public class ReverseGeocodeTask implements Runnable {
    private static final String tag = "b";
    private final Geocoder geocoder;
    private final AddressCallback callback;

    private final double latitude;
    private final double longitude;

    public ReverseGeocodeTask(Geocoder geocoder, double latitude, double longitude, AddressCallback callback) {
        this.geocoder = geocoder;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<Address> reverseGeocoded = null;

        // Only an exception moves on to the web API; a null or empty list from the native geocoder
        // is kept and handled below.
        try {
            // Try first with the native geocoder.
            reverseGeocoded = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (Exception e) {
            // If it fails, we'll use the web API.
            AppLog.logWarnWithTag(tag, "Reverse Geocoder (native): " + e.getMessage() + "; invoking web API...");
            try {
                reverseGeocoded = WebGeocoder.queryReverseGeocode(latitude, longitude, 1);
            } catch (Exception e1) {
                // If both options fail, just finish the task
                // without calling back.
                AppLog.logWarnWithTag(tag, "Reverse Geocoder (web API): " + e1.getMessage() + "; no more options..");
                // When both sources throw, the task ends without calling back, so the caller gets
                // no signal of the failure.
                return;
            }
        }

        // A null result from either source also skips the callback; an empty list is still
        // delivered.
        if (reverseGeocoded != null)
            callback.onAddressesFound(reverseGeocoded);
    }
}
