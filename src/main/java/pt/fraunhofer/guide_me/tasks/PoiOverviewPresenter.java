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
    private PoiOverviewModel presenter;
    private PoiOverviewListener view;

    public PoiOverviewPresenter(TaskSubmitter submitter, MainThreadPoster poster, PoiOverviewModel presenter, PoiOverviewListener view) {
        super(submitter, poster);
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public void run() {
        final LocationFhp currentLocation = presenter.getCurrentLocation();
        final PointOfInterest poi = presenter.getPoi();

        // With no current location there are no stats to compute, so only the POI is shown.
        if (currentLocation == null) {
            showLocation(poi);
        } else {
            applyLocation(currentLocation, poi);
        }
    }

    /**
     * onLocation is posted first so the POI shows before the stats update runs. onDone is never
     * sent on this path.
     */
    private void applyLocation(final LocationFhp currentLocation, final PointOfInterest poi) {

        poster.post(new Runnable() {
            @Override
            public void run() {
                //MAIN THREAD
                view.onLocation(poi);
            }
        });

        // Runs on the worker thread, after onLocation has been queued.
        presenter.updateRoutes(currentLocation, poi);

        // The stats getters are read on the main thread after updateRoutes has finished, so they
        // reflect this update.
        poster.post(new Runnable() {
            @Override
            public void run() {
                //MAIN THREAD
                view.onStats(
                        presenter.getWalkingDistance(),
                        presenter.getWalkingDuration(),
                        presenter.getBikingDistance(),
                        presenter.getBikingDuration()
                );
            }
        });

    }

    private void showLocation(final PointOfInterest poi) {
        poster.post(new Runnable() {
            @Override
            public void run() {
                //MAIN THREAD
                view.onLocation(poi);
                // Signals completion only on the path with no current location.
                view.onDone();
            }
        });
    }

    public interface PoiOverviewListener {
        void onStats(float distanceToPoi, long durationToPoi, float speedToPoi, long timeToPoi);

        void onLocation(PointOfInterest poi);

        void onDone();
    }
}
