/*
 * Background task that forward-geocodes an address string to one Address and hands it to the
 * callback on the main thread. It tries the device geocoder from LocationSystem first and falls
 * back to a web geocoder when that throws an IOException.
 */
package pt.fraunhofer.guide_me.tasks;

import android.location.Address;
import android.util.Log;

import java.io.IOException;

import pt.fraunhofer.components.locationlib.location.geocoding.WebGeocoder;
import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class GeocodePresenter extends BaseTask {

    public static final String TAG = "c";
    private GeocodeCallback callback;
    private String address;

    public GeocodePresenter(TaskSubmitter submitter, MainThreadPoster poster, String address, GeocodeCallback callback) {
        super(submitter, poster);
        this.callback = callback;
        this.address = address;
    }

    @Override
    public void run() {

        Address found = null;

        // Only an IOException from the device geocoder triggers the web fallback. Any other
        // exception leaves run.
        try {
            LocationSystem locationSystem = LocationSystem.getInstance();
            found = WebGeocoder.firstAddress(locationSystem.getGeocoder().getFromLocationName(address, 1));
        } catch (IOException e1) {
            Log.w(TAG, "Geocoder (native): " + e1.getMessage() + "; invoking web API...");
            try {
                found = WebGeocoder.forwardGeocode(address);
            } catch (Exception e2) {
                Log.w(TAG, "Geocoder (web API): " + e2.getMessage() + "; no more options..");
                // The task is marked cancelled but still falls through to notifyResult, so the
                // callback receives null.
                markCancelled();
            }
        }

        notifyResult(found);
    }

    /**
     * Every run ends here, so the callback is always invoked once, with null when nothing was
     * found.
     */
    private void notifyResult(final Address found) {
        poster.post(new Runnable() {
            @Override
            public void run() {
                callback.onAddress(found);
            }
        });
    }

    public interface GeocodeCallback {

        void onAddress(Address address);
    }
}
