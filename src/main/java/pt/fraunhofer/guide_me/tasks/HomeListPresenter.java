/*
 * Background task that loads the points of interest from the home model on the worker thread and
 * then delivers the list to the callback through the main-thread poster.
 */
package pt.fraunhofer.guide_me.tasks;

import java.util.List;

import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.ui.home.mvp.HomeModel;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class HomeListPresenter extends BaseTask {

    public static final String TAG = "d";
    private HomeModel view;
    private LocationsCallback callback;

    public HomeListPresenter(TaskSubmitter submitter, MainThreadPoster poster, HomeModel view, LocationsCallback callback) {
        super(submitter, poster);
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {
        // This is a blocking load on the worker thread; the same list reference is passed to the
        // callback afterwards.
        final List<PointOfInterest> pois = view.loadPointsOfInterest();

        poster.post(new Runnable() {
            @Override
            public void run() {
                callback.onLocations(pois);
            }
        });
    }

    public interface LocationsCallback {
        void onLocations(List<PointOfInterest> locations);
    }
}
