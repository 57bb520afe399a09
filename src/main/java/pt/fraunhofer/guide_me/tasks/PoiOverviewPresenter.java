/*
 * Reads the current location and the POI from the model on the worker thread and chooses one of
 * two paths. With no location, a single main-thread post shows the POI and calls onDone. With a
 * location, the POI is posted first, routes are computed on the worker thread, and a second post
 * delivers the stats. In that path onStats is called instead of onDone.
 */
package pt.fraunhofer.guide_me.tasks;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.ui.poi_overview.mvp.PoiOverviewModel;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

/**
 * Shows the selected POI and, when a current location is known, the walking and biking distance
 * and duration to it.
 */
public class PoiOverviewPresenter extends BaseTask {

    public static final String TAG = "f";
    private PoiOverviewModel model;
    private PoiOverviewListener view;

    public PoiOverviewPresenter(TaskSubmitter submitter, MainThreadPoster poster, PoiOverviewModel model, PoiOverviewListener view) {
        super(submitter, poster);
        this.model = model;
        this.view = view;
    }

    @Override
    public void run() {
        final LocationFhp currentLocation = model.getCurrentLocation();
        final PointOfInterest poi = model.getPoi();

        if (currentLocation == null) {
            showLocation(poi);
        } else {
            applyLocation(currentLocation, poi);
        }
    }

    private void applyLocation(final LocationFhp currentLocation, final PointOfInterest poi) {

        // Posted before updateRoutes, so the POI can appear while the routes are still being
        // computed.
        poster.post(new Runnable() {
            @Override
            public void run() {
                //MAIN THREAD
                view.onLocation(poi);
            }
        });

        // Runs on the worker thread between the two posts and can take time.
        model.updateRoutes(currentLocation, poi);

        // The stats getters are read on the main thread after updateRoutes has finished, so they
        // reflect this update.
        poster.post(new Runnable() {
            @Override
            public void run() {
                //MAIN THREAD
                view.onStats(
                        model.getWalkingDistance(),
                        model.getWalkingDuration(),
                        model.getBikingDistance(),
                        model.getBikingDuration()
                );
            }
        });

    }

    /**
     * Used only when no current location is known. No stats are posted, so onDone is what signals
     * the end.
     */
    private void showLocation(final PointOfInterest poi) {
        poster.post(new Runnable() {
            @Override
            public void run() {
                //MAIN THREAD
                view.onLocation(poi);
                view.onDone();
            }
        });
    }

    public interface PoiOverviewListener {
        void onStats(float walkingDistance, long walkingDuration, float bikingDistance, long bikingDuration);

        void onLocation(PointOfInterest poi);

        void onDone();
    }
}
