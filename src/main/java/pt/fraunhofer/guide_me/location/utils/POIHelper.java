package pt.fraunhofer.guide_me.location.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pt.fraunhofer.components.locationlib.location.geofences.manager.GeofenceManager;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.couch.IPoiModel;
import pt.fraunhofer.guide_me.location.simulation.db.TrackDatabase;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Manages {@link PointOfInterest}s.
 */
public class POIHelper implements Serializable {

    private static final String LOG_TAG = POIHelper.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    private final GeofenceManager mGeofenceMgr;
    private final GpsManager mGpsManager;
    /**
     * CopyOnWriteArrayList lets the background DB loader add entries while other threads iterate.
     * Iterators see a snapshot and never throw ConcurrentModificationException. Index-based
     * read-then-write steps still take the list's own lock.
     */
    private final List<PointOfInterest> mPointsOfInterest = new CopyOnWriteArrayList<>();
    private PoiObserver mPoiObserver;

    /**
     * Requires a GpsManager that exposes a GeofenceManager, otherwise throws
     * IllegalStateException. Stored POIs load on a separate thread, so the list may still be empty
     * when the constructor returns.
     */
    public POIHelper(final GpsManager gpsManager) {
        mGpsManager = gpsManager;
        if ( mGpsManager == null ) {
            throw new IllegalStateException();
        }
        mGeofenceMgr = gpsManager.getGeofenceManager();

        if ( mGeofenceMgr == null ) {
            throw new IllegalStateException();
        }

        // Load any pre-existing POIs from the database and fetch streetview images
        loadPoisInBackground();

        // setup the observer for incoming POI updates
        mPoiObserver = PoiObserver.getInstance();
    }

