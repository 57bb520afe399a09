/*
 * Background task that turns coordinates into an address and reports it on the main thread. It
 * tries the GuideMe state's native Geocoder, then a web geocoder, or uses one fixed mock address
 * when useMockData is set. setCoordinates must be called before the task runs.
 */
package pt.fraunhofer.guide_me.tasks;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pt.fraunhofer.components.locationlib.location.geocoding.WebGeocoder;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ReverseGeocodePresenter extends BaseTask {

    public static final String TAG = "b";
    /**
     * Static, so switching it changes the behaviour of every instance, including ones already
     * created.
     */
    public static boolean useMockData = false;
    private Geocoder geocoder;
    private ReverseGeocodeCallback callback;
    private LatLng coordinates;

    public ReverseGeocodePresenter(TaskSubmitter submitter, MainThreadPoster poster, ReverseGeocodeCallback callback) {
        super(submitter, poster);
        // Reads the geocoder through the facade's GpsManager, so GuideMe must have been started
        // before this task is built.
        this.geocoder = GuideMeFacade.getInstance().getGpsManager().getGuideMeState().getGeocoder();
        this.callback = callback;
    }

    /**
     * Must be called before the task runs. run and the result callback both read these
     * coordinates.
     */
    public void setCoordinates(double latitude, double longitude) {
        this.coordinates = new LatLng(latitude, longitude);
    }

    @Override
    public void run() {
        if (!useMockData) {
            reverseGeocode();
        } else {
            loadMockAddress();
        }
    }

    /**
     * Returns a single fixed address without any lookup, and it goes through the same notifyResult
     * path as a real result.
     */
    private void loadMockAddress() {
        List<Address> address = new ArrayList<>();
        Address porto = new Address(Locale.UK);
        porto.setLatitude(41.1571514);
        porto.setLongitude(-8.6286214);
        porto.setFeatureName("Porto");
        porto.setAddressLine(0, "Porto");
        address.add(porto);
        notifyResult(address);
    }

    /**
     * Any exception from the native geocoder triggers the web query; if that also throws, address
     * stays null.
     */
    public void reverseGeocode() {
        List<Address> address = null;
        try {
            address = geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1);
        } catch (Exception e1) {
            AppLog.logWarnWithTag(TAG, "Reverse Geocoder (native): " + e1.getMessage() + "; invoking web API...");
            try {
                address = WebGeocoder.queryReverseGeocode(coordinates.latitude, coordinates.longitude, 1);
            } catch (Exception e2) {
                AppLog.logWarnWithTag(TAG, "Reverse Geocoder (web API): " + e2.getMessage() + "; no more options..");
            }
        }

        notifyResult(address);
    }

    private void notifyResult(final List<Address> addresses) {
        poster.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty list falls back to onCoordinates with the requested point.
                // Otherwise only the first address is reported, together with the same
                // coordinates.
                if (addresses == null || addresses.size() == 0) {
                    callback.onCoordinates(coordinates.latitude, coordinates.longitude);
                } else {
                    callback.onAddress(addresses.get(0), coordinates.latitude, coordinates.longitude);
                }
            }
        });
    }

    public interface ReverseGeocodeCallback {

        void onAddress(Address address, double latitude, double longitude);

        void onCoordinates(double latitude, double longitude);
    }
}
