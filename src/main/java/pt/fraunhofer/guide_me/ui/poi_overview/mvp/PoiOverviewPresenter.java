/*
 * Bridges the POI overview screen and a background task. The constructor builds that task with the
 * data source and this presenter as its listener, and `start()` runs it. The task then reports
 * back through `onStats`, `onLocation` and `onDone`, and each of these turns into one call on the
 * view. Getters mostly pass straight to the data source. The saved-state check and `deletePoi` go
 * to the shared `GpsManager` taken from `GuideMeFacade`.
 */
package pt.fraunhofer.guide_me.ui.poi_overview.mvp;

import android.support.v4.util.Pair;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.tasks.PoiOverviewPresenter.PoiOverviewListener;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

public class PoiOverviewPresenter implements PoiOverviewListener, PoiOverviewContract.PoiPresenter
{
    private static final String TAG = "c";
    private PoiOverviewContract.PoiView view;
    private PoiOverviewContract.PoiModel dataSource;
    /**
     * This field's type has the same simple name as this class but lives in the `tasks` package,
     * so it is written out in full.
     */
    private pt.fraunhofer.guide_me.tasks.PoiOverviewPresenter interactor;

    public PoiOverviewPresenter(TaskSubmitter submitter, MainThreadPoster poster, PoiOverviewView view, PoiOverviewModel dataSource)
    {

        this.view = view;
        this.dataSource = dataSource;
        // Passing `this` as the listener sends the task's results back into the `onStats`,
        // `onLocation` and `onDone` methods below.
        this.interactor = new pt.fraunhofer.guide_me.tasks.PoiOverviewPresenter(submitter, poster, dataSource, this);
    }

    @Override
    public void start()
    {
        // Nothing reaches the view until this runs, because all view updates come from the task's
        // callbacks.
        interactor.execute();
    }

    @Override
    public PointOfInterest getPoi()
    {
        return dataSource.getPoi();
    }

    @Override
    public LocationFhp getCurrentLocation()
    {
        return dataSource.getCurrentLocation();
    }

    @Override
    public boolean isPoiSaved()
    {
        // The answer comes from the `GpsManager` location-monitoring flag, not from the data
        // source or the POI itself.
        return GuideMeFacade.getInstance().getGpsManager().isLocationMonitoring();
    }

    @Override
    public boolean isSafezone()
    {
        return dataSource.getPoi().isSafezone();
    }

    @Override
    public void deletePoi()
    {
        GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();

        // A safe zone is removed by turning off location monitoring and clearing the stored safe
        // zone. Any other POI is deleted by its sequence number through the POI helper.
        if (isSafezone()) {
            gpsManager.setLocationMonitoring(false, true);
            gpsManager.getGuideMeState().clearSafeZone();
        } else {
            gpsManager.getPoiHelper().deletePOI(getPoi().getSequence(), true);
        }
    }

    @Override
    public int getPreconditionError()
    {
        return dataSource.getPreconditionError();
    }

    @Override
    public boolean isRouteTooLong(GuideMeFacade.ModeOfTravel travelMode)
    {
        return dataSource.isRouteTooLong(travelMode);
    }

    @Override
    public Pair<Float, Long> getRouteInfo(GuideMeFacade.ModeOfTravel travelMode)
    {
        return dataSource.getRouteInfo(travelMode);
    }

    @Override
    public void onStats(float walkingDistance, long walkingDuration, float bikingDistance, long bikingDuration)
    {
        // Route info is hidden only when both values are below 20. For example, walkingDistance 5 with
        // bikingDistance 25 still shows it.
        if (walkingDistance < 20.0F && bikingDistance < 20.0F) {
            view.showAlreadyHere();
        } else {
            view.showRouteInfo(walkingDistance, walkingDuration, bikingDistance, bikingDuration);
        }
    }

    @Override
    public void onLocation(PointOfInterest poi)
    {
        view.showPoi(poi);
    }

    @Override
    public void onDone()
    {
        // Whenever the task calls `onDone`, the view shows the unable-to-calculate state.
        view.showUnableToCalculate();
    }
}
