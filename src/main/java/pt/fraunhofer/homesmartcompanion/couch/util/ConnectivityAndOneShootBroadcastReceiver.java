package pt.fraunhofer.homesmartcompanion.couch.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.FlavorSettings;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.OneShotSyncTracker;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;

/**
 * Any received broadcast may start a sync; the intent action is not checked. Nothing runs without
 * a SyncService instance and sync enabled in the flavour settings.
 */
public class ConnectivityAndOneShootBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "ConnectivityAndOneShootBroadcastReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        final SyncService service = SyncService.getInstance();

        if (service != null && FlavorSettings.CONFIGS.isSyncEnabled()) {

            // Sync immediately if syncWhenPossible flag is true, the time since last successful sync is above
            // RESYNC_TIME, or always in a test environment

            OneShotSyncTracker state = OneShotSyncTracker.getInstance();
            // Elapsed milliseconds since the last success. If the tracker reports 0, this equals
            // the current epoch time, so the RESYNC_TIME test passes.
            long timeSinceSuccessfulSync = System.currentTimeMillis() - state.getLastSuccessfulSync();
            if (state.isSyncWhenPossible() || timeSinceSuccessfulSync > SyncService.RESYNC_TIME || DeviceInfo.isTestEnvironment()) {
                service.initReplications();
            }
        }
    }
}
