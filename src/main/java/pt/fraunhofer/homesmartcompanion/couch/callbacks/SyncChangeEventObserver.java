package pt.fraunhofer.homesmartcompanion.couch.callbacks;

import com.couchbase.lite.replicator.Replication;

import java.util.Observable;
import java.util.Observer;

import o.Logger;

/**
 *  Observer that forwards {@link com.couchbase.lite.replicator.Replication.ChangeEvent} updates
 *  to {@link SyncChangeEventObserver#onUpdate(Replication.ChangeEvent)}.
 */
abstract public class SyncChangeEventObserver implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        // Any other payload, including null from a bare notifyObservers(), is only logged, so
        // onUpdate never receives null or a foreign type.
        if (data instanceof Replication.ChangeEvent) {
            onUpdate((Replication.ChangeEvent) data);
        } else {
            Logger.error(SyncChangeEventObserver.class.getSimpleName(), "Unexpected data type received on update..");
        }
    }

    /**
     * Called on each change from the {@link #update(Observable observable,Object data)} method.
     * Put your callback code here.
     * @param event the replication change event
     */
    public abstract void onUpdate(Replication.ChangeEvent event);
}
