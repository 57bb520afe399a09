package pt.fraunhofer.homesmartcompanion.couch.connection.error;

import pt.fraunhofer.homesmartcompanion.couch.SyncService;

/**
 * The {@link ITimeoutHandler} which will just restart the sync process once a database operation
 * timeout occurs.
 */
public class RestartSyncTimeoutHandler implements ITimeoutHandler
{
    @Override
    public void onTimeout()
    {
        // With no SyncService instance the timeout is dropped; otherwise the restart is handed to
        // the main thread.
        SyncService syncService = SyncService.getInstance();
        if (syncService != null) //Note that we do not need to start the SyncService here
        {
            syncService.restartOnMainThread();
        }
    }
}
