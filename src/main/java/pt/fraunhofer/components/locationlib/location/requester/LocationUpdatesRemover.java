/*
 * Static helpers that stop location requests and timeout alarms using only a context, a receiver
 * class and a request id or data Uri, with no requester object needed. Each helper rebuilds an
 * Intent with the same component, action and data as the one first registered. It then asks
 * PendingIntent.getBroadcast with FLAG_NO_CREATE for the existing match; extras play no part in
 * that match, so only those fields and the request code must agree. The PendingIntent found is
 * handed to LocationManager.removeUpdates or to AlarmHelper.cancelAlarm.
 */
package pt.fraunhofer.components.locationlib.location.requester;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import pt.fraunhofer.components.locationlib.location.helpers.AlarmHelper;
import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.RemovePendingIntentLocationRequestsReceiver;
import pt.fraunhofer.components.locationlib.util.ScLog;

public class LocationUpdatesRemover {
    private static final String logTag = "d";

    /**
     * Low level method to stop single location request..
     * Execute inside application process only...
     */
    public static boolean stopSingleUpdate(Context context, Class receiverClass, int requesterId) {
        // When nothing matches, the lookup returns null, removeUpdates rejects the null with
        // IllegalArgumentException, and the catch turns that into a false result.
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The data Uri is the decimal request id, so an id of 42 is looked up under data "42"
            // with request code 112.
            locationManager.removeUpdates(createContinuousPendingIntent(context, receiverClass, requesterId));
            PendingIntent pendingIntent = createTimeoutPendingIntent(context, requesterId);
            // A missing timeout alarm does not make the call fail: once removeUpdates has
            // succeeded the method still returns true.
            if (pendingIntent != null){
                AlarmHelper.cancelAlarm(context, pendingIntent);
                ScLog.logDebug(logTag, "Stopped single request and its timeout alarm for request code: " + requesterId);
            }
            else {
                ScLog.logWarn(logTag, "Single request's timeout pending intent for request code " + requesterId + " returned null!");
            }
            return true;
        } catch (IllegalArgumentException iae) {
            ScLog.logDebug(logTag, "stopSingleLocationUpdateFromRequester failed (has this requester made any single location request yet?): " + iae.getMessage());
            return false;
        }
    }

    /**
     * Cancels only the timeout alarm; the result tells whether a registered timeout intent was
     * found for this request id.
     */
    public static boolean cancelSingleTimeout(Context context, int requesterId) {
        PendingIntent pendingIntent = createTimeoutPendingIntent(context, requesterId);

        if (pendingIntent != null){
            AlarmHelper.cancelAlarm(context, pendingIntent);
            ScLog.logDebug(logTag, "Cancelled single request's timeout alarm for request code: " + requesterId);
            return true;
        }
        else {
            ScLog.logWarn(logTag, "Single request's timeout pending intent for request code " + requesterId + " returned null!");
            return false;
        }
    }

    /**
     * Low level method to stop continuous location updates
     * Execute inside application process only...
     */
    public static boolean stopContinuousUpdatesByUri(Context context, Class receiverClass, Uri uri) {
        // The Uri is used as given, so it must equal the registered data exactly, query parameters
        // included, or the lookup finds nothing and false is returned.
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(createSinglePendingIntent(context, receiverClass, uri));

        } catch (IllegalArgumentException iae) {
            ScLog.logDebug(logTag, "stopContinuousLocationUpdatesFromRequester failed (has this requester made any continuous update request yet?): " + iae.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Low level method to stop continuous location updates
     * Execute inside application process only...
     */
    public static boolean stopContinuousUpdates(Context context, Class receiverClass, int requesterId) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The id is turned into a data Uri and looked up with request code 111.
            locationManager.removeUpdates(createSinglePendingIntent(context, receiverClass, requesterId));

        } catch (IllegalArgumentException iae) {
            ScLog.logDebug(logTag, "stopContinuousLocationUpdatesFromRequester failed (has this requester made any continuous update request yet?): " + iae.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Looks up the already registered timeout pending intent of the given request code, or null if there is none.
     */
    private static PendingIntent createTimeoutPendingIntent(Context context, int requesterId) {
        // Request code, component, action and data mirror the timeout intent the requester
        // registers; its extras are not needed for the match.
        Intent intent = new Intent(context, RemovePendingIntentLocationRequestsReceiver.class);
        intent.setData(Uri.parse(String.valueOf(requesterId)));//should be unique
        intent.setAction("pt.fraunhofer.intent.action.single_location_request_timed_out");
        // FLAG_NO_CREATE keeps this a pure lookup, so nothing new is registered when no match
        // exists.
        return PendingIntent.getBroadcast(context, requesterId, intent, PendingIntent.FLAG_NO_CREATE);
    }

    private static PendingIntent createContinuousPendingIntent(Context context, Class receiverClass, int requesterId) {
        // Turns the id into a relative Uri, so -5 becomes "-5".
        return  createContinuousPendingIntent(context, receiverClass, Uri.parse(String.valueOf(requesterId)));
    }

    private static PendingIntent createContinuousPendingIntent(Context context, Class receiverClass, Uri uri) {
        Intent intent = new Intent(context, receiverClass);
        intent.setAction("pt.fraunhofer.intent.action.location_fhp_changed");
        intent.setData(uri);
        return PendingIntent.getBroadcast(context, 112, intent, PendingIntent.FLAG_NO_CREATE);
    }

    private static PendingIntent createSinglePendingIntent(Context context, Class receiverClass, int requesterId) {
        return  createSinglePendingIntent(context, receiverClass, Uri.parse(String.valueOf(requesterId)));
    }

    private static PendingIntent createSinglePendingIntent(Context context, Class receiverClass, Uri uri) {

        Intent intent = new Intent(context, receiverClass);
        intent.setAction("pt.fraunhofer.intent.action.location_fhp_changed");
        intent.setData(uri);
        return PendingIntent.getBroadcast(context, 111, intent, PendingIntent.FLAG_NO_CREATE);
    }
}
