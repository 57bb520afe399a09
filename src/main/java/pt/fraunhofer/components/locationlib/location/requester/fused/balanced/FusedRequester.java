/*
 * Fused requester that uses one receiver class for both single and continuous deliveries and asks
 * for balanced power/accuracy priority.
 */
package pt.fraunhofer.components.locationlib.location.requester.fused.balanced;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;

import pt.fraunhofer.components.locationlib.location.requester.fused.FusedRequesterBase;

/**
 * FusedLocationProvider based location requester with balanced power/accuracy priority.
 */
public class FusedRequester extends FusedRequesterBase {

    private final static String requesterName = "a";

    public FusedRequester(Context context, long minDelay, long minDistanceInMeters, Class<?> receiverClass){
        // The same receiverClass fills both the single-location and the continuous-location
        // receiver slots.
        super(requesterName, context, minDelay, minDistanceInMeters, receiverClass, receiverClass);
    }

    @Override
    protected int getPriority() {
        return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    }
}
