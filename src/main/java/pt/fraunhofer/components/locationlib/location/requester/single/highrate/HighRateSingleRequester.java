/*
 * Single requester with high-accuracy priority, a one-minute minimum delay taken from
 * HighRateInterval and no minimum distance.
 */
package pt.fraunhofer.components.locationlib.location.requester.single.highrate;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;

import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.single.LocationBroadcastReceiver;
import pt.fraunhofer.components.locationlib.location.requester.single.SingleRequesterBase;

/**
 * Single location requester with high accuracy priority.
 */
public class HighRateSingleRequester extends SingleRequesterBase {

    private final static String requesterName = "a";

    public HighRateSingleRequester(Context context) {
        // Only the context is configurable; minimum distance is zero and LocationBroadcastReceiver
        // fills both receiver slots.
        super(requesterName, context, HighRateInterval.INTERVAL, 0, LocationBroadcastReceiver.class, LocationBroadcastReceiver.class);
    }

    @Override
    protected int getPriority() {
        return LocationRequest.PRIORITY_HIGH_ACCURACY;
    }
}
