package pt.fraunhofer.homesmartcompanion.couch.manager.runnables;

import java.util.Observer;

import pt.fraunhofer.homesmartcompanion.couch.SyncServiceRefactored;

/**
 * Runnable extension which is required to implement for executing long
 * running operations within the synchronization service thread pool.
 * This action is used to delegate the changes in the synchronization
 * state and progress to an observer.
 *
 */
public abstract class SyncObserverRunnable extends SyncRunnable {

    /** Stores the observer which should observe the synchronization status/progress. */
    private final Observer mObserver;

    /**
     * Creates a runnable bound to the sync service with the given observer.
     * @param syncService the service to bind the runnable to
     * @param observer the observer to observe the changes and state and progress of
     *{@link com.couchbase.lite.replicator.Replication} instance(s).
     */
    public SyncObserverRunnable(final SyncServiceRefactored syncService, final Observer observer) {
        super(syncService);
        // Held as given with no null check, so subclasses that call getObserver must cope with a
        // null observer if one can be passed here. Subclasses must supply run().
        mObserver = observer;
    }

    /**
     * @return the observer to observe the changes and state and progress of
     *{@link com.couchbase.lite.replicator.Replication} instance(s).
     */
    public Observer getObserver() {
        return mObserver;
    }

}
