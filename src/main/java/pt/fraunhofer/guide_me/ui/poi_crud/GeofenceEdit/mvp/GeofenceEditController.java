package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceEdit.mvp;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceEdit.GeofenceEditPresenter;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

/**
 * See the description of {@link GeofenceEditContract}.
 * This handles of POI assignation to the {@link GeofenceEditView} and if the user presses save
 * it will say that it should be saved to the model.
 */
public class GeofenceEditController implements GeofenceEditPresenter.GeofenceEditCallback,
        GeofenceEditContract.EditPresenter {

    public static final String TAG = "c";

    // holds an instance of the current state of operation. If edit mode or creation
    private boolean isEdit = false;

    // keeps the current state of the view and model; starts at 0.
    private int state = 0;


    // the call to Model
    private GeofenceEditContract.GeofenceEditModel model;
    //Update the information between Model and View.
    private GeofenceEditPresenter editor;
    // Used to update the information on the View.
    private GeofenceEditContract.EditScreen view;

    //The title of the poi
    private String originalTitle;
    //The location that is assigned to the POI
    private LatLng location;


    public GeofenceEditController(TaskSubmitter submitter, MainThreadPoster poster, double latitude,
            double longitude, String title, GeofenceEditContract.GeofenceEditModel model,
            GeofenceEditContract.EditScreen view,
            boolean isEdit) {
        this.view = view;
        this.model = model;
        this.isEdit = isEdit;
        this.originalTitle = title;
        // Fixed at construction. Every load and save uses these coordinates, so this screen never
        // moves the POI.
        location = new LatLng(latitude, longitude);
        state = 0;
        // The editor gets this same location, so loads and saves target the same coordinates.
        editor = new GeofenceEditPresenter(submitter, poster, location, model, this);
    }

    @Override
    public void save(String address, boolean shouldNotify) {
        // prepares the save
        if (isEdit) {
            editor.prepareUpdate(location, address, shouldNotify);
        } else {
            editor.prepareCreate(location, address, shouldNotify);
        }
        // Runs an update or a create depending on isEdit, and onSaved then informs the view.
        editor.execute(); // triggers the save
    }

    @Override
    public void start() {
        // Editing loads the stored POI and fills the view in onPoiLoaded. A new POI shows the
        // passed title with notifications off.
        if (isEdit) {
            editor.execute();
        } else {
            view.showTitle(originalTitle);
            view.showNotify(false);
        }

    }

    @Override
    public void onPoiLoaded(PointOfInterest poi) {
        // findPoi never returns null, so a POI missing from the store shows its default values.
        view.showTitle(poi.getAddress());
        view.showNotify(poi.isNotificationEnabled());
    }

    @Override
    public void onSaved() {
        view.onEditSaved();
    }
}
