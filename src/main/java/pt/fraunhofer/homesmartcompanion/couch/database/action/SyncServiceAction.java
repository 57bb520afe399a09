package pt.fraunhofer.homesmartcompanion.couch.database.action;

import pt.fraunhofer.homesmartcompanion.couch.SyncService;

/**
 * {@link SyncAction} that restarts the {@link SyncService} replications (stop, then start).
 */
public class SyncServiceAction implements SyncAction {

    @Override
    public void run() {
        final SyncService syncService = SyncService.getInstance();
        // With no service instance nothing runs, and the action is silently skipped.
        if (syncService != null) {
            syncService.restart();
        }
    }
}
