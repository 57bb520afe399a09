/*
 * Single requester with no-power priority; the one-argument constructor uses fixed defaults, while
 * the four-argument one lets callers set the delay, the distance and one receiver class.
 */
package pt.fraunhofer.components.locationlib.location.requester.single.lowrate;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;

import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.single.LocationBroadcastReceiver;
import pt.fraunhofer.components.locationlib.location.requester.single.SingleRequesterBase;

/**
 * Single location requester with no power priority.
 */
public class LowRateSingleRequester extends SingleRequesterBase {

    private final static String requesterName = "a";

    /**
     * Defaults are zero minimum distance and LocationBroadcastReceiver for both single and
     * continuous deliveries.
     */
    public LowRateSingleRequester(Context context){
        // 5 seconds minimum delay
        super(requesterName, context, 5000L, 0, LocationBroadcastReceiver.class, LocationBroadcastReceiver.class);
    }

    public LowRateSingleRequester(Context context, long minDelay, long minDistanceInMeters, Class<?> receiverClass) {
        // The given receiverClass fills both receiver slots.
        super(requesterName, context, minDelay, minDistanceInMeters, receiverClass, receiverClass);
    }

    @Override
    protected int getPriority() {
        return LocationRequest.PRIORITY_NO_POWER;
    }
}
