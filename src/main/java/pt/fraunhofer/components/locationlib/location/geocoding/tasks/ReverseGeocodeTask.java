/*
 * Reverse-geocodes one LocationFhp on a background thread and hands a display string to a
 * GeocodeCallback on the main thread. geocodeInBackground tries the LocationSystem's native
 * Geocoder, falls back to WebGeocoder on any exception, and formats the first result.
 * deliverResult stores the text on the location before invoking the callback. On any failure the
 * task cancels itself, so AsyncTask routes to onCancelled, which reports the empty address text
 * instead of null.
 */
package pt.fraunhofer.components.locationlib.location.geocoding.tasks;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.geocoding.WebGeocoder;
import pt.fraunhofer.components.locationlib.location.geocoding.callbacks.GeocodeCallback;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.util.ScLog;

/**
 * Simple convenience AsyncTask to convert Location objects to results from the Geocoder services.
 * Attempts to use native Android SDK's Geocoder first, resorting to web request otherwise.
 */
public class ReverseGeocodeTask extends AsyncTask<LocationFhp, Void, String> {

    static final String logTag = "a";

    LocationFhp location;
    GeocodeCallback callback;

    /**
     * Rejecting a null callback here lets deliverResult and onCancelled call it without checks.
     */
    public ReverseGeocodeTask(GeocodeCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Result callback must not be null");
        }
        this.callback = callback;
    }

    @Override
    protected String doInBackground(LocationFhp[] params) {
        return geocodeInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected String geocodeInBackground(LocationFhp... params) {
        List<Address> results;
        if (params.length >= 1 && params[0] != null) {
            location = params[0];

            try {
                // Try to use the native Geocoder
                Geocoder geocoder = LocationSystem.getInstance().getGeocoder();
                // An empty list from the native Geocoder is not an exception, so the web API is
                // not tried and formatAddress returns the empty address text.
                results = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (Exception e) {
                // Native Geocoder failed, fall back to the web API
                Log.w(logTag, "Reverse Geocoder (native): " + e.getMessage() + "; invoking web API...");

                try {
                    results = WebGeocoder.reverseGeocodeWeb(location, 1);
                } catch (Exception e1) {
                    Log.w(logTag, "Reverse Geocoder (web API): " + e1.getMessage() + "; no more options..");
                    // Cancelling before returning null makes AsyncTask call onCancelled instead of
                    // onPostExecute, so the callback never receives null.
                    cancel(true);
                    return null; // No Geocoder available!
                }
            }

            return WebGeocoder.formatAddress(results);
        } else {
            ScLog.logWarn(logTag, "No location to reverse geo code!");
        }

        cancel(true);
        return null;
    }

    protected void deliverResult(String result) {
        ScLog.logVerbose(logTag, "Reverse geocode result: " + result);
        if (location != null) {
            location.setAddress(result);
        }

        callback.onResult(result);
    }

    @Override
    protected void onCancelled() {
        callback.onResult(WebGeocoder.emptyAddressText());
    }
}
