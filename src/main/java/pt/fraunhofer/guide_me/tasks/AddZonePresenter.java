package pt.fraunhofer.guide_me.tasks;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.ui.safezone_map.mvp.SafezoneContract;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

/**
 * Background task that draws a new circular safezone and stores it in the repository. addZone must
 * be called before run runs, because run uses the zone that addZone builds.
 */
public class AddZonePresenter extends BaseTask {

    public static final String TAG = "a";
    private Context context;
    private SafezoneContract.SafezoneRepository repository;
    private ZoneAddedListener listener;
    private CircularSafezone zone;

    public AddZonePresenter(
            TaskSubmitter submitter,
            MainThreadPoster poster,
            SafezoneContract.SafezoneRepository repository,
            ZoneAddedListener listener,
            Context context) {
        super(submitter, poster);
        this.context = context;
        this.repository = repository;
        this.listener = listener;
    }

    /**
     * The listener is notified on the main thread once the zone is drawn and stored; a failed save
     * throws before it.
     */
    @Override
    public void run() {
        zone.drawOnMap();
        repository.saveSafezone(zone);

        poster.post(new Runnable() {
            @Override
            public void run() {
                //main thread
                listener.onZoneAdded();
            }
        });
    }

    public void addZone(LatLng center, int radius, String address) {
        zone = new CircularSafezone(context, center.latitude, center.longitude, radius);
        zone.setAddress(address);
    }

    public interface ZoneAddedListener {

        void onZoneAdded();
    }
}
