/*
 * Fused requester asking for high-accuracy priority; both constructors run the base constructor
 * and then install a HighAccuracyFilter, so every instance carries that filter whichever receiver
 * setup is chosen.
 */
package pt.fraunhofer.components.locationlib.location.requester.fused.highaccuracy;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;

import pt.fraunhofer.components.locationlib.location.algorithms.location_filters.HighAccuracyFilter;
import pt.fraunhofer.components.locationlib.location.requester.fused.FusedRequesterBase;

/**
 * FusedLocationProvider based location requester with high accuracy priority.
 * Locations are filtered by a HighAccuracyFilter.
 */
public class HighAccuracyFusedRequester extends FusedRequesterBase {

    private final static String requesterName = "a";

    public HighAccuracyFusedRequester(Context context, long minDelay, long minDistanceInMeters, Class<?> receiverClass){
        // One receiver class is used for both single and continuous deliveries.
        super(requesterName, context, minDelay, minDistanceInMeters, receiverClass, receiverClass);
        configureFilters();
    }

    public HighAccuracyFusedRequester(Context context, long minDelay, long minDistanceInMeters, Class<?> singleLocationReceiverClass, Class<?> continuousLocationReceiverClass){
        // Separate receiver classes for single and continuous deliveries are passed through
        // unchanged.
        super(requesterName, context, minDelay, minDistanceInMeters, singleLocationReceiverClass, continuousLocationReceiverClass);
        configureFilters();
    }

    /**
     * Sets the filters suited for this requester
     */
    private void configureFilters(){
        // A new filter instance is made per requester, so no filter object is shared between
        // requesters.
        setFilter(new HighAccuracyFilter());
    }

    @Override
    protected int getPriority() {
        return LocationRequest.PRIORITY_HIGH_ACCURACY;
    }
}
