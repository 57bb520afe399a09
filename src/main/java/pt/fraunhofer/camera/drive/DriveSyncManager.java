/*
 * Keeps one process-wide Google Drive connection for the gallery and hands file uploads, removals
 * and renames to DriveIntentService. initService builds the Drive client for the selected account,
 * finds or creates the app folder and its "Meds" subfolder, then schedules sync alarms and flushes
 * pending work. Operations requested before initialization go into a queue that is serialized to
 * the private file drive_files_queue and replayed by sendQueuedMessages once the service is ready
 * and the media sync settings allow it. Connectivity changes are posted to the main thread, which
 * stops sync alarms on loss and reruns initialization on a background thread after reconnection.
 */
package pt.fraunhofer.camera.drive;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ControlPanel;
import pt.fraunhofer.homesmartcompanion.util.NetworkUtils;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DriveSyncManager {

    /**
     * TAG is also the prefix of the preference keys below, so changing it means values already
     * stored under the old keys are no longer read.
     */
    private static final String TAG = "c";

    public static final String INIT_STATE_KEY = TAG + ".gdrive_init_state_key";
    /**
     * Stored as an int; any value above 0 counts as a full sync request.
     */
    private static final String FULL_SYNC_KEY = TAG + ".gdrive_request_full_sync";

    private DriveSyncManager() {
    }

    /**
     * The holder class is initialized by the JVM only on the first getInstance call, and only once
     * even under concurrent calls, so the single instance is created lazily without explicit
     * locking.
     */
    private static class InstanceHolder {
        public static final DriveSyncManager INSTANCE = new DriveSyncManager();
    }

    /**
     * Set while sendQueuedMessages walks the queue so that a second concurrent caller returns
     * instead of sending the same items again.
     */
    private final AtomicBoolean syncing = new AtomicBoolean(false);
    /**
     * Set when the connection drops while initialized; the next connectivity event then forces a
     * full re-initialization instead of only flushing the queue.
     */
    private boolean networkLost = false;
    private GoogleAccountCredential credential;
    /**
     * driveFolderId is the app folder found in the Drive root, and mediaFolderId is the "Meds"
     * folder inside it; both are filled by initService.
     */
    private String driveFolderId, mediaFolderId;
    private boolean initialized = false;
    /**
     * Created by initService on the main looper; until the first initService call it is null and
     * onConnectivityChanged ignores connectivity events.
     */
    private Handler handler;
    private Drive driveService;


    /**
     * Pending operations not yet handed to the service; null until the first initService loads it
     * from disk. Copy-on-write lets sendQueuedMessages iterate a snapshot while other threads add
     * or remove items.
     */
    private CopyOnWriteArrayList<DriveMediaFile> queue;

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Keeps, for each title, the file with the earliest created date and returns the others as the
     * first element of the pair, with the survivors as the second. For example, A (created 100)
     * then B (same title, created 50) puts A in trash and keeps B; on equal dates the file seen
     * first is kept.
     */
    public static Pair<List<File>, List<File>> dedupeByTitle(List<File> files) {
        Map<String, File> map = new HashMap<>();
        List<File> trash = new ArrayList<>();
        for (File item : files) {
            File file = map.get(item.getTitle());
            //If the file doesn't exist or the one being checked was created before
            if (file == null) {
                map.put(item.getTitle(), item);
            } else if (file.getCreatedDate().getValue() > item.getCreatedDate().getValue()) {
                trash.add(file);
                map.put(item.getTitle(), item); //Instead of the one in the list keep the currently being checked
            } else {
                trash.add(item);
            }

        }
        // Survivors come from a HashMap, so their order is unspecified and need not match the
        // input order.
        List<File> results = new ArrayList<>(map.values());

        return new Pair<>(trash, results);
    }

    public static DriveSyncManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only a true value is persisted here; a false value leaves the stored init state unchanged.
     */
    public void setInitialized(boolean value) {
        initialized = value;
        if (initialized)
            saveInitState(true);
    }

    private void saveInitState(boolean value) {
        SmartCompanionApplication.preferences.edit().putBoolean(INIT_STATE_KEY, value).apply();
    }

    /**
     * Read by initService after the next successful initialization; nothing in this class resets
     * the flag, so it stays set until disableFullSync is called.
     */
    public static void enableFullSync() {
        SmartCompanionApplication.preferences.edit().putInt(FULL_SYNC_KEY, 1).apply();
    }

    public static void disableFullSync() {
        SmartCompanionApplication.preferences.edit().putInt(FULL_SYNC_KEY, 0).apply();
    }

    private static boolean isFullSyncRequested() {
        return SmartCompanionApplication.preferences.getInt(FULL_SYNC_KEY, 0) > 0;
    }

    /**
     * Runs initService only when not yet initialized. On an auth error it records the failed state
     * and rethrows so the caller can prompt the user. Drive status observers are notified on every
     * attempt, successful or not.
     */
    public boolean init(Context context) throws UserRecoverableAuthIOException {
        if (!initialized) {
            try {
                initService(context);
            } catch (UserRecoverableAuthIOException exception) {
                saveInitState(false);
                throw exception;
            }

            DriveSyncObserver.notifyDriveStatusUpdated();
        }
        return initialized;
    }

    /**
     * Synchronized so that init() and the connectivity thread cannot build the service twice; a
     * second caller waits, then sees initialized and returns at once.
     */
    private synchronized boolean initService(Context context) throws UserRecoverableAuthIOException {
        AppLog.logInfo(TAG, "Google Drive Helper: init process started...");

        //generally return if it was already initialized and it is a no-op
        if (initialized) {
            AppLog.logDebugWithTag(TAG, "init() ended prematurely!");
            return initialized;
        }

        // The persisted queue is loaded only once per process; later calls reuse the in-memory
        // list.
        if (queue == null) {
            queue = new CopyOnWriteArrayList<>();
            readQueue();
        }

        GallerySettingsObserver.getInstance(); //Makes sure the gallery settings observer is registered
        // Needed by onConnectivityChanged to move connectivity handling onto the main thread.
        handler = new Handler(context.getMainLooper());

        //There's no need to continue if there's no network connection
        if (!isNetworkConnected(context)) {
            AppLog.logWarnWithTag(TAG, "Could not init GoogleDrive service: no network connection!");
            // Assigns false and returns it; the queue and handler set up above remain in place for
            // a later retry.
            return initialized = false;
        }

        //For similar reasons to the statement above there is no need to continue
        //if the account name (e.g. user's selected account) is empty
        String accountName = GoogleAuthHelper.getAccountName(context);
        if (TextUtils.isEmpty(accountName)) {
            AppLog.logWarnWithTag(TAG, "Could not init GoogleDrive service: empty account name!");
            return initialized = false;
        }

        // The credential requests the full Drive scope for the account chosen in GoogleAuthHelper.
        credential = GoogleAccountCredential.usingOAuth2(context, Collections.singletonList(DriveScopes.DRIVE));
        //The account used to access the Drive service is set explicitly
        credential.setSelectedAccountName(accountName);

        driveService = buildDriveService(credential);

        // Order matters: the media folder is looked up and created under driveFolderId, so the
        // root folder must be resolved first.
        try {
            updateDriveFolderId();
            updateMediaFolderId();
        } catch (UserRecoverableAuthIOException exception) {
            AppLog.logWarnWithTag(TAG, "Could not init GoogleDrive service: UserRecoverableAuthIOException at updateDriveFolderId");
            initialized = false;
            throw exception;
        } catch (IOException e) {
            AppLog.logWarnWithTag(TAG, "Could not init GoogleDrive service: IOException at updateDriveFolderId");
            e.printStackTrace();
            return initialized = false;
        }

        if (TextUtils.isEmpty(driveFolderId)) {
            AppLog.logWarnWithTag(TAG, "Could not init GoogleDrive service: empty folder id!");
            return initialized = false;
        }

        // initialized must be true before sendQueuedMessages runs, because requestWork sends
        // intents only when initialized and otherwise puts items back in the queue.
        initialized = true;

        DriveIntentService.scheduleSyncAlarms(context);

        sendQueuedMessages();

        // The full sync is enqueued after the queued items, so pending single-file operations
        // reach the service first.
        if(isFullSyncRequested()) {
            AppLog.logDebugWithTag(TAG,"Perform full sync after sending queued items");
            Intent fullSyncIntent = new Intent(context, DriveIntentService.class);
            fullSyncIntent.setAction(DriveIntentService.ACTION_FULL_SYNC);
            DriveIntentService.enqueue(context, fullSyncIntent);
        }

        AppLog.logInfo(TAG, "Google Drive Helper: init OK!");
        return initialized;
    }

    private Drive buildDriveService(GoogleAccountCredential credential) {
        // The root URL comes from a string resource, and the application name sent with requests
        // is the app's package name.
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setRootUrl(credential.getContext().getString(R.string.drive_api_server))
                .setApplicationName(SmartCompanionApplication.class.getPackage().getName())
                .build();
    }

    public Drive getDriveService() {
        return driveService;
    }

    /**
     * Sets driveFolderId to the first matching root folder or to a newly created one if none
     * exists. Duplicates are only logged, so any extra folders with the same name are left alone.
     */
    private void updateDriveFolderId() throws IOException {
        if (driveService == null) {
            AppLog.logWarnWithTag(TAG, "Could not update drive folder id: mDriveService is null!");
            return;
        }
        File folder;

        try {
            List<File> result = DriveHelper.listRootFolders(driveService);

            if (result.isEmpty()) {
                AppLog.logDebugWithTag(TAG, "No folder found where: " + DriveHelper.appFolderQuery);
                folder = DriveHelper.createAppFolder(driveService);
            } else {
                folder = result.get(0);
                if (result.size() > 1) {
                    Log.w(TAG, "Drive has more than one folder with OUR name: " + MediaStoreHelper.getAppFolderName());
                }
            }

            driveFolderId = folder.getId();
        } catch (UserRecoverableAuthIOException exception) {
            // Persists the failed state so that the stored init flag no longer reports an
            // initialized Drive.
            saveInitState(false);
            throw exception;
        }
    }

    /**
     * Same lookup as updateDriveFolderId, but searches for the "Meds" folder inside driveFolderId
     * and creates it there when missing.
     */
    private void updateMediaFolderId() throws IOException {
        if (driveService == null) {
            AppLog.logWarnWithTag(TAG, "Could not update drive folder id: mDriveService is null!");
            return;
        }
        File folder;

        try {
            List<File> result = DriveHelper.listMedsFolders(driveService, driveFolderId);

            if (result.isEmpty()) {
                AppLog.logDebugWithTag(TAG, "No folder found where: title='Meds'");
                folder = DriveHelper.createFolder(driveService, driveFolderId, "Meds");
            } else {
                folder = result.get(0);
                if (result.size() > 1) {
                    Log.w(TAG, "Drive has more than one folder with this name: Meds");
                }
            }

            mediaFolderId = folder.getId();
        } catch (UserRecoverableAuthIOException exception) {
            saveInitState(false);
            throw exception;
        }
    }

    public String getDriveFolderId() {
        return driveFolderId;
    }

    public String getMediaFolderId() {
        return mediaFolderId;
    }

    /**
     * Flushes the pending queue first so that earlier operations are requested before this new
     * one. The file keeps the operation type set by the DriveMediaFile constructor.
     */
    public void saveFile(String fileName, String driveFolderId) {
        AppLog.logDebugWithTag(TAG, "SaveFileToDrive: " + fileName);

        sendQueuedMessages();

        DriveMediaFile queuedFile = new DriveMediaFile(fileName, driveFolderId);

        queueFileOperation(queuedFile);
    }

    /**
     * Like saveFile, but marks the queued operation as a removal.
     */
    public void removeFile(String fileName, String driveFolderId) {
        AppLog.logDebugWithTag(TAG, "RemoveFileFromDrive: " + fileName);

        sendQueuedMessages();

        DriveMediaFile queuedFile = new DriveMediaFile(fileName, driveFolderId);

        queuedFile.setOperationType(DriveMediaFile.OPERATION_REMOVE_FILE);
        queueFileOperation(queuedFile);
    }

    /**
     * Unlike saveFile and removeFile, this does not flush the pending queue before requesting the
     * rename.
     */
    public void renameFile(String fileName, String newTitle, String driveFolderId) {
        AppLog.logDebugWithTag(TAG, "RenamingFileFromDrive: " + fileName);

        DriveMediaFile queuedFile = new DriveMediaFile(fileName, newTitle, driveFolderId);

        queuedFile.setOperationType(DriveMediaFile.OPERATION_RENAME_FILE);
        queueFileOperation(queuedFile);
    }

    /**
     * Wraps the operation in a Bundle, the form that requestWork and DriveIntentService expect.
     */
    private void queueFileOperation(DriveMediaFile file) {
        Bundle extras = new Bundle();
        extras.putSerializable(DriveIntentService.DRIVE_MEDIA_FILE_EXTRA, file);

        requestWork(extras);
    }

    /**
     * Before initialization the operation is saved to the persistent queue instead of being sent.
     * After initialization it becomes a DriveIntentService work intent, but only while media sync
     * is enabled; otherwise it is neither sent nor queued.
     */
    private void requestWork(Bundle extras) {
        if (!initialized) {
            AppLog.logDebugWithTag(TAG, "requestWork: DriveHelper wasn't initialized yet..queing for now!");
            Serializable serializable = extras.getSerializable(DriveIntentService.DRIVE_MEDIA_FILE_EXTRA);
            // The instanceof test also rejects null, so the null check before it has no effect on
            // the result.
            if (serializable != null && serializable instanceof DriveMediaFile) {
                enqueue((DriveMediaFile) serializable);
            }
            return;
        }

        if(isMediaSyncEnabled()) {
            Context context = SmartCompanionApplication.getAppContext();
            Intent workIntent = new Intent(context, DriveIntentService.class);
            workIntent.setAction(DriveIntentService.ACTION_DRIVE_OPERATIONS);
            workIntent.putExtras(extras);
            DriveIntentService.enqueue(context, workIntent);
        }
    }

    /**
     * Adds a file only if an equal one (by DriveMediaFile.equals) is not already queued, then
     * rewrites the queue file so the pending work survives a process restart.
     */
    public void enqueue(DriveMediaFile file) {
        if (queue == null) {
            AppLog.logWarnWithTag(TAG, "Warning: Storage queue should not be null!");
            return;
        }

        if (!queue.contains(file)) {
            AppLog.logDebugWithTag(TAG, "Added file to queue: " + file.getFilePath());
            queue.add(file);
            saveQueue();
        }
    }


    /**
     * Rewrites the queue file only when something was actually removed.
     */
    public void dequeue(DriveMediaFile file) {
        if (queue == null) {
            AppLog.logWarnWithTag(TAG, "Warning: Storage queue should not be null!");
            return;
        }

        if (queue.remove(file)) {
            saveQueue();
        }
    }


    /**
     * Runs handleConnectivity on the main thread so that initialized and networkLost are updated
     * from a single thread.
     */
    public void onConnectivityChanged(final Context context) {
        AppLog.logDebugWithTag(TAG, "DriveHelper: Connectivity state update...");

        if (handler != null)
            handler.post(new Runnable() { //Handles the change on the main thread
                @Override
                public void run() {
                    handleConnectivity(context);
                }
            });
    }

    /**
     * Connection lost while initialized: sync alarms are cancelled and networkLost is set.
     * Reconnection after a loss clears initialized, so a fresh initialization follows.
     */
    private void handleConnectivity(final Context context) {
        if (initialized && !isNetworkConnected(context)) {
            AppLog.logDebugWithTag(TAG, "No network connection right now.");
            DriveIntentService.cancelSyncAlarms(context);
            networkLost = true;
            return;
        }

        //retry to initialize drive service if connectivity was lost
        if (networkLost) {
            networkLost = false;

            initialized = false;
        }
        // Still initialized, with no loss recorded: only flush pending work and reschedule the
        // alarms.
        if (initialized) {
            sendQueuedMessages();
            DriveIntentService.scheduleSyncAlarms(context); //Re-schedule the sync alarms
        } else {


            // initService makes Drive network calls, which Android forbids on the main thread.
            new Thread() { //Initialization runs off the main thread
                @Override
                public void run() {
                    try {
                        initService(context);
                    } catch (IOException exception) {
                        initialized = false;
                    }

                    DriveSyncObserver.notifyDriveStatusUpdated();
                }
            }.start();
        }
    }

    /**
     * Hands every queued operation to requestWork and returns true only when the queue was
     * actually walked. It returns false when media sync is disabled, the queue is not loaded,
     * network or settings requirements are not met, the queue is empty, or another thread is
     * already iterating.
     */
    public boolean sendQueuedMessages() {
        AppLog.logDebugWithTag(TAG, "Sending queued messages...");

        if(!isMediaSyncEnabled()) {
            AppLog.logDebugWithTag(TAG, "Sync is disabled!");
            return false;
        }

        if (queue == null) {
            AppLog.logWarnWithTag(TAG, "Storage queue is null!");
            return false;
        }

        if(!meetsSyncRequirements()) {
            AppLog.logWarnWithTag(TAG, "Requirements are not met!");
            return false;
        }

        if (queue.isEmpty()) {
            AppLog.logWarnWithTag(TAG, "Empty queue.");
            return false;
        }

        //Only one caller iterates the queue at a time
        boolean shouldReturn = syncing.compareAndSet(false, true);

        if (shouldReturn) {
            Bundle extras = new Bundle();
            extras.putBoolean(DriveIntentService.SENDING_QUEUED_ITEMS_EXTRA, true);
            extras.putLong(DriveIntentService.SENDING_QUEUED_ITEMS_TS_EXTRA, System.currentTimeMillis());

            // The iterator reads a snapshot of the copy-on-write list, so items added or removed
            // during the loop do not affect this pass.
            ListIterator<DriveMediaFile> iterator = queue.listIterator();
            boolean shouldBreak = false;

            // The queue was checked as non-empty, so the first next() has an element. With [A, B],
            // A is sent without the last-item flag and B with it. The same Bundle is reused, but
            // Intent.putExtras copies its entries, so each intent keeps its own file. Items are
            // not removed here; dequeue does that.
            while (!shouldBreak) {
                DriveMediaFile queuedFile = iterator.next();
                extras.putSerializable(DriveIntentService.DRIVE_MEDIA_FILE_EXTRA, queuedFile);
                if (!iterator.hasNext()) { //Check for the last queued item
                    shouldBreak = true;
                    extras.putBoolean(DriveIntentService.SENDING_LAST_QUEUED_ITEM_EXTRA, true);
                }
                requestWork(extras);
            }

            // Releases the guard so a later call can walk the queue again.
            syncing.compareAndSet(true, false);
        } else {
            AppLog.logWarnWithTag(TAG, "StorageQueue was already being iterated, nothing to do here.");
            return false;
        }

        AppLog.logDebugWithTag(TAG, "Queued messages sent.");
        return true;
    }

    /**
     * Uses the active network only, so a network that exists but is not connected counts as
     * offline.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Replaces the in-memory queue with the list stored in drive_files_queue. On a read failure, a
     * deserialization failure or an unexpected object type, the file is deleted and the empty
     * queue created by initService is kept.
     */
    private void readQueue() {
        Context context = SmartCompanionApplication.getAppContext();

        java.io.File file;
        final long SIZE_DEFAULT = 2 * 1024;
        long size = 0;

        try {
            file = new java.io.File(context.getFilesDir(), "drive_files_queue");
            size = file.length();
        } catch (Exception e) {
            AppLog.logDebugWithTag(TAG, "Exception reading queue size in DriveHelper#readQueue");
            e.printStackTrace();
        }

        // A missing or empty file reports length 0, so a 2 KB buffer is used. Example: no file
        // gives size 0, which becomes 2048; openFileInput then throws and the method deletes the
        // file and returns.
        size = size == 0 ? SIZE_DEFAULT : size;
        byte[] bytes = new byte[(int) (size)];

        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput("drive_files_queue");
            inputStream.read(bytes);
            inputStream.close();
        } catch (Exception e) {
            AppLog.logWarnWithTag(TAG, "Reading from drive_files_queue file error: " + e.getMessage());
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            context.deleteFile("drive_files_queue");
            return;
        }

        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream in = new ObjectInputStream(byteArrayInputStream);
            Object object = in.readObject();
            in.close();
            // Any stored object that is not a CopyOnWriteArrayList is treated as corrupt and the
            // file is discarded.
            if (object instanceof CopyOnWriteArrayList)
                queue = (CopyOnWriteArrayList<DriveMediaFile>) object;
            else {
                AppLog.logWarnWithTag(TAG, "DriveHelper: Queue file corrupted..deleting current queue");
                context.deleteFile("drive_files_queue");
            }
        } catch (IOException exception) {
            AppLog.logErrorWithTag(TAG, "readQueue: reading from stream error");
            context.deleteFile("drive_files_queue");
        } catch (ClassNotFoundException exception) {
            AppLog.logErrorWithTag(TAG, "De-serializing DriveHelper queue error: " + exception.getMessage());
            context.deleteFile("drive_files_queue");
        }

        AppLog.logDebugWithTag(TAG, "DriveHelper: queue read (" + queue.size() + " elems)");
    }

    /**
     * Serializes the whole queue into memory first, so a serialization error leaves the previous
     * file on disk untouched. It then overwrites drive_files_queue in private mode.
     */
    private void saveQueue() {
        Context context = SmartCompanionApplication.getAppContext();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream outputStream;

        try {
            outputStream = new ObjectOutputStream(byteArrayOutputStream);
            outputStream.writeObject(queue);
            outputStream.close();
        } catch (IOException exception) {
            AppLog.logErrorWithTag(TAG, "Serializing DriveHelper queue error: ");
            exception.printStackTrace();
            return;
        }

        FileOutputStream outputStream2 = null;
        try {
            outputStream2 = context.openFileOutput("drive_files_queue", Context.MODE_PRIVATE);
            outputStream2.write(byteArrayOutputStream.toByteArray());
            outputStream2.close();
        } catch (Exception exception) {
            AppLog.logErrorWithTag(TAG, "Writing DriveHelper queue error: " + exception.getMessage());
            if (outputStream2 != null) {
                try {
                    outputStream2.close();
                } catch (IOException ignored) {
                }
            }
        }

        AppLog.logDebugWithTag(TAG, "DriveHelper: queue saved (" + queue.size() + " elems)");
    }

    /**
     * Media sync counts as enabled whenever the gallery media sync panel is not in the open state.
     */
    private static boolean isMediaSyncEnabled() {
        return !SettingsManager.getInstance().getRepository().getGallerySettings().getMediaSync().isOpen();
    }

    /**
     * Requires a connected network, plus either a locked media sync panel, or a closed panel while
     * Wi-Fi is enabled.
     */
    public static boolean meetsSyncRequirements() {
        if(!NetworkUtils.isNetworkConnected(SmartCompanionApplication.getAppContext()))
            return false;

        ControlPanel mediaSync = SettingsManager.getInstance().getRepository().getGallerySettings().getMediaSync();

        return mediaSync.isLocked() || (mediaSync.isClosed() && NetworkUtils.isWifiEnabled());
    }
}
