package pt.fraunhofer.homesmartcompanion.couch.callbacks;

import java.util.Observable;
import java.util.Observer;

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.util.SyncProgress;

/**
 * Implements the Observer pattern. Use this class to be notified of a replication {@link SyncProgress} change;
 */
abstract public class SyncProgressChangeObserver implements Observer {
    @Override
    public void update(Observable observable, Object data) {
        // Anything other than a SyncProgress, null included, is logged and dropped, so onUpdate
        // always gets a non-null SyncProgress.
        if (data instanceof SyncProgress) {
            onUpdate((SyncProgress) data);
        } else {
            Logger.error(SyncProgressChangeObserver.class.getSimpleName(),
                         "Unexpected data type received on update..");
        }
    }

    /**
     * Called on each SyncProgress change from the {@link #update(Observable observable,Object data)} method.
     * Put your callback code here.
     * @param progress the new sync progress
     */
    public abstract void onUpdate(SyncProgress progress);

}
