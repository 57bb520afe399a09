/*
 * Receives a broadcast carrying the PendingIntent originally used to request location updates,
 * unregisters that PendingIntent from the LocationManager, and then reports the outcome on the
 * LocationSystem event bus. A boolean extra chooses the event: a RequestCancellation is posted
 * when it is true, and a RequestTimeout is posted otherwise. Both events carry the single-update
 * request code read from the intent, or -1 when that extra is missing.
 */
package pt.fraunhofer.components.locationlib.location.broadcasts.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.events.RequestCancellation;
import pt.fraunhofer.components.locationlib.location.events.RequestTimeout;
import pt.fraunhofer.components.locationlib.location.requester.RequesterConstants;
import pt.fraunhofer.components.locationlib.util.ScLog;

/**
 * Stops receiving location updates for a specific {@link PendingIntent}.
 */
public class RemovePendingIntentLocationRequestsReceiver extends BroadcastReceiver {

    static final String logTag = RemovePendingIntentLocationRequestsReceiver.class.getSimpleName();

    /**
     * Key for the extra holding the PendingIntent to remove; building it from the fully qualified
     * class name keeps it distinct from other extras.
     */
    public static final String EXTRA_ORIGINAL_PENDING_INTENT = RemovePendingIntentLocationRequestsReceiver.class
            .getName() + ".original_location_requesting_pending_intent_extra_key";

    /**
     * Key for the flag marking an explicit cancellation; when the flag is absent or false, the
     * broadcast is treated as a timeout.
     */
    public static final String EXTRA_SINGLE_REQUEST_CANCELLED = RemovePendingIntentLocationRequestsReceiver.class
            .getName() + ".key_single_request_cancelled";


    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Without the original PendingIntent nothing can be removed, so the method returns early
        // and posts no event.
        if (!intent.hasExtra(EXTRA_ORIGINAL_PENDING_INTENT)) {
            ScLog.logError(logTag, "Can't stop location update requests without the " +
                    "original Pending Intent as extra.");
            return;
        }
        PendingIntent targetIntent = intent.getParcelableExtra(EXTRA_ORIGINAL_PENDING_INTENT);
        if (targetIntent == null) {
            ScLog.logError(logTag, "The original Pending Intent received as extra is null.");
            return;
        }
        // Removing updates by PendingIntent stops every location request registered with that same
        // PendingIntent.
        manager.removeUpdates(targetIntent);
        ScLog.logDebug(logTag, "Stopped location updates for: " + targetIntent.toString());

        // Defaults to false, so a sender that omits the flag produces a RequestTimeout.
        boolean cancelledInstance = intent.getBooleanExtra(EXTRA_SINGLE_REQUEST_CANCELLED, false);
        if (cancelledInstance) {
            handleCancellation(context, intent);
            intent.removeExtra(EXTRA_SINGLE_REQUEST_CANCELLED);
        } else {
            handleTimeout(context, intent);
        }
    }

    private void handleTimeout(Context context, Intent intent) {
        // A missing request code yields -1, and the event is still posted with that value.
        int requestCode = intent.getIntExtra(RequesterConstants.KEY_SINGLE_UPDATE_REQUEST_CODE, -1);
        final LocationSystem locationSystem = LocationSystem.getOrCreateInstance(context);
        locationSystem.getEventBus().post(new RequestTimeout(requestCode));
        ScLog.logVerbose(logTag, "Single location request " + requestCode + " timed out: local broadcast sent");
    }

    private void handleCancellation(Context context, Intent intent) {
        int requestCode = intent.getIntExtra(RequesterConstants.KEY_SINGLE_UPDATE_REQUEST_CODE, -1);
        final LocationSystem locationSystem = LocationSystem.getOrCreateInstance(context);
        locationSystem.getEventBus().post(new RequestCancellation(requestCode, false));
        ScLog.logVerbose(logTag, "Single location request " + requestCode + " explicitly cancelled: local " +
                "broadcast sent");
    }
}
