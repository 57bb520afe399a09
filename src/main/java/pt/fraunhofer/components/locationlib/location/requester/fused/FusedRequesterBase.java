/*
 * Abstract base that forwards every constructor argument unchanged to LocationRequester and fixes
 * the receiver class to FusedLocationBroadcastReceiver, leaving each subclass to choose the
 * request priority.
 */
package pt.fraunhofer.components.locationlib.location.requester.fused;

import android.content.Context;

import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.fused.FusedLocationBroadcastReceiver;
import pt.fraunhofer.components.locationlib.location.requester.LocationRequester;

/**
 * Abstract class for a FusedLocation Requester
 */
public abstract class FusedRequesterBase extends LocationRequester {

    public FusedRequesterBase(String name, Context context, long minDelay, long minDistanceInMeters, Class<?> singleLocationReceiverClass, Class<?> continuousLocationReceiverClass){
        super(name, context, minDelay, minDistanceInMeters, singleLocationReceiverClass, continuousLocationReceiverClass);
    }

    @Override
    protected Class<?> getReceiverClass() {
        // Fixed for every subclass, whatever receiver classes were passed to the constructor.
        return FusedLocationBroadcastReceiver.class;
    }
}
