package pt.fraunhofer.components.locationlib.util;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationProvider;

/**
 * Misc operations related to Location objects.
 * Contains also non-Location methods because it's a basic utility class.
 *
 */
public class LocationUtils {

    public static boolean objectsEqual(Object a, Object b) {
        // Treats two nulls as equal and never calls equals on null.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True only if both GPS and NETWORK providers are enabled.
     */
    public static boolean isGpsAndNetworkEnabled(Context ctx) {
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static String statusToString(int status) {
        switch (status) {
            case LocationProvider.AVAILABLE:
                return "Available";
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                return "Temporarily unavailable";
            case LocationProvider.OUT_OF_SERVICE:
                return "Out of service";
            default:
                // Any status value besides the three platform constants maps to "Unknown".
                return "Unknown";
        }
    }

}
