package pt.fraunhofer.guide_me.location.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LastKnownLocationFinder{

    /**
     * Computes the last most accurate and recent location.
     * @param context context used to access system location services
     * @param locationMaxAge oldest acceptable location time (ms)
     * @param locationRequired if true, will return null if no location has been found that matches criteria
     * @return a {@link Location}
     */
    public static Location findLastKnownLocation(Context context, long locationMaxAge, boolean locationRequired) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getAllProviders();
        float bestAccuracy = Float.MAX_VALUE;
        long bestTimestamp = Long.MIN_VALUE;
        Location bestResult = null;

        for (String provider: providers) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();

                if (time >= locationMaxAge && accuracy < bestAccuracy) {
                    bestResult = location;
                    bestAccuracy = accuracy;
                    bestTimestamp = time;
                } else if (time < locationMaxAge && bestAccuracy == Float.MAX_VALUE && time > bestTimestamp) {
                    bestResult = location;
                    bestTimestamp = time;
                }

            }
        }
        // Without locationRequired the result may be stale or null.
        if (!locationRequired) {
            return bestResult;
        }
        if (bestResult != null && (bestResult.getTime() >= locationMaxAge)) {
            return bestResult;
        }
        return null;
    }
}
