package pt.fraunhofer.homesmartcompanion.couch.database.action;

import pt.fraunhofer.homesmartcompanion.couch.SyncService;

/**
 * {@link SyncAction} that triggers the {@link SyncService} to execute its synchronization loop.
 */
public class SyncServiceAction implements SyncAction {

    @Override
    public void run() {
        final SyncService syncService = SyncService.getInstance();
        // With no service instance nothing runs, and the action is silently skipped.
        if (syncService != null) {
            syncService.startSync();
        }
    }
}
