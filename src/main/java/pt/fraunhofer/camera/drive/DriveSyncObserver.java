/*
 * Reports Drive sync progress to the rest of the app: sync start and status changes go out as
 * local broadcasts, and each outcome is saved as a last-sync value in the gallery settings.
 * Success saves the current time and failure saves -3; getSyncStatus maps such saved values back
 * to a SyncStatus. An authorization failure also marks DriveSyncManager as not initialized and
 * then broadcasts a status update so listeners can react.
 */
package pt.fraunhofer.camera.drive;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpResponseException;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGallerySettings;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DriveSyncObserver {
    private static final String TAG = DriveSyncObserver.class.getSimpleName();
    /**
     * Both action strings start with the class simple name, so receivers should match them through
     * these constants rather than literal text.
     */
    public static final String syncStartedAction = TAG + ".SYNC_STARTED_ACTION";
    public static final String driveStatusUpdateAction = TAG + ".DRIVE_STATUS_UPDATE_ACTION";

    public enum SyncStatus {
        NEVER_SYNCED,
        SYNCED_FAILED,
        SYNCED_SUCCESSFUL
    }

    public static void notifySyncStarted() {
        AppLog.logDebugWithTag(TAG, "Notifying sync started");
        broadcastAction(syncStartedAction);
    }

    public static void notifyDriveStatusUpdated() {
        AppLog.logDebugWithTag(TAG, "Notifying drive status updated.");
        broadcastAction(driveStatusUpdateAction);
    }
    /**
     * The timestamp is written before the status broadcast is sent.
     */
    public static void notifySyncSuccessful() {
        AppLog.logDebugWithTag(TAG, "Notifying sync successful");
        saveSyncTimestamp(System.currentTimeMillis());
        notifyDriveStatusUpdated();
    }

    public static void notifySyncFailed(Exception exception) {
        AppLog.logDebugWithTag(TAG, "Notifying sync failed");
        // -3 is the value getSyncStatus reads back as SYNCED_FAILED.
        saveSyncTimestamp(-3L);

        // Only a user-recoverable auth error or an HTTP 401 resets DriveSyncManager and broadcasts
        // a status update; any other failure, or a null exception, just records -3 with no
        // broadcast.
        if (exception != null && (exception instanceof UserRecoverableAuthIOException ||
                (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() ==
                        401))) {
            DriveSyncManager.getInstance().setInitialized(false);
            notifyDriveStatusUpdated();
        }
    }

    /**
     * For example, -2 gives NEVER_SYNCED, -3 gives SYNCED_FAILED and a positive value such as 1500
     * gives SYNCED_SUCCESSFUL; 0, -1 or any other non-positive value is logged as an error and
     * treated as failed.
     */
    public static SyncStatus getSyncStatus(long lastSyncTimestamp) {
        if (lastSyncTimestamp == -2L) {
            return SyncStatus.NEVER_SYNCED;
        } else if (lastSyncTimestamp == -3L) {
            return SyncStatus.SYNCED_FAILED;
        } else if (lastSyncTimestamp > 0) {
            return SyncStatus.SYNCED_SUCCESSFUL;
        } else {
            AppLog.logErrorWithTag(TAG, "Unknown status!");
            return SyncStatus.SYNCED_FAILED;
        }
    }

    /**
     * When gallery settings are missing, the value is dropped with only a warning, so the stored
     * status keeps its previous value.
     */
    private static void saveSyncTimestamp(long timestamp) {
        final IGallerySettings gallerySettings = SettingsManager.getInstance().getRepository().getGallerySettings();
        if (gallerySettings == null) {
            AppLog.logWarnWithTag(TAG, "GallerySettings are null!");
            return;
        }

        gallerySettings.setLastSync(timestamp);
        gallerySettings.saveAsync();
        AppLog.logDebugWithTag(TAG, "Saved timestamp: " + timestamp);
    }

    /**
     * Uses LocalBroadcastManager, so only receivers registered within this app process get these
     * intents.
     */
    private static void broadcastAction(String action) {
        final Context context = SmartCompanionApplication.getAppContext();
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
