/*
 * Single requester with low-power priority, taking its five-second minimum delay from
 * MediumRateInterval.
 */
package pt.fraunhofer.components.locationlib.location.requester.single.mediumrate;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;

import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.single.LocationBroadcastReceiver;
import pt.fraunhofer.components.locationlib.location.requester.single.SingleRequesterBase;

/**
 * Single location requester with low power priority.
 */
public class MediumRateSingleRequester extends SingleRequesterBase {

    private final static String requesterName = "a";

    public MediumRateSingleRequester(Context context) {
        // Only the context is configurable; minimum distance is zero and LocationBroadcastReceiver
        // fills both receiver slots.
        super(requesterName, context, MediumRateInterval.INTERVAL, 0, LocationBroadcastReceiver.class, LocationBroadcastReceiver.class);
    }

    @Override
    protected int getPriority() {
        return LocationRequest.PRIORITY_LOW_POWER;
    }
}
