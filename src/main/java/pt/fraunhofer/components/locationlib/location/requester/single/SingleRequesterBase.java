/*
 * Abstract base for single-location requesters that forwards constructor arguments unchanged to
 * LocationRequester and fixes the receiver class to LocationBroadcastReceiver, while subclasses
 * pick the interval and priority.
 */
package pt.fraunhofer.components.locationlib.location.requester.single;

import android.content.Context;

import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.single.LocationBroadcastReceiver;
import pt.fraunhofer.components.locationlib.location.requester.LocationRequester;

/**
 * Abstract class for a Single Location Requester
 */
public abstract class SingleRequesterBase extends LocationRequester {

    public SingleRequesterBase(String name, Context context, long minDelay, long minDistanceInMeters, Class<?> singleLocationReceiverClass, Class<?> continuousLocationReceiverClass){
        super(name, context, minDelay, minDistanceInMeters, singleLocationReceiverClass, continuousLocationReceiverClass);
    }

    /**
     * @return LocationBroadcastReceiver
     */
    @Override
    protected Class<?> getReceiverClass() {
        // Returned regardless of the receiver classes given to the constructor.
        return LocationBroadcastReceiver.class;
    }
}
