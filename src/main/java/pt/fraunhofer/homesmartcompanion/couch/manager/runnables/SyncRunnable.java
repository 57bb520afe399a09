package pt.fraunhofer.homesmartcompanion.couch.manager.runnables;

import pt.fraunhofer.homesmartcompanion.couch.SyncServiceRefactored;

/**
 * Runnable extension which is required to implement for executing long
 * running operations within the synchronization service thread pool.
 *
 */
public abstract class SyncRunnable implements Runnable {

    private final SyncServiceRefactored mSyncService;

    /**
     * Protected, so only subclasses create it. The service is fixed for the runnable's whole
     * lifetime.
     */
    protected SyncRunnable(final SyncServiceRefactored syncService) {
        mSyncService = syncService;
    }

    public SyncServiceRefactored getSyncService() {
        return mSyncService;
    }
}
