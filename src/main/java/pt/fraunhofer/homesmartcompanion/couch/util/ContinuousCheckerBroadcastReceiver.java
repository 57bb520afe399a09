package pt.fraunhofer.homesmartcompanion.couch.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.couch.AlarmScheduler;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;

/**
 * Each alarm checks the replications and schedules the next check, so the chain stops once continuous sync is off or no
 * service exists.
 */
public class ContinuousCheckerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final SyncService service = SyncService.getInstance();
        if (service == null || !service.isContinuousSyncEnabled()) {
            return;
        }

        service.checkReplications();
        AlarmScheduler.scheduleContinuousCheck();
    }

}
