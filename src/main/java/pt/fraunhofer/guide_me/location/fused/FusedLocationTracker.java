/*
 * Wraps a high-accuracy fused location requester that delivers results to
 * FusedLocationBroadcastReceiver, with no filter and no judge, so every location passes through
 * unchanged.
 */
package pt.fraunhofer.guide_me.location.fused;

import android.content.Context;

import pt.fraunhofer.components.locationlib.location.algorithms.location_filters.NoFilter;
import pt.fraunhofer.components.locationlib.location.algorithms.location_judges.NoLocationJudge;
import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.fused.FusedLocationBroadcastReceiver;
import pt.fraunhofer.components.locationlib.location.requester.fused.highaccuracy.HighAccuracyFusedRequester;

public class FusedLocationTracker {
    private static final String TAG = "a";

    private HighAccuracyFusedRequester locationSource;

    public FusedLocationTracker(Context context) {
        // Created with zero interval and zero displacement; real updates begin only after
        // setUpdateInterval.
        this.locationSource = new HighAccuracyFusedRequester(context, (long) 0, (long) 0, FusedLocationBroadcastReceiver.class,
                FusedLocationBroadcastReceiver.class);
        this.locationSource.setFilter(new NoFilter());
        this.locationSource.setJudge(new NoLocationJudge());
    }

    /**
     * Starts continuous updates with the given interval and displacement.
     */
    public void setUpdateInterval(long intervalMs, long displacementMeters) {
        this.locationSource.requestContinuousUpdates(intervalMs, displacementMeters);
    }

    public void stop() {
        this.locationSource.stopAllUpdates();
    }
}
