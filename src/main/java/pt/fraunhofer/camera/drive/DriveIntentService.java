/*
 * Runs Google Drive work on the service's worker thread: full syncs between local media and two
 * Drive folders, and single save, remove or rename operations carried in a DriveMediaFile extra.
 * Callers go through enqueue, which takes a shared partial wake lock before starting the service;
 * onStartCommand takes it again on redelivery, and onHandleIntent releases it after each intent. A
 * sync intent must pass canSync; then the repeating alarm is cancelled, runFullSync reconciles
 * both folders, and the alarm is scheduled again. An operation intent must pass checkDriveReady
 * and checkRequestBundle, whose queued-batch fields persist between intents until onDestroy clears
 * them.
 */
package pt.fraunhofer.camera.drive;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.camera.GalleryItem;
import pt.fraunhofer.camera.GalleryQuery;
import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DriveIntentService extends IntentService {

  private static final String TAG = DriveIntentService.class.getSimpleName();

  public static final String ACTION_SYNC_DRIVE_FOLDER = TAG + ".ACTION_SYNC_DRIVE_FOLDER";
  public static final String ACTION_DRIVE_OPERATIONS = TAG + ".ACTION_DRIVE_OPERATIONS";
  public static final String ACTION_LOCAL_FOLDER_CHANGED = TAG + ".ACTION_LOCAL_FOLDER_CHANGED";
  public static final String ACTION_FULL_SYNC = TAG + ".ACTION_FULL_SYNC";
  public static final String DRIVE_SYNC_TIMESTAMP_EXTRA = TAG + ".DRIVE_SYNC_TIMESTAMP_EXTRA";
  public static final String DRIVE_MEDIA_FILE_EXTRA = TAG + ".DRIVE_MEDIA_FILE_EXTRA";
  public static final String SENDING_QUEUED_ITEMS_EXTRA = TAG + ".SENDING_QUEUED_ITEMS_EXTRA";
  public static final String SENDING_QUEUED_ITEMS_TS_EXTRA = TAG + ".SENDING_QUEUED_ITEMS_TS_EXTRA";
  public static final String SENDING_LAST_QUEUED_ITEM_EXTRA = TAG + ".SENDING_LAST_QUEUED_ITEM_EXTRA";
  private static final String GDRIVE_FILES_COUNT_KEY = TAG + ".gdrive_files_count";
  private static final String GDRIVE_MAX_MODIFIED_DATE_KEY = TAG + ".gdrive_max_modified_date";
  private static final String GDRIVE_SYNC_DISABLED_TIMESTAMP_KEY = TAG + ".gdrive_sync_disabled_timestamp";
  private static final String GDRIVE_LATEST_SYNC_TIMESTAMP_KEY = TAG + ".gdrive_latest_sync_timestamp";
  /**
   * Period of the repeating sync alarm, and also the delay before its first firing after
   * scheduleSyncAlarms.
   */
  private static final long SYNC_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(30);
  /**
   * One partial wake lock shared by every caller of enqueue and by the service, so the lock
   * acquired before startService is the one released in onHandleIntent. Wake locks count
   * acquisitions by default, so each acquire needs a matching release.
   */
  private static volatile PowerManager.WakeLock wakeLock = null;
  /**
   * Timestamp read from DRIVE_SYNC_TIMESTAMP_EXTRA by canSync; it is 0 when the intent has no
   * extras or no such key.
   */
  private long syncTimestamp = 0;
  private Drive drive;
  private String folderId;
  private List<com.google.api.services.drive.model.File> pendingFiles;
  private int filesCount;
  private String maxModifiedDate;
  private DriveMediaFile currentFile;
  private List<File> duplicatedFiles;
  private boolean sendingQueuedItems = false;
  /**
   * Timestamp of the queued-item batch now being sent; intents carrying the same timestamp belong
   * to that batch and skip the too-soon check in checkRequestBundle.
   */
  private long queuedItemTimestamp = 0;
  private boolean sendingLastQueuedItem = false;
  /**
   * -1 means no batch has been sent yet, Long.MAX_VALUE means a batch is in flight, and any other
   * value is the time its last item finished, used to refuse batch requests stamped at or before
   * it.
   */
  private long lastQueuedSendTime = -1;
  /**
   * Drive folder id for files under the local Meds subfolder, as chosen by folderIdForPath.
   */
  private String medsFolderId;

  public DriveIntentService(final String name) {
    super(name);
    // With redelivery on, if the process dies while onHandleIntent runs, the system restarts the
    // service with the same intent and onStartCommand sees START_FLAG_REDELIVERY.
    setIntentRedelivery(true);
  }

  public DriveIntentService() {
    this(TAG);
  }

  /**
   * Each call adds one acquisition before startService, so the CPU stays awake until the matching
   * release in onHandleIntent.
   */
  public static void enqueue(final Context context, final Intent intent) {
    final PowerManager.WakeLock lock = getWakeLock(context.getApplicationContext());
    lock.acquire();
    context.startService(intent);
  }

  @Override
  public void onDestroy() {
    // The system destroys an IntentService once its queue is empty, and clearing these fields
    // resets batch tracking, so a batch that arrives after the service stopped is treated as new
    // in checkRequestBundle.
    super.onDestroy();
    pendingFiles = null;
    filesCount = -1;
    duplicatedFiles = null;
    maxModifiedDate = null;
    sendingQueuedItems = false;
    queuedItemTimestamp = 0;
    sendingLastQueuedItem = false;
    lastQueuedSendTime = -1;
    AppLog.logDebugWithTag(TAG, "DriveSyncService: OnDestroy");
  }

  private synchronized static PowerManager.WakeLock getWakeLock(final Context context) {
    // Created lazily under the class lock so concurrent callers share one instance; the context
    // only supplies the PowerManager.
    if (wakeLock == null) {
      //Get the power manager
      final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      //Create a new wake lock...we'll be using a partial wake lock so that only the CPU
      //will be left running on the phone
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }
    return wakeLock;
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    final PowerManager.WakeLock lock = getWakeLock(getApplicationContext());
    // A start through enqueue already holds the lock, so it is acquired here only when nothing
    // holds it, as with a start that bypassed enqueue, or when a redelivered intent needs the
    // acquisition that was lost with the dead process.
    if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
      lock.acquire();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    try {
      handleAction(intent);
    } finally {
      final PowerManager.WakeLock lock = getWakeLock(getApplicationContext());
      if (lock.isHeld()) {
        lock.release();
      }
    }
  }

  /**
   * Null intents and null actions are ignored; ACTION_SYNC_DRIVE_FOLDER and ACTION_FULL_SYNC take
   * the same full-sync path, and ACTION_LOCAL_FOLDER_CHANGED is only broadcast by this class,
   * never handled here.
   */
  private void handleAction(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (action != null) {
        final Bundle extras = intent.getExtras();

        if (action.equals(ACTION_SYNC_DRIVE_FOLDER)) {
          handleSyncAction(action, extras);
        } else if (action.equals(ACTION_DRIVE_OPERATIONS)) {
          handleOperations(intent.getExtras());
        } else if (action.equals(ACTION_FULL_SYNC)) {
          handleSyncAction(action, extras);
        }
      }
    }
  }

  /**
   * The first two failed checks cancel the repeating alarm and report a failed sync, so periodic
   * sync stops until alarms are scheduled again; an empty folder id only returns false. The Drive
   * client and folder ids are fetched once and kept in fields for later intents.
   */
  private boolean canSync(final String action, final Bundle extras) {
    if (!DriveSyncManager.getInstance().isInitialized()) {
      AppLog.logDebugWithTag(TAG, "DriveHelper wasn't initialized yet. Returning until next sync request.");
      cancelSyncAlarms(getApplicationContext());
      DriveSyncObserver.notifySyncFailed(null);
      return false;
    }

    if (!DriveSyncManager.meetsSyncRequirements()) {
      AppLog.logDebugWithTag(TAG, "Sync requirements not met... stopping sync for now");
      cancelSyncAlarms(getApplicationContext());
      DriveSyncObserver.notifySyncFailed(null);
      return false;
    }

    if (drive == null) {
      drive = DriveSyncManager.getInstance().getDriveService();
    }
    if (folderId == null) {
      folderId = DriveSyncManager.getInstance().getDriveFolderId();
    }
    if (medsFolderId == null) {
      medsFolderId = DriveSyncManager.getInstance().getMediaFolderId();
    }
    if (TextUtils.isEmpty(folderId)) {
      AppLog.logWarnWithTag(TAG, "Could not save to Drive: empty folder id");
      return false;
    }

    DriveSyncObserver.notifySyncStarted();

    // sendQueuedMessages runs before the sync is allowed; when it reports queued items and the
    // quota is stale, the sync re-enqueues itself with the current time as its timestamp and this
    // run ends, after the start notice has already been sent.
    final boolean hasQueuedItems = DriveSyncManager.getInstance()
        .sendQueuedMessages();

    if (hasQueuedItems && DriveHelper.isQuotaStale()) {
      AppLog.logWarnWithTag(TAG,
          "DriveHelper has queued items. Postponing this sync operation for now.");

      final Context context = getApplicationContext();
      final Intent queuedItemsIntent = new Intent(context, DriveIntentService.class);
      queuedItemsIntent.setAction(action);
      queuedItemsIntent.putExtra(DRIVE_SYNC_TIMESTAMP_EXTRA, System.currentTimeMillis());
      enqueue(context, queuedItemsIntent);
      return false;
    }

    // Bundle.getLong returns 0 when the key is missing.
    syncTimestamp = extras != null ? extras.getLong(DRIVE_SYNC_TIMESTAMP_EXTRA) : 0;
    return true;
  }

  /**
   * Both stored values are written with apply, which updates memory at once and writes to disk
   * asynchronously.
   */
  private static void saveFilesCount(int filesCount) {
    final SharedPreferences preferences = SmartCompanionApplication.preferences;
    preferences.edit()
        .putInt(GDRIVE_FILES_COUNT_KEY, filesCount)
        .apply();
  }

  private static void saveMaxModifiedDate(String modifiedDate) {
    final SharedPreferences preferences = SmartCompanionApplication.preferences;
    preferences.edit()
        .putString(GDRIVE_MAX_MODIFIED_DATE_KEY, modifiedDate)
        .apply();
  }

  private static long getSyncDisabledTimestamp() {
    final SharedPreferences preferences = SmartCompanionApplication.preferences;
    return preferences.getLong(GDRIVE_SYNC_DISABLED_TIMESTAMP_KEY, 0);
  }

  /**
   * syncDriveFolder only exchanges media dated after this stored value; 0, the default when it was
   * never set, lets every dated item through.
   */
  public static void setSyncDisabledTimestamp(long timestamp) {
    final SharedPreferences preferences = SmartCompanionApplication.preferences;
    preferences.edit()
        .putLong(GDRIVE_SYNC_DISABLED_TIMESTAMP_KEY, timestamp)
        .apply();
  }

  /**
   * AlarmManager.RTC does not wake the device, so a due alarm waits for the next wake; the first
   * broadcast comes one interval from now and later ones roughly every 30 minutes, since the
   * repeat is inexact.
   */
  public static void scheduleSyncAlarms(Context context) {
    AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
    Intent intent = new Intent(context, DriveSyncBroadcastReceiver.class);
    // Request code 0 with the same receiver intent yields a PendingIntent that matches the one
    // built in cancelSyncAlarms, which is what lets cancel find this alarm.
    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    am.setInexactRepeating(AlarmManager.RTC,
        System.currentTimeMillis() + SYNC_INTERVAL_MILLIS,
        SYNC_INTERVAL_MILLIS,
        alarmIntent);
    AppLog.logDebugWithTag(TAG, "DriveSync alarms scheduled");
  }

  public static void cancelSyncAlarms(Context context) {
    AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
    Intent intent = new Intent(context, DriveSyncBroadcastReceiver.class);
    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    am.cancel(alarmIntent);
    AppLog.logDebugWithTag(TAG, "DriveSync alarms canceled");
  }

  /**
   * Downloads a media file from Google Drive and stores it in the given local folder.
   */
  private void downloadFile(final com.google.api.services.drive.model.File file, String folderPath) {
    // The download is skipped when getAvailableStorage reports less than 50000000.
    if (MediaStoreHelper.getAvailableStorage() < 50000000) {
      AppLog.logWarnWithTag(TAG, "Warning: Phone storage is too low, not downloading this file!");
      return;
    }

    // The unique name is chosen before the containment check, so that check sees the exact path
    // that will be written.
    String[] localValues = resolveLocalName(file, folderPath);
    String localTitle = localValues[0];
    String localPath = localValues[1];
    boolean localDuplicate = Boolean.valueOf(localValues[2]);

    // Drive titles come from the server; a title holding segments such as "../" could point
    // outside folderPath, so such a file is skipped.
    if (!isInsideFolder(folderPath, localPath)) {
      AppLog.logWarnWithTag(TAG, "Warning: File " + localTitle + " resolves outside the local folder, not downloading it!");
      return;
    }

    final String mimeType = file.getMimeType();
    // Arrays.binarySearch only gives reliable results when the mime-type lists are in sorted
    // order, and a negative result means not found; isImage later decides whether insertMedia adds
    // an image row or a video row.
    final boolean isImage = Arrays.binarySearch(MediaStoreHelper.IMAGE_MIME_TYPES.toArray(), mimeType) >= 0;
    final boolean isVideo = Arrays.binarySearch(MediaStoreHelper.VIDEO_MIME_TYPES.toArray(), mimeType) >= 0;

    if (isImage || isVideo) {
      boolean isOk = true;
      InputStream in = DriveHelper.downloadFile(drive, file);

      if (in == null) {
        AppLog.logWarnWithTag(TAG, "Warning: File " + localTitle + " could not downloaded from Google Drive!");
        return;
      }

      FileOutputStream localOut = null;

      try {
        // FileOutputStream creates or truncates the file at localPath, which resolveLocalName
        // found not to exist.
        localOut = new FileOutputStream(localPath);

        IOUtils.copy(in, localOut);
      } catch (IOException e) {
        e.printStackTrace();
        AppLog.logWarnWithTag(TAG, "Warning: File " + localTitle + " could not be locally stored!");
        isOk = false;
        return;
      } finally {
        IOUtils.closeQuietly(in);
        IOUtils.closeQuietly(localOut);
      }

      // Only a NullPointerException is caught; the copied file stays on disk when the insert
      // fails.
      try { // in case if the MediaProvider is not available in the device
        insertMedia(file, isImage, localTitle, mimeType, localPath);
      } catch (NullPointerException e) {
        AppLog.logWarnWithTag(TAG, "Warning: File " + localTitle + " could not be inserted into ContentProvider.");
        isOk = false;
      }

      // When the local name had to change to avoid a clash, the Drive file is renamed to the same
      // title so later title comparisons between Drive and local media match.
      if (isOk) {
        if (localDuplicate) {
          DriveHelper.renameFile(drive, file.getId(), localTitle);
        }
      }
    } else {
      AppLog.logDebugWithTag(TAG, "Not synchronizing non media file: " + localTitle);
    }
  }

  /**
   * Returns whether the given local path resolves to a location inside the given folder.
   */
  private static boolean isInsideFolder(final String folderPath, final String localPath) {
    // Example: folder "/x/media" and title "../a.jpg" give target "/x/a.jpg", which lacks the
    // prefix "/x/media/" and is refused; the trailing separator also keeps "/x/media2/a.jpg" from
    // passing. An IOException during canonicalisation counts as outside.
    try {
      final String base = new java.io.File(folderPath + "/").getCanonicalPath();
      final String target = new java.io.File(localPath).getCanonicalPath();
      final String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
      return target.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Checks for title duplicates at the local directory and generates a unique file name and path.
   *
   * @return Returns a String array, where the first element is the local file name, the second is
   * the local file path, and the third is the boolean indicating if it is a duplicate.
   */
  private String[] resolveLocalName(com.google.api.services.drive.model.File file, String folderPath) {
    String localTitle = file.getTitle();
    String localPath = folderPath + "/" + localTitle;
    String titleWithoutExtension = GalleryQuery.getTitleWithoutExtension(file);

    int localDuplicateCount = 0;
    java.io.File localFile = new java.io.File(localPath);

    // Example: if "photo.jpg" exists, "photo-1.jpg" is tried, then "photo-2.jpg", until a free
    // name is found; the third element is "true" whenever at least one rename happened.
    while (localFile.exists()) {
      AppLog.logDebugWithTag(TAG, "File already exists locally, renaming it.");
      localTitle = titleWithoutExtension + "-" + ++localDuplicateCount + "." + file.getFileExtension();
      localPath = folderPath + "/" + localTitle;
      localFile = new java.io.File(localPath);
    }

    return new String[]{
        localTitle, localPath, String.valueOf(localDuplicateCount > 0)
    };
  }

  /**
   * Inserts the downloaded image or video into the relevant ContentProvider.
   */
  private void insertMedia(final com.google.api.services.drive.model.File file, final boolean isImage, final String localTitle, final String mimeType, final String localPath) {
    // stripExtension removes the Drive extension from the possibly renamed local title, so the
    // MediaStore title follows the local name.
    String extension = file.getFileExtension();
    String title = GalleryQuery.stripExtension(localTitle, extension);
    final com.google.api.services.drive.model.File.ImageMediaMetadata mediadata = file.getImageMediaMetadata();
    Location location = null;
    final DateTime createdDate = file.getCreatedDate();
    // A missing creation date is stored as a date taken of 0.
    final long date_taken = createdDate != null ? createdDate.getValue() : 0;
    Integer orientation = 0;
    Integer width = 0;
    Integer height = 0;

    // Each missing metadata value defaults to 0, and location stays null when no coordinates are
    // present.
    if (mediadata != null) {
      orientation = mediadata.getRotation();
      if (orientation == null) {
        orientation = 0;
      }
      if (mediadata.getLocation() != null) {
        double latitude = mediadata.getLocation().getLatitude();
        double longitude = mediadata.getLocation().getLongitude();
        location = new Location(TAG);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
      }
      width = mediadata.getWidth();
      if (width == null) {
        width = 0;
      }
      height = mediadata.getHeight();
      if (height == null) {
        height = 0;
      }
    }

    // A null size fails at intValue with a NullPointerException, which downloadFile catches and
    // logs as an insert failure.
    final Long sizeLong = file.getFileSize();

    if (isImage) {
      // Images are given the extension with a leading dot, while videos are given the full local
      // file name.
      MediaStoreHelper.insertImage(getContentResolver(), title, "." + extension, date_taken, location, orientation, sizeLong.intValue(), mimeType, localPath, width, height);
    } else {
      MediaStoreHelper.insertVideo(getContentResolver(), title, localTitle, date_taken, location, mimeType, localPath, width, height);
    }
  }

  /**
   * The send time is recorded after the last item of a queued batch is processed, whether or not
   * the operation succeeded, which ends the in-flight state set in checkRequestBundle.
   */
  private void handleOperations(final Bundle extras) {
    if (!checkDriveReady()) {
      return;
    }

    if (!checkRequestBundle(extras)) {
      return;
    }

    performOperation();

    if (sendingQueuedItems && sendingLastQueuedItem) {
      lastQueuedSendTime = System.currentTimeMillis();
    }
  }

  /**
   * Returns true only for a bundle carrying a DriveMediaFile while sync requirements are met,
   * keeping the file in currentFile; when the requirements fail, the file is handed back to the
   * DriveSyncManager queue.
   */
  private boolean checkRequestBundle(final Bundle extras) {
    if (extras == null) {
      AppLog.logDebugWithTag(TAG, "Warning: Extras are null!");
      return false;
    }

    final Serializable extra = extras.getSerializable(DRIVE_MEDIA_FILE_EXTRA);
    if (extra == null || !(extra instanceof DriveMediaFile)) {
      AppLog.logErrorWithTag(TAG, "Wrong method call: DriveSender#requestWork");
      return false;
    }
    currentFile = (DriveMediaFile) extra;

    if (!DriveSyncManager.meetsSyncRequirements()) {
      AppLog.logVerbose(TAG, "Sync requirements not met..stopping upload for now");
      queueFile(currentFile);
      return false;
    }

    sendingQueuedItems = extras.getBoolean(SENDING_QUEUED_ITEMS_EXTRA);

    if (sendingQueuedItems) {
      AppLog.logDebugWithTag(TAG, ".Sending queued item...");

      long timestamp = extras.getLong(SENDING_QUEUED_ITEMS_TS_EXTRA);

      // Batch trace: a first item stamped T differs from queuedItemTimestamp, passes while
      // lastQueuedSendTime is -1, records T and sets lastQueuedSendTime to Long.MAX_VALUE; later
      // items stamped T take this branch. A new batch stamped T2 arriving while MAX_VALUE is set
      // is refused, and once the last item finishes at time S, a batch passes only if its
      // timestamp is greater than S.
      if (timestamp != 0 && timestamp == queuedItemTimestamp) {
        sendingLastQueuedItem = extras.getBoolean(SENDING_LAST_QUEUED_ITEM_EXTRA);
      } else {
        if (lastQueuedSendTime != -1 && timestamp <= lastQueuedSendTime) {
          AppLog.logDebugWithTag(TAG, "SendQueuedItems() request too soon, returning now.");
          // A refused item is not queued again by this method.
          return false;
        }

        queuedItemTimestamp = timestamp;

        // if there will be more items to be sent, we will set this value to the proper timestamp
        lastQueuedSendTime = Long.MAX_VALUE;
        sendingLastQueuedItem = extras.getBoolean(SENDING_LAST_QUEUED_ITEM_EXTRA);
      }
    }

    return true;
  }

  /**
   * Same initialisation and lazy field loading as canSync, but without cancelling alarms,
   * reporting failure or checking sync requirements; checkRequestBundle checks those requirements
   * for operations.
   */
  private boolean checkDriveReady() {
    if (!DriveSyncManager.getInstance().isInitialized()) {
      AppLog.logErrorWithTag(TAG, "Could not save file to Drive: initGoogleDrive(Context) first!");
      return false;
    } else {
      if (drive == null) {
        drive = DriveSyncManager.getInstance().getDriveService();
      }
      if (folderId == null) {
        folderId = DriveSyncManager.getInstance().getDriveFolderId();
      }
      if (medsFolderId == null) {
        medsFolderId = DriveSyncManager.getInstance().getMediaFolderId();
      }
      if (TextUtils.isEmpty(folderId)) {
        AppLog.logWarnWithTag(TAG, "Could not save to Drive: empty folder id");
        return false;
      }
    }
    return true;
  }

  private void performOperation() {
    boolean success = false;

    int operationType = currentFile.getOperationType();

    // The quota is refreshed before every single operation.
    DriveHelper.refreshQuota(drive);

    if (operationType == DriveMediaFile.OPERATION_SAVE_FILE) {
      success = saveFile(currentFile);
    } else if (operationType == DriveMediaFile.OPERATION_REMOVE_FILE) {
      success = removeFile(currentFile);
    } else if (operationType == DriveMediaFile.OPERATION_RENAME_FILE) {
      success = renameFile(currentFile);
    } else {
      AppLog.logWarnWithTag(TAG, "Invalid drive operation!");
    }

    // Only a successful operation removes the file from the DriveSyncManager queue; a failed one
    // stays queued unless its handler below drops or requeues it.
    if (success) {
      AppLog.logInfo(TAG, "File uploaded/removed at Google Drive: " + currentFile.getFileName());
      dequeueFile(currentFile);
    }
  }

  /**
   * Failure handling by exception type: a FileNotFoundException drops the file, an
   * HttpResponseException leaves it queued as it is (a 401 also cancels the alarms and reports the
   * sync failed), and any other IOException requeues it with a higher retry count. Trace: counts 0
   * through 10 each lead to a requeue, so the twelfth failure, at count 11, drops the file.
   */
  private boolean saveFile(final DriveMediaFile mediaFileObject) {
    boolean success = false;
    try {
      success = DriveHelper.uploadFile(drive,
          folderIdForPath(mediaFileObject.getFilePath()),
          mediaFileObject);
    } catch (IOException e) {
      AppLog.logWarnWithTag(TAG, "Could not save " + mediaFileObject.getFilePath() + " to Drive: " + e.getMessage());
      e.printStackTrace();
      if (e instanceof FileNotFoundException) {
        AppLog.logDebugWithTag(TAG, "File not found, removing from queue.");
        dequeueFile(mediaFileObject);
      } else if (e instanceof HttpResponseException) {
        AppLog.logDebugWithTag(TAG, "HttpResponseException: " + e.getMessage());

        if (((HttpResponseException) e).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
          DriveIntentService.cancelSyncAlarms(getApplicationContext());
          DriveSyncObserver.notifySyncFailed(e);
        }
      } else if (mediaFileObject.getRetryCounter() > 10) {
        AppLog.logDebugWithTag(TAG, "File not found, removing from queue.");
        dequeueFile(mediaFileObject);
      } else {
        requeueFile(mediaFileObject);
      }
    }

    return success;
  }

  /**
   * Expects rawMediaPath to begin with the media folder path and a separator; a path shorter than
   * that makes substring throw. Example: with media folder "/m", "/m/Meds/a.jpg" leaves
   * "Meds/a.jpg", whose first segment selects medsFolderId, while "/m/a.jpg" has a single segment
   * and uses folderId, as does any other subfolder name.
   */
  private String folderIdForPath(String rawMediaPath) {
    final String[] split = rawMediaPath.substring(MediaStoreHelper.getMediaFolderPath().length() + 1).split("/");
    String first = null;
    if (split.length > 1) {
      first = split[0];
    }
    if (first == null) {
      return folderId;
    }
    switch (first) {
      case "Meds":
        return medsFolderId;
      default:
        return folderId;
    }
  }

  /**
   * Finds the Drive file by folder, file name and mime type, then trashes it. A
   * FileNotFoundException drops the queued entry; any other IOException, or no match, returns
   * false and leaves the entry queued with its retry counter unchanged.
   */
  private boolean removeFile(final DriveMediaFile mediaFileObject) {
    boolean success = false;
    String fileId = null;
    try {
      com.google.api.services.drive.model.File file = DriveHelper.findFile(drive,
          folderIdForPath(mediaFileObject.getFilePath()),
          mediaFileObject.getFileName(),
          mediaFileObject.getMimeType());
      if (file != null) {
        fileId = file.getId();
      }
    } catch (IOException e) {
      AppLog.logWarnWithTag(TAG, String.valueOf(e.getMessage()));
      if (e instanceof FileNotFoundException) {
        AppLog.logDebugWithTag(TAG, "File not found, removing from queue.");
        dequeueFile(mediaFileObject);
        return success;
      }
    }

    if (fileId != null) {
      success = DriveHelper.trashFile(drive, fileId) != null;
    }

    return success;
  }

  /**
   * Same lookup and error handling as removeFile, then renames the file to getNewName; success
   * means DriveHelper returned a non-null result.
   */
  private boolean renameFile(final DriveMediaFile mediaFileObject) {
    boolean success = false;
    String fileId = null;
    try {
      com.google.api.services.drive.model.File file = DriveHelper.findFile(drive,
          folderIdForPath(mediaFileObject.getFilePath()),
          mediaFileObject.getFileName(),
          mediaFileObject.getMimeType());
      if (file != null) {
        fileId = file.getId();
      }
    } catch (IOException e) {
      AppLog.logWarnWithTag(TAG, String.valueOf(e.getMessage()));
      if (e instanceof FileNotFoundException) {
        AppLog.logDebugWithTag(TAG, "File not found, removing from queue.");
        dequeueFile(mediaFileObject);
        return success;
      }
    }

    if (fileId != null) {
      success = DriveHelper.renameFile(drive, fileId, mediaFileObject.getNewName()) != null;
    }

    return success;
  }

  /**
   * DriveMediaFile equality ignores the retry counter, so the incremented copy still equals the
   * entry it replaces.
   */
  private void requeueFile(final DriveMediaFile file) {
    dequeueFile(file);
    file.incrementRetryCounter();
    queueFile(file);
  }

  private void queueFile(final DriveMediaFile file) {
    final DriveSyncManager driveHelper = DriveSyncManager.getInstance();
    driveHelper.enqueue(file);
  }

  private void dequeueFile(final DriveMediaFile file) {
    final DriveSyncManager driveHelper = DriveSyncManager.getInstance();
    driveHelper.dequeue(file);
  }

  private void handleSyncAction(final String action, final Bundle extras) {
    if (!canSync(action, extras)) {
      return;
    }

    // The alarm is off while the sync runs and is scheduled again afterwards, even when
    // runFullSync reports failure, so the next periodic sync comes one interval after this one
    // ends.
    cancelSyncAlarms(getApplicationContext());
    runFullSync();
    scheduleSyncAlarms(getApplicationContext());
  }

  /**
   * Both passes run before their results are combined. An IOException from either skips the saved
   * counters, disableFullSync and the success notice, and reports the failure instead.
   */
  private void runFullSync() {
    AppLog.logDebugWithTag(TAG, "Full sync begins");

    try {
      final boolean isLocalFolderSync = syncBothFolders();
      // the drive folder is always synced; new content from either sync counts
      final boolean isDriveFolderSync = syncDriveFolder();
      final boolean foundNewContent = isLocalFolderSync || isDriveFolderSync;

      // fileCount and maxModifiedDate should always be updated after a successful full sync
      saveFilesCount(filesCount);
      saveMaxModifiedDate(maxModifiedDate);

      if (foundNewContent) {
        sendBroadcast(new Intent(ACTION_LOCAL_FOLDER_CHANGED));
      }
    } catch (IOException e) {
      e.printStackTrace();
      AppLog.logWarnWithTag(TAG, "Warning: Could not sync local folder with Google Drive directory!");
      DriveSyncObserver.notifySyncFailed(e);
      return;
    }

    DriveSyncManager.disableFullSync();
    DriveSyncObserver.notifySyncSuccessful();
    AppLog.logDebugWithTag(TAG, "Full sync ended.");
  }

  /**
   * Reconciles the Drive sync folder with all local images and videos: titles duplicated on Drive
   * are deleted first, local items not matched on Drive are uploaded, and Drive files whose title
   * without extension is not a key of the local map are downloaded into the media folder. Returns
   * whether any download was attempted.
   */
  private boolean syncBothFolders() throws IOException {
    Log.d(TAG, "syncBothFolders:");
    // dedupeByTitle returns the duplicates in first and the files to keep in second.
    final Pair<List<com.google.api.services.drive.model.File>, List<com.google.api.services.drive.model.File>> dedupedPair = DriveSyncManager.dedupeByTitle(DriveHelper.listFilesInDriveFolder(drive));
    final List<com.google.api.services.drive.model.File> originalList = dedupedPair.second;
    final List<com.google.api.services.drive.model.File> duplicatedList = dedupedPair.first;
    Log.d(TAG, "syncBothFolders: duplicated -> " + duplicatedList.size());
    Log.d(TAG, "syncBothFolders: original -> " + originalList.size());

    DriveHelper.deleteFiles(drive, duplicatedList);

    final ContentResolver contentResolver = getContentResolver();
    final Map<String, GalleryItem> localMediaMap = GalleryQuery.getImageAndVideoMap(contentResolver);

    final Collection<GalleryItem> localMediaList = localMediaMap.values();
    uploadDiffItems(originalList, localMediaList);

    return downloadMissingItems(originalList, localMediaMap, MediaStoreHelper.getMediaFolderPath());
  }

  /**
   * Exchanges only images with the Drive media folder, limited to items dated after the stored
   * sync-disabled timestamp, and downloads into the camera folder rather than the media folder.
   */
  private boolean syncDriveFolder() throws IOException {
    final long syncDisabledTimestamp = getSyncDisabledTimestamp();

    AppLog.logDebugWithTag(TAG, "syncDisabledTimestamp: " + syncDisabledTimestamp);
    final List<com.google.api.services.drive.model.File> files = DriveHelper.listFilesInMediaFolder(drive);

    final ContentResolver resolver = getContentResolver();

    final Map<String, GalleryItem> localAlbumMap = GalleryQuery.getImageMap(resolver);
    Collection<GalleryItem> localAlbumList = localAlbumMap.values();

    uploadLocalItemsAfter(files, localAlbumList, syncDisabledTimestamp);

    return downloadItemsAfter(files, localAlbumMap, syncDisabledTimestamp, MediaStoreHelper.getCameraFolder());
  }

  private void uploadDiffItems(Collection<com.google.api.services.drive.model.File> files, Collection<GalleryItem> list) {
    DriveHelper.refreshQuota(drive);

    List<DriveMediaFile> filesToUpload = getUploadDiff(files, list);
    Log.d(TAG, "uploadDiffItems: ---> files to upload size: " + filesToUpload);
    for (DriveMediaFile file : filesToUpload) {
      saveFile(file);
    }
  }

  /**
   * A local item is skipped when its getFolder value and some Drive title contain one another in
   * either direction; for example folder "IMG_1" and title "IMG_1.jpg" match because the title
   * contains the folder. Every pair is compared, so the cost grows with local items times Drive
   * files.
   */
  private List<DriveMediaFile> getUploadDiff(final Collection<com.google.api.services.drive.model.File> files, final Collection<GalleryItem> list) {
    List<DriveMediaFile> toUpload = new ArrayList<>();

    for (GalleryItem item : list) {
      boolean needToAdd = true;

      for (com.google.api.services.drive.model.File driveFile : files) {
        if (driveFile.getTitle()
            .contains(item.getFolder()) || item.getFolder()
            .contains(driveFile.getTitle())) {
          Log.d(TAG, "getUploadDiff: DO NOT ADD -> " + driveFile.getTitle());
          needToAdd = false;
        }
      }

      if (needToAdd) {
        toUpload.add(new DriveMediaFile(item.getPath(), item.getName()));
        Log.d(TAG, "getUploadDiff: ---> need to add -> " + item.getPath() + " - " + item.getName());
      }
    }

    return toUpload;
  }

  /**
   * Returns true once any download is attempted, even if downloadFile then skipped it for low
   * storage, a non-media type or a failed copy. The log line reads each file's modified date, so
   * that date must be present.
   */
  private boolean downloadMissingItems(Collection<com.google.api.services.drive.model.File> files, Map<String, GalleryItem> localMediaMap, String path) {
    boolean downloadedNewContent = false;

    for (com.google.api.services.drive.model.File gDriveImage : files) {
      if (!localMediaMap.containsKey(GalleryQuery.getTitleWithoutExtension(gDriveImage))) {
        AppLog.logDebugWithTag(TAG, "Downloading item: " + gDriveImage.getTitle() + "(timestamp: " + gDriveImage.getModifiedDate()
            .getValue());
        downloadFile(gDriveImage, path);
        downloadedNewContent = true;
      }
    }

    return downloadedNewContent;
  }

  private void uploadLocalItemsAfter(Collection<com.google.api.services.drive.model.File> files, Collection<GalleryItem> list, long timestamp) {
    AppLog.logDebugWithTag(TAG, "uploadLocalItemsAfter: " + timestamp);
    DriveHelper.refreshQuota(drive);

    // The comparison is strict: with timestamp T an item dated exactly T is not uploaded, and with
    // 0 every item with a positive date is considered.
    for (GalleryItem image : list) {
      if (image.getDate() > timestamp) {
        // skip items that Google Drive already has
        if (!GalleryQuery.containsTitle(files, image.getFolder())) {
          AppLog.logDebugWithTag(TAG, "Uploading item: " + image.getFolder());
          saveFile(new DriveMediaFile(image.getPath(), image.getName()));
        }
      }
    }
  }

  private boolean downloadItemsAfter(Collection<com.google.api.services.drive.model.File> files, Map<String, GalleryItem> localImageMap, long timestamp, String folder) {
    AppLog.logDebugWithTag(TAG, "downloadItemsAfter: " + timestamp);
    boolean downloadedNewContent = false;

    for (com.google.api.services.drive.model.File driveImage : files) {
      // Strictly newer than the timestamp, as in uploadLocalItemsAfter; a file already present
      // locally under the same title without extension is not downloaded again, and the return
      // value reports attempted downloads.
      if (driveImage.getModifiedDate()
          .getValue() > timestamp) {
        // skip items that already exist locally
        if (!localImageMap.containsKey(GalleryQuery.getTitleWithoutExtension(driveImage))) {
          AppLog.logDebugWithTag(TAG, "Downloading item: " + driveImage.getTitle() + "(timestamp: " + driveImage.getModifiedDate()
              .getValue());
          downloadFile(driveImage, folder);
          downloadedNewContent = true;
        }
      }
    }

    return downloadedNewContent;
  }

}
