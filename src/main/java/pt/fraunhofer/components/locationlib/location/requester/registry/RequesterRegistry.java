package pt.fraunhofer.components.locationlib.location.requester.registry;

import android.annotation.SuppressLint;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.location.requester.LocationRequester;
import pt.fraunhofer.components.locationlib.util.ScLog;

/**
 * Registry that keeps track of requesters while these are active.
 */
public class RequesterRegistry {

    // Log TAG
    private static final String TAG = "a";

    // Singleton instance so there is always a single registry
    private static volatile RequesterRegistry instance;

    // Registry is based on weak references so that unused requesters do not prevent GC
    private final List<WeakReference<LocationRequester>> weakRequesters = new ArrayList<>();

    /**
     * Requesters currently active, held strongly. Callers lock this list explicitly so that the
     * contains check and the add run as one step.
     */
    private final List<LocationRequester> requesters = Collections.synchronizedList(new ArrayList<LocationRequester>());

    // Registry keeps the ids of the registered requesters
    private final Set<Integer> requesterIds = new HashSet<>();

    // Private constructor to prevent external instantiation.
    private RequesterRegistry(){
    }

    /**
     * Fetches the singleton instance of the Requester Registry.
     * @return singleton of the requester registry
     */
    public static RequesterRegistry getInstance(){
        if(instance == null){
            synchronized (RequesterRegistry.class) {
                if(instance == null){
                    instance = new RequesterRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Registers a new known requester. Only known requesters are allowed to return locations.
     *
     * @param requester the requester to be registered.
     */
    @SuppressLint("UseValueOf")
    public void register(LocationRequester requester){
        // Clean out references whose requester has been collected
        for (Iterator<WeakReference<LocationRequester>> it = weakRequesters.iterator(); it.hasNext();) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        // An id stays known for the registry's lifetime: neither clear() nor dropping collected
        // references removes it from requesterIds.
        weakRequesters.add(new WeakReference<>(requester));
        requesterIds.add(requester.getRequesterId());
    }

    /**
     * Adds only when absent, so a requester is listed at most once however often it is activated.
     */
    public void addActiveRequester(LocationRequester requester){
        synchronized (requesters) {
            if (!requesters.contains(requester)) {
                requesters.add(requester);
            }
        }
    }

    public void removeActiveRequester(LocationRequester requester){
        synchronized (requesters) {
            requesters.remove(requester);
        }
    }

    /**
     * Stops the registered LocationRequesters that are not in background mode.
     * @param cleanUpLocations boolean indicating if requesters in background mode should also be stopped.
     */
    public void stopRequesters(boolean cleanUpLocations) {

        // Bookkeeping for logging
        int count = 0;

        // Collected requesters are skipped here but not removed from the list.
        for (WeakReference<LocationRequester> weakRequester : weakRequesters) {
            if (weakRequester != null) {
                LocationRequester requester = weakRequester.get();
                if(requester != null) {
                    // With cleanUpLocations false, requesters in background mode keep their
                    // updates running.
                    if (cleanUpLocations || !requester.getBackgroundMode()) {
                        requester.stopAllUpdates();
                        ++count;
                    }
                }
            }
        }

        // Log how many requesters were asked to stop.
        if(count > 0){
            Log.i(TAG, "(LocationLib) StopAll: Asked " + count + " requesters to stop their location requests.");
        }
    }

    /**
     * Stops all requesters and removes them from the registry list.
     */
    public void clear() {
        // Stopping must come before clearing, because stopRequesters only reaches requesters still
        // held in weakRequesters.
        stopRequesters(true);
        weakRequesters.clear();
        requesters.clear();
    }

    /**
     * Checks if a requester with the provided id is known.
     * @param requesterId the id of the locationRequester
     * @return boolean indicating whether an id is "known" or not.
     */
    public boolean isRequesterKnown(int requesterId) {

        return requesterIds.contains(requesterId);
    }

    /**
     * Returns the last location of the first live requester with this id. Returns null when the id
     * is unknown or no live requester has it. Collected references found during the search are
     * dropped.
     */
    public LocationFhp getLocation(int locationRequesterId) {

        if(isRequesterKnown(locationRequesterId)) {

            Iterator<WeakReference<LocationRequester>> iterator  = weakRequesters.iterator();
            while (iterator.hasNext()) {
                LocationRequester requester = iterator.next().get();

                // Drop references whose requester has been collected
                if(requester == null) {
                    ScLog.logDebug(TAG, "Removed a weak reference referencing a null object.");
                    iterator.remove();
                }
                else{
                    if(requester.getRequesterId() == locationRequesterId){
                        return requester.getLastLocation();
                    }
                }
            }
        }
        else{
            ScLog.logDebug(TAG, "Requester unknown: " + locationRequesterId);
        }

        return null;
    }

    /**
     * Stores the location only on the first live requester with this id; later requesters sharing
     * the id get nothing. Null locations and unknown ids are ignored, with a debug log.
     */
    public void deliverLocation(LocationFhp locationFhp, int locationRequesterId) {

        if(isRequesterKnown(locationRequesterId)) {

            if(locationFhp == null){
                ScLog.logDebug(TAG, "location is null");
                return;
            }

            Iterator<WeakReference<LocationRequester>> iterator = weakRequesters.iterator();
            while (iterator.hasNext()) {
                LocationRequester requester = iterator.next().get();

                // Drop references whose requester has been collected
                if(requester == null) {
                    ScLog.logDebug(TAG, "Removed a weak reference referencing a null object.");
                    iterator.remove();
                } else if(requester.getRequesterId() == locationRequesterId){
                    requester.setLastLocation(locationFhp);
                    return;
                }
            }
        }
        else{
            ScLog.logDebug(TAG, "Requester unknown: " + locationRequesterId);
        }
    }
}
