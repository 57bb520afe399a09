package pt.fraunhofer.guide_me.location.utils;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.core.OnFinishedCallback;
import pt.fraunhofer.guide_me.location.couch.IPoiModel;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.storage.DataListener;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Observes for POI (pointOfInterest) changes.
 * If a poi deletion is observed, then the local persistence will be removed (and the streetview)
 * If a poi is updated/edited, the update is propagated to the locally stored model-
 * If theres not a corresponding local model, the new POI will be created.
 *
 * This will be typically used when a couch notification is received, and models must be in sync
 */
public final class PoiObserver implements DataListener<IPoiModel>{

    /**
     * POIHelper broadcasts this action after each add, update or delete to refresh views.
     */
    public static final String POI_OBSERVER_NOTIFICATION = "pt.fraunhofer.guide_me.utils.PoiObserver.POI_OBSERVER_NOTIFICATION";
    private static final String LOG_TAG = "f";
    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final PoiObserver INSTANCE = new PoiObserver();
    }


    private OnFinishedCallback listener;

    /**
     * Registers with the POI model store, so the first getInstance call subscribes this single
     * instance for the process lifetime.
     */
    private PoiObserver(){
        //register to the poiModelStore
        CouchManager.getInstance().getStorage().getPoiRegistry().addListener(this);
    }

    public static PoiObserver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Callback notification for couch POI updates
     * @param isDeletion true if the update is a deletion of the updated model
     * @param model updated model
     * @param poiId poi model id
     */
    @Override
    public void onDataChanged(boolean isSyncing, boolean isDeletion, IPoiModel model, String poiId) {
        AppLog.logDebugWithTag(LOG_TAG, "POI observer update: " + poiId);
        POIHelper poiHelper = GuideMeFacade.getInstance().getPoiHelper();
        if(poiHelper == null) {
            AppLog.logErrorWithTag(LOG_TAG, "POIHelper can't be null!");
            return;
        }
        if(isDeletion) {
            handlePoiDeletion(poiHelper, poiId);
        } else {
            handlePoiUpdate(poiHelper, model);
        }
        //final callback
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Handles POI deletion
     * @param poiHelper the POI helper
     * @param poiId id of deleted poi
     */
    private void handlePoiDeletion(POIHelper poiHelper, String poiId) {
        AppLog.logDebugWithTag(LOG_TAG, "Deleting POI with id " + poiId);
        if(poiId != null) {
            PointOfInterest poiToDelete = poiHelper.getPoi(poiId);
            if(poiToDelete != null) {
                poiHelper.deletePOI(poiToDelete.getSequence(), false);
            }
        }
    }

    /**
     * Handles POI update
     * @param poiHelper the POI helper
     * @param poiModel the new POI model
     */
    private void handlePoiUpdate(POIHelper poiHelper, IPoiModel poiModel) {
        String modelId = poiModel.getId();
        if(!modelId.contains(DatabaseModelType.POINT_OF_INTEREST.getType())) {
            AppLog.logErrorWithTag(LOG_TAG, "handlePoiUpdate ignored, invalid POI id: " + modelId);
            return;
        }

        PointOfInterest poi = new PointOfInterest(SmartCompanionApplication.getAppContext(), poiModel);
        AppLog.logDebugWithTag(LOG_TAG, "Received updated POI w/id: " + poi.getSuperDescription());

        PointOfInterest currentMatch = poiHelper.getPoi(poi.getSuperDescription());
        boolean didUpdateExisting = false;
        if(currentMatch != null) {
            //pre-load streetview image
            poi.loadStreetViewAsync(false);
            didUpdateExisting = poiHelper.updatePoi(currentMatch, poi, true);
        }

        // didnt exist yet
        if (!didUpdateExisting) {
            AppLog.logDebugWithTag(LOG_TAG, "POI didn't exist yet..creating it now");
            poi.requestStreetView();
            poiHelper.addPOI(poi, false, false);
        }
        if(didUpdateExisting) {
            AppLog.logDebugWithTag(LOG_TAG,"Updated existing POI..");
        }
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isSyncing() {
        return true;
    }
}
