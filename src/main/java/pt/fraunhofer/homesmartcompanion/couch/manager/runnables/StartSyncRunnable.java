package pt.fraunhofer.homesmartcompanion.couch.manager.runnables;

import pt.fraunhofer.homesmartcompanion.couch.SyncServiceRefactored;
import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConfig;

/**
 * Runnable extension which is required to implement for executing long
 * running operations within the synchronization service thread pool.
 * This action is required to immediately start the synchronization.
 *
 */
public abstract class StartSyncRunnable extends SyncRunnable {

    /** Stores the synchronization configuration. */
    private final SyncConfig mSyncConfig;

    /**
     * Creates a runnable to start the sync service.
     * @param syncService the service to bind the runnable to
     * @param syncConfig the synchronization configuration to use.
     */
    public StartSyncRunnable(final SyncServiceRefactored syncService,
            final SyncConfig syncConfig) {
        super(syncService);
        // Stored as given, not copied, so later changes to the same SyncConfig object are visible
        // through getSyncConfig. Subclasses must supply run().
        mSyncConfig = syncConfig;
    }

    /**
     * @return the synchronization configuration.
     */
    public SyncConfig getSyncConfig() {
        return mSyncConfig;
    }
}
