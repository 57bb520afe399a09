package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceEdit;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceEdit.mvp.GeofenceEditContract;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

/**
 * Persists a POI into its model. This can be used to update or add new Pois.
 */
public class GeofenceEditPresenter extends BaseTask {

    public static final String TAG = "a";
    private GeofenceEditContract.GeofenceEditModel model;
    // 0: load the POI, 1: update the POI, 2: create the POI
    private int mode;
    private String address;
    private LatLng location;
    private boolean notify;
    private GeofenceEditCallback callback;

    /**
     * Implemented by GeofenceEditController. Both methods are delivered through the main-thread
     * poster.
     */
    public interface GeofenceEditCallback {

        /**
         * The poi was loaded to memory successfully
         * @param loaded The POI loaded
         */
        void onPoiLoaded(PointOfInterest loaded);

        /**
         * The user tried to save and the operation was successful.
         */
        void onSaved();
    }

    public GeofenceEditPresenter(TaskSubmitter submitter, MainThreadPoster poster, LatLng location,
            GeofenceEditContract.GeofenceEditModel model, GeofenceEditCallback callback) {
        super(submitter, poster);
        this.callback =callback;
        this.location = location;
        this.model = model;
        // Starts in load mode. prepareCreate or prepareUpdate must be called before execute to
        // save instead.
        mode = 0;
    }


    @Override
    public void run() {
        // Any mode other than 0, 1 or 2 does nothing, and no callback is posted.
        switch (mode) {
            case 0: {
                final PointOfInterest poi = model.findPoi(location);
                // The callback is posted through the main-thread poster because it updates the
                // screen.
                poster.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPoiLoaded(poi);
                    }
                });
            }
                break;
            case 1:
                // Success is posted only after the model call returns. If that call throws,
                // onSaved is never posted.
                model.updatePoi(location.latitude, location.longitude, address,
                        notify);
                notifySaved();
                break;

            case 2:
                model.createPoi(location.latitude, location.longitude, address,
                        notify);
                notifySaved();
                break;
        }
    }

    /**
     * Will be used to create a new POI. call {@link #execute()} in order to finalize this creation.
     * @param location the location of the POI
     * @param address the address of the POI
     * @param notify notification
     */
    public void prepareCreate(LatLng location, String address, boolean notify) {
        // The mode stays 2 after execute, so a later execute creates again unless another prepare
        // call changes it.
        mode = 2;
        this.address = address;
        this.location = location;
        this.notify = notify;
    }


    /**
     * Will be used to update a existing POI. call {@link #execute()} in order to finalize this
     * operation.
     * @param location the location of the POI
     * @param address the address of the POI
     * @param notify notification
     */
    public void prepareUpdate(LatLng location, String address, boolean notify) {
        // Replaces the location set in the constructor.
        this.mode = 1;
        this.address= address;
        this.location = location;
        this.notify = notify;
    }

    private void notifySaved() {
        poster.post(new Runnable() {
            @Override
            public void run() {
                callback.onSaved();
            }
        });
    }
}
