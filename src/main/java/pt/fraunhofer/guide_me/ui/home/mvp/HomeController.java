/*
 * Presenter for the home screen. Its constructor passes this controller as the callback of a
 * HomeListPresenter. start runs that loader, and its result arrives in onLocations, which forwards
 * the list to the view. selectPoi simply sends the chosen POI back to the view.
 */
package pt.fraunhofer.guide_me.ui.home.mvp;

import java.util.List;

import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.tasks.HomeListPresenter;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

public class HomeController implements HomeListPresenter.LocationsCallback, HomeContracts.HomePresenter {

    public static final String TAG = "c";
    private HomeContracts.HomeView view;
    private HomeListPresenter locationPresenter;

    public HomeController(TaskSubmitter backgroundThread, MainThreadPoster poster, GuideMeHomeView view, HomeModel model) {
        this.view = view;
        locationPresenter = new HomeListPresenter(backgroundThread, poster, model, this);
    }

    @Override
    public void start() {
        locationPresenter.execute();
    }

    @Override
    public void selectPoi(PointOfInterest poi) {
        view.showPoi(poi);
    }

    @Override
    public void onLocations(List<PointOfInterest> result) {
        // A location fix is requested, only when GuideMeFacade has no location yet, before the
        // list reaches the view.
        HomeModel.requestLocationFix();
        view.showPoints(result);
    }
}
