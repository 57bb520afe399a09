/*
 * Background task that saves a safezone radius. The radius is given through setDistance in the
 * user's medium distance unit and is converted to meters on the worker thread. The view is then
 * notified on the main thread.
 */
package pt.fraunhofer.guide_me.tasks;

import android.content.Context;

import pt.fraunhofer.guide_me.ui.safezone_map.mvp.SafezoneContract;
import pt.fraunhofer.homesmartcompanion.util.units.DistanceUnit;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class SafeZoneMapPresenter extends BaseTask {

    public static final String TAG = "g";
    private SafeZoneMapView view;
    private SafezoneContract.SafezoneRepository presenter;
    /**
     * Held in the user's medium distance unit; setDistance must be called before the task runs.
     */
    private int distance;
    private UnitConverter converter;
    private Context context;

    public SafeZoneMapPresenter(TaskSubmitter taskSubmitter,
                                MainThreadPoster mainThreadPoster,
                                SafezoneContract.SafezoneRepository presenter,
                                SafeZoneMapView view,
                                Context context
    ) {
        super(taskSubmitter, mainThreadPoster);
        this.context = context;
        this.presenter = presenter;
        this.view = view;
        this.converter = UnitConverter.forUserSettings();
    }

    @Override
    public void run() {
        // Reads the user's unit settings again when the task runs, so a setting changed after
        // construction is picked up.
        DistanceUnit userDistanceUnit = UnitConverter.forUserSettings().getDistanceUnit(UnitConverter.DistanceScale.MEDIUM);
        // Rounds to whole meters because saveRadius takes an int.
        int distanceInMeters = Math.round(DistanceUnit.METER.convert(distance, userDistanceUnit));

        presenter.saveRadius(context, distanceInMeters);

        poster.post(new Runnable() {
            @Override
            public void run() {
                //MAIN THREAD
                view.onZoneAdded();
            }
        });
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public interface SafeZoneMapView {
        void onZoneAdded();
    }
}
