/*
 * Loads the current zone from the repository when the task runs, then posts a runnable through the
 * main-thread poster that hands the zone to the callback, either as a circular zone or as a
 * polygon. The repository and callback are fixed at construction. Execution starts through
 * BaseTask; the presenter calls execute().
 */
package pt.fraunhofer.guide_me.ui.safezone_map;

import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.SafezoneLocation;
import pt.fraunhofer.guide_me.ui.safezone_map.mvp.SafezoneContract;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class LocationLoader  extends BaseTask {
    public static final String TAG = LocationLoader.class.getSimpleName();

    private SafezoneContract.SafezoneRepository repository;
    private LocationCallback callback;

    public LocationLoader(TaskSubmitter submitter, MainThreadPoster poster,
            SafezoneContract.SafezoneRepository repository, LocationCallback callback) {
        super(submitter, poster);
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The repository read runs before posting, so only the callback call goes through the
        // poster.
        final Safezone safezone = repository.getSafezone();
        poster.post(new Runnable() {
            @Override
            public void run() {
                // isSafezone() chooses the cast. True treats the value as a CircularSafezone and
                // false as a SafezoneLocation. A value of another type fails the cast with
                // ClassCastException, and a null from getSafezone throws NullPointerException
                // inside the posted runnable.
                if (safezone.isSafezone()) {
                    callback.onSafezoneLoaded((CircularSafezone) safezone);
                } else {
                    callback.onPolygonLoaded((SafezoneLocation) safezone);
                }
            }
        });
    }

    /**
     * Each run ends in exactly one of these two calls, made through the poster.
     */
    public interface LocationCallback {

        void onSafezoneLoaded(CircularSafezone circularSafezone);

        void onPolygonLoaded(SafezoneLocation polygonZone);
    }
}