    /**
     * The sequence is one past the last entry's sequence, or 0 for an empty list. For example, if
     * the last entry has sequence 4, the new POI gets 5. The view-update broadcast is sent even
     * when ensureSync is false.
     */
    public void addPOI(final PointOfInterest currentPoi, final boolean ensureSync, boolean requestFullState) {
        synchronized (mPointsOfInterest) {
            if ( getSize() > 0 ) {
                currentPoi.setSequence(mPointsOfInterest.get(getSize() - 1).getSequence() + 1);
            } else {
                currentPoi.setSequence(0);
            }
            mPointsOfInterest.add(currentPoi);
        }
        if(mGeofenceMgr.isActive()) {
            mGeofenceMgr.registerGeofence(currentPoi);
        }
        currentPoi.markSyncPending();
        if(ensureSync) {
            currentPoi.requestSync();
            // record the POI in the current track while the text logger is running
            PoiTextLogger textLogger = mGpsManager.getLocationListener();
            // The POI is written to the current track only while the text logger is initialized.
            if ( textLogger != null && textLogger.isInitialized() ) {
                TrackDatabase database = TrackDatabase.getInstance(SmartCompanionApplication.getAppContext());
                long trackId = database.getCurrentTrackId();
                database.addPoi(currentPoi, trackId);
            }
        }
        //inform poi observer to trigger view updates
        Intent intent = new Intent(PoiObserver.POI_OBSERVER_NOTIFICATION);
        SmartCompanionApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * Lookup goes through PointOfInterest.equals and returns false when the POI is absent. On
     * success the sequence is reset to the POI's list position.
     */
    public boolean updatePoi(PointOfInterest poiToUpdate, boolean ensureSync) {
        int idx = mPointsOfInterest.indexOf(poiToUpdate);
        if(idx == -1) {
            return false;
        }
        poiToUpdate.setSequence(idx);
        mPointsOfInterest.set(idx, poiToUpdate);
        poiToUpdate.markSyncPending();
        if(ensureSync) {
            poiToUpdate.requestSync();
        }
        //inform poi observer to trigger view updates
        Intent intent = new Intent(PoiObserver.POI_OBSERVER_NOTIFICATION);
        SmartCompanionApplication.getAppContext().sendBroadcast(intent);
        return true;
    }

    /**
     * Updates the locally stored POI with a new POI, this will be used when incoming couch changes reference
     * an existing POI, otherwise it would become a "new" POI and couch revisions would conflict
     * @param oldPoi the old POI to replace
     * @param newPoi the new POI update
     * @return true if the update was successfull, false otherwise
     */
    public boolean updatePoi(PointOfInterest oldPoi, PointOfInterest newPoi, boolean ensureSync) {
        int idx = mPointsOfInterest.indexOf(oldPoi);
        if(idx == -1) {
            return false;
        }
        newPoi.setSequence(idx);
        mPointsOfInterest.set(idx, newPoi);

        // update geofence if location has changed
        if(!oldPoi.isSameLocationAs(newPoi)) {
            if(mGeofenceMgr.isActive()) {
                mGeofenceMgr.unregisterGeofence(oldPoi);
                mGeofenceMgr.registerGeofence(newPoi);
            }
        }
        newPoi.markSyncPending();
        if(ensureSync) {
            newPoi.requestSync();
        }
        //inform poi observer to trigger view updates
        Intent intent = new Intent(PoiObserver.POI_OBSERVER_NOTIFICATION);
        SmartCompanionApplication.getAppContext().sendBroadcast(intent);
        return true;
    }

    /**
     * The safeplace is captured before the list is cleared, so it survives in memory even though
     * every stored POI is deleted. Monitoring stops only when there was no safeplace.
     */
    public void clear() {
        PointOfInterest safeplace = getSafeplace();
        GuideMeFacade.getInstance().getPoiStore().reset();
        mPointsOfInterest.clear();
        if(mGeofenceMgr.isActive()) {
            mGeofenceMgr.clearGeofences();
        }
        if(safeplace != null) {
            mPointsOfInterest.add(safeplace);
            if(mGeofenceMgr.isActive()) {
                mGeofenceMgr.registerGeofence(safeplace);
            }
        }
        stopMonitoringIfEmpty();
    }

    /**
     * If several POIs share the location, the last match wins. Its sequence is then used as a list
     * position, so this relies on sequences matching positions.
     */
    public int getIndexOf(PointOfInterest poi){
        if ( poi == null) {
            return -1;
        }
        int index = -1;
        for(PointOfInterest p : this.mPointsOfInterest){
            if(poi.isSameLocation(p)){
                index = p.getSequence();
            }
        }

        if(index < 0){
            return -1;
        }
        return mPointsOfInterest.get(index).getSequence();
    }

    /**
     * Delete POI with index {@code #poiToDeleteIndex}
     * If the POI index is invalid, meaning its index is not contained in the list which
     * stores all POIs, then a message will be written in the logs and nothing more will happen
     * @param poiToDeleteIndex the POI index to be deleted
     */
    public void deletePOI(final int poiToDeleteIndex,final boolean deleteModel) {
        // check for valid index
        if (poiToDeleteIndex < 0 || poiToDeleteIndex >= mPointsOfInterest.size()) {
            AppLog.logDebugWithTag(LOG_TAG, "poiToDelete not in #mPointsOfInterest list");
            return;
        }
        PointOfInterest poi;
        synchronized (mPointsOfInterest) {
            poi = mPointsOfInterest.get(poiToDeleteIndex);
            mPointsOfInterest.remove(poiToDeleteIndex);
            updateIndexes(poiToDeleteIndex, false);
        }
        // Sync pending is cleared so the removed POI is not pushed to storage afterwards.
        poi.setSyncPending(false);
        if (mGeofenceMgr.isActive()) {
            mGeofenceMgr.unregisterGeofence(poi);
        }
        poi.deleteStreetViewImage();
        poi.deleteStreetViewFile();
        if (deleteModel) {
            poi.deleteModel();
        }
        //inform poi observer to trigger view updates
        Intent intent = new Intent(PoiObserver.POI_OBSERVER_NOTIFICATION);
        SmartCompanionApplication.getAppContext().sendBroadcast(intent);
        //check if need to stop monitoring
        stopMonitoringIfEmpty();
    }

    /**
     * POI monitoring is switched off as soon as the list becomes empty.
     */
    private void stopMonitoringIfEmpty() {
        if (mPointsOfInterest.isEmpty()) {
            AppLog.logInfo(LOG_TAG, "Shutting down POI monitoring as there are no POIs");
            mGpsManager.setPoiMonitoring(false, true, SettingsManager.getInstance().getRepository().getLocationMonitoringSettings());
        }
    }

    public void deletePOI(PointOfInterest poiToDelete, boolean deleteModel) {
        if (poiToDelete == null) {
            return;
        }
        deletePOI(mPointsOfInterest.indexOf(poiToDelete), deleteModel);
    }

    public PointOfInterest getPoi(LatLng latLng) {
        if(latLng == null) {
            return null;
        }
        for(PointOfInterest poi : mPointsOfInterest) {
            if(latLng.equals(poi.getLatLng())) {
                return poi;
            }
        }
        return null;
    }

    public PointOfInterest getPoi(String superDescription) {
        if ( TextUtils.isEmpty(superDescription) ) {
            return null;
        }

        for ( PointOfInterest poi : mPointsOfInterest ) {
            if ( superDescription.equals(poi.getSuperDescription()) ) {
                return poi;
            }
        }
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException for an invalid idx. If the sequence at idx disagrees with
     * its position, all sequences are renumbered and the list is read again.
     */
    public PointOfInterest getPoi(final int idx) {
        // Get POI directly from list
        PointOfInterest poi = mPointsOfInterest.get(idx);
        if (poi.getSequence() == idx) {
            return poi;
        }
        // Failed, try to rearrange sequences.
        rearrangeIndexes();
        return mPointsOfInterest.get(idx);
    }

    public List<PointOfInterest> getPointsOfInterest() {
        // Returns the live list, not a copy, so changes made by callers affect this helper.
        return mPointsOfInterest;
    }

    /**
     * Finds the saved safeplace POI.
     * This POI should always be the first on the list.
     *
     * @return the POI or null
     */
    public PointOfInterest getSafeplace() {
        if (!mPointsOfInterest.isEmpty()) {
            PointOfInterest poi = mPointsOfInterest.get(0);
            if (poi.isSafezone()) {
                return poi;
            }
        }
        return null;
    }

    public int getSize() {
        return mPointsOfInterest.size();
    }

    public void getStreetViewsFromStorage() {
        if (mPointsOfInterest.isEmpty()) {
            return;
        }

        for (PointOfInterest poi : mPointsOfInterest) {
            poi.loadStreetViewAsync(false);
        }
    }

    public void updateAllPoiStreetview() {
        if (mPointsOfInterest.isEmpty()) {
            return;
        }

        //force updates
        for (PointOfInterest poi : mPointsOfInterest) {
            poi.requestStreetView();
        }
    }

    public void updateAllPoiAddresses() {
        if ( mPointsOfInterest.isEmpty() ) {
            return;
        }

        //update missing addresses
        String unnamedPoiValue = SmartCompanionApplication.getAppContext().getString(R.string.unnamed_poi);
        for ( PointOfInterest poi : mPointsOfInterest ) {
            String address = poi.getAddress();
            if ( TextUtils.isEmpty(address) || address.equalsIgnoreCase(unnamedPoiValue) ) {
                poi.requestAddressLookup();
            }
        }
    }

    private void loadPoisInBackground() {
        Thread loadPoisFromDbThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadPoisFromDb();
            }
        }, "POIHelper#loadAllPOIsFromDB");
        loadPoisFromDbThread.start();
    }

    /**
     * Rearranges indexes, this can only be done safely if all next operations in the poi array must be done synchronously
     */
    private void rearrangeIndexes() {
        AppLog.logVerbose(LOG_TAG, "Rearranging indexes");
        synchronized (mPointsOfInterest) {
            int newIdx = 0;
            for (PointOfInterest p : mPointsOfInterest) {
                p.setSequence(newIdx);
                newIdx++;
            }
        }
    }

    /**
     * An existing safeplace at position 0 is replaced. Otherwise every entry goes through
     * updateIndexes from position 0 before the new safeplace is inserted at the head.
     */
    public void setSafeplace(PointOfInterest safePlace) {
        safePlace.setSequence(0);
        if (!mPointsOfInterest.isEmpty()) {
            PointOfInterest existingSafePlace = mPointsOfInterest.get(0);
            if (existingSafePlace.isSafezone()) {
                if (mGeofenceMgr.isActive()) {
                    mGeofenceMgr.unregisterGeofence(existingSafePlace);
                }
                // remove the previous safeplace
                mPointsOfInterest.remove(0);
            } else {
                updateIndexes(0, true);
            }
        }
        mPointsOfInterest.add(0, safePlace);
        if (mGeofenceMgr.isActive()) {
            mGeofenceMgr.registerGeofence(safePlace);
        }
    }

    /**
     * Walks a snapshot of the list from startIdx. Throws IndexOutOfBoundsException if startIdx is
     * greater than the size.
     */
    public void updateIndexes(int startIdx, boolean mustStore) {
        synchronized (mPointsOfInterest) {
            Iterator<PointOfInterest> iterator = mPointsOfInterest.listIterator(startIdx);
            while ( iterator.hasNext() ) {
                iterator.next().advanceSequence(mustStore);
            }
        }
    }

    /**
     * Runs on the loader thread. A null result from the store skips both loading and the
     * monitoring start.
     */
    private void loadPoisFromDb() {
        // Grab any POIs from storage and add
        List<IPoiModel> storedPois = GuideMeFacade.getInstance().getPoiStore().getPois();
        if(storedPois == null) {
            return;
        }
        Context context = SmartCompanionApplication.getAppContext();
        for(IPoiModel model : storedPois) {
            AppLog.logDebugWithTag(LOG_TAG, "poi from couchDB: " + model.getId() + " " + model.getRevisionNumber());
            PointOfInterest poi = new PointOfInterest(context, model);
            poi.loadStreetViewAsync(false);

            //update existing or add new
            if(!mPointsOfInterest.contains(poi)) {
                addPOI(poi, false, false);
            } else {
                updatePoi(poi, false);
            }
        }
        ILocationMonitoringSettings locationSettings = SettingsManager.getInstance().getRepository().getLocationMonitoringSettings();
        // Monitoring is started only after every stored POI has been added, and only when the
        // setting enables it.
        if (locationSettings.isPoiMonitoring()) {
            mGpsManager.setPoiMonitoring(true, false, locationSettings);
        }
    }
}
