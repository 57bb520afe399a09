/*
 * Passes every broadcast it receives on to DriveIntentService as a folder-sync job, stamped with
 * the time of receipt.
 */
package pt.fraunhofer.camera.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DriveSyncBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = DriveSyncBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebugWithTag(TAG, "Broadcast received.");

        // The incoming intent is retargeted in place, so any extras it already carries reach the
        // service along with the timestamp.
        intent.setClass(context, DriveIntentService.class);
        intent.setAction(DriveIntentService.ACTION_SYNC_DRIVE_FOLDER);
        intent.putExtra(DriveIntentService.DRIVE_SYNC_TIMESTAMP_EXTRA, System.currentTimeMillis());
        DriveIntentService.enqueue(context, intent);
    }
}
