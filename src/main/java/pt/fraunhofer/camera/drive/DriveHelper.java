package pt.fraunhofer.camera.drive;

import android.text.TextUtils;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.homesmartcompanion.device.statistics.TrafficStatsHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Drive helper class.
 */
public class DriveHelper {

    private static final String TAG = "a";

    public static final String appFolderQuery = "title='" + MediaStoreHelper.getAppFolderName() + "'";

    /**
     * Process-wide cache set by refreshQuota and lowered by consumeQuota. It starts at 0, so any
     * non-empty upload is refused until a refresh succeeds.
     */
    private static long bytesAvailable;
    /**
     * 0 makes isQuotaStale return true until the first successful refresh.
     */
    private static long lastQuotaCheck = 0;

    /**
     * @param bytes updates the quota when uploading to Drive
     */
    public static void consumeQuota(long bytes) {
        // Not clamped; the estimate can drop below zero until the next refresh.
        bytesAvailable = bytesAvailable - bytes;
    }

    /**
     * @return available quota in Drive, in bytes
     */
    public static long getBytesAvailable() {
        return bytesAvailable;
    }

    /**
     * @return true if more than 30 seconds have elapsed since the last quota check
     */
    public static boolean isQuotaStale() {
        // 30 s is 30000 ms; e.g. checked at 1,000,000 it becomes stale only after 1,030,000.
        return (lastQuotaCheck + TimeUnit.MILLISECONDS.convert(30L, TimeUnit.SECONDS) <
                Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Updates the available quota in Drive
     *
     * @param driveService Drive service to use for retrieving available quota
     */
    public static void refreshQuota(Drive driveService) {
        try {
            About about = driveService.about().get().execute();
            // Remaining bytes are total minus used; e.g. 1000 total and 600 used leaves 400.
            bytesAvailable = about.getQuotaBytesTotal() - about.getQuotaBytesUsed();
            // Set only on success. A failed request leaves both cached values unchanged, so the
            // quota keeps reporting stale.
            lastQuotaCheck = Calendar.getInstance().getTimeInMillis();
            TrafficStatsHelper.track(TAG + "_drive_storage_available_" + bytesAvailable);
        } catch (IOException e) {
            AppLog.logWarnWithTag(TAG, "Could not refresh Drive quota: " + e);
        }
    }

    //region Drive rest calls
    /*
     * The following functions perform network requests and should not be executed in the main thread.
     */

    /**
     * Lists the app folders in the root of Drive. (Does not list trashed items)
     *
     * @param driveService Drive API service instance.
     * @return List of File resources.
     * @throws IOException
     */
    public static List<File> listRootFolders(Drive driveService) throws IOException {
        // Matches app-folder-titled folders directly under root, excluding trashed ones; more than
        // one can match.
        String query = "mimeType='application/vnd.google-apps.folder' and "
                + appFolderQuery + " and 'root' in parents and trashed=false";
        FileList result = driveService.files().list().setQ(query).execute();
        return result.getItems();
    }

    public static List<File> listMedsFolders(Drive driveService, String rootFolder) throws IOException {
        String query = "'" + rootFolder + "'"
                + " in parents and mimeType='application/vnd.google-apps.folder'"
                + " and title='Meds' and trashed=false";

        FileList result = driveService.files().list().setQ(query).execute();
        return result.getItems();
    }

    public static List<File> listFilesInDriveFolder(Drive driveService) throws IOException {
        return listFilesInFolder(driveService, DriveSyncManager.getInstance().getDriveFolderId());
    }

    public static List<File> listFilesInMediaFolder(Drive driveService) throws IOException {
        return listFilesInFolder(driveService, DriveSyncManager.getInstance().getMediaFolderId());
    }

    /**
     * List all files contained in a folder.
     *
     * @param driveService Drive API service instance.
     * @param folderId     ID of folder to retrieve all non-folder children elements.
     * @return List of File resources.
     * @throws IOException
     */
    private static List<File> listFilesInFolder(Drive driveService, String folderId) throws IOException {
        // A null id is reported as IOException, the same type as request failures.
        if (folderId == null) {
            throw new IOException("Could not get files from Drive: Folder id is null!");
        }

        String query = "'" + folderId + "'"
                + " in parents and trashed=false and mimeType!='application/vnd.google-apps.folder'";
        Drive.Files.List request = driveService.files().list().setQ(query);

        List<File> result = new ArrayList<>();
        // Reuses the request with each next page token until the server returns none or an empty
        // one, collecting every page.
        do {
            FileList files = request.execute();

            result.addAll(files.getItems());
            request.setPageToken(files.getNextPageToken());
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        return result;
    }

    /**
     * Finds a file with a specific title and mime type in a folder.
     *
     * @param driveService Drive API service instance.
     * @param folderId     ID of the folder to search in.
     * @param title        File title.
     * @param mimeType     File mime type.
     * @return the first matching File resource.
     * @throws IOException if the request fails or no matching file is found
     */
    public static File findFile(Drive driveService, String folderId, String title, String mimeType) throws IOException {
        if (folderId == null) {
            throw new IOException("Could not get files from Drive: Folder id is null!");
        }

        // Only the title goes through escapeQueryValue; folderId and mimeType are inserted as
        // given.
        String query = "'" + folderId + "'" + " in parents and trashed=false " +
                "and title= '" + escapeQueryValue(title) + "' and mimeType= '" + mimeType + "'";
        Drive.Files.List request = driveService.files().list().setQ(query);

        List<File> files = request.execute().getItems();
        // No match throws FileNotFoundException, an IOException subtype. With duplicates, a
        // warning is logged and the first returned item wins.
        if (files.isEmpty()) {
            throw new FileNotFoundException("Could not find file with title=" + title);
        } else if (files.size() > 1) {
            AppLog.logWarnWithTag(TAG, "More than one files found in DRIVE with title=" + title);
        }
        return files.get(0);
    }

    /**
     * Escapes a value for use inside a quoted Drive query string.
     */
    private static String escapeQueryValue(String value) {
        // Backslashes are doubled before quotes are escaped, so the added backslashes are not
        // doubled again; e.g. it's becomes it\'s. Null passes through.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Creates folder to store images in the root of Google Drive
     *
     * @param driveService Drive API service instance.
     * @return newly created folder in Google Drive
     * @throws IOException if an error occurs creating the folder
     */
    public static File createAppFolder(Drive driveService) throws IOException {
        // With no parent set, Drive creates the folder in root.
        File body = new File();
        body.setTitle(MediaStoreHelper.getAppFolderName());
        body.setMimeType("application/vnd.google-apps.folder");

        return driveService.files().insert(body).execute();
    }

    /**
     * Creates a folder inside the given parent folder in Google Drive
     *
     * @param driveService Drive API service instance.
     * @return newly created folder in Google Drive
     * @throws IOException if an error occurs creating the folder
     */
    public static File createFolder(Drive driveService, String parentId, String title) throws IOException {
        File body = new File();
        body.setTitle(title);
        body.setParents(Collections.singletonList(new ParentReference().setId(parentId)));
        body.setMimeType("application/vnd.google-apps.folder");

        return driveService.files().insert(body).execute();
    }

    /**
     * Uploads file to Google Drive
     *
     * @param driveService Drive API service instance.
     * @param parentId     parent folder in Google Drive
     * @param file         file to upload
     * @return true if file was successfully uploaded
     * @throws IOException if an error occurs uploading the file
     */
    public static boolean uploadFile(Drive driveService, String parentId, DriveMediaFile file) throws IOException {
        if (TextUtils.isEmpty(file.getFilePath())) {
            AppLog.logWarnWithTag(TAG, "Could not save to Drive: empty file path");
            return false;
        }

        java.io.File fileToUpload = new java.io.File(file.getFilePath());
        AppLog.logDebugWithTag(TAG, "FileToUpload: " + file.getFilePath());
        AppLog.logDebugIf(TAG, fileToUpload.exists());
        // 10485760 bytes is 10 MiB. Smaller files go in one direct request; larger ones use
        // chunked resumable upload.
        final boolean useDirectUpload = fileToUpload.length() < 10485760L;
        return doUpload(driveService, parentId, file, useDirectUpload) != null;
    }

    private static File doUpload(Drive driveService, String parentId, DriveMediaFile file, boolean isDirectUpload) throws IOException {
        final String filePath = file.getFilePath();
        final String mimeType = file.getMimeType();

        if (TextUtils.isEmpty(filePath)) {
            AppLog.logWarnWithTag(TAG, "Could not save to Drive: empty file path");
            return null;
        }

        if (TextUtils.isEmpty(mimeType)) {
            AppLog.logWarnWithTag(TAG, "Could not save to Drive: empty mime type");
            return null;
        }

        // The path must start with the media folder path plus a separator; e.g. folder /m and path
        // /m/a.jpg give a.jpg. A shorter path throws StringIndexOutOfBoundsException. The name
        // only serves this check and the log; the Drive title comes from ioFile.getName().
        String fileName = filePath.substring(MediaStoreHelper.getMediaFolderPath().length() + 1);
        if (TextUtils.isEmpty(fileName)) {
            AppLog.logWarnWithTag(TAG, "Could not save to Drive: empty file name");
            return null;
        }

        java.io.File ioFile = new java.io.File(filePath);
        File fileToUpload = new File();
        fileToUpload.setTitle(ioFile.getName());
        fileToUpload.setParents(Collections.singletonList(new ParentReference().setId(parentId)));
        fileToUpload.setMimeType(mimeType);

        final long bytesAvailable = getBytesAvailable();

        // Returns null without a request, so uploadFile reports false, when the cached quota is
        // smaller than the file.
        if (bytesAvailable < ioFile.length()) {
            return null;
        }

        InputStream inputStream = new BufferedInputStream(new FileInputStream(ioFile));
        try {
            InputStreamContent mediaContent = new InputStreamContent(mimeType, inputStream);
            // A known length is needed for the uploader's progress fraction used by
            // UploadProgressListener.
            mediaContent.setLength(ioFile.length());
            AppLog.logDebugWithTag(TAG, "Saving " + fileName + " to Google Drive through " +
                    (isDirectUpload ? "direct" : "resumable") + " upload");
            Drive.Files.Insert request = driveService.files().insert(fileToUpload, mediaContent);
            MediaHttpUploader uploader = request.getMediaHttpUploader();
            // 10 MiB is a multiple of the 256 KiB unit the uploader requires, and it only applies to
            // resumable uploads.
            uploader.setChunkSize(10 * 1024 * 1024);
            uploader.setDirectUploadEnabled(isDirectUpload);
            if (!isDirectUpload) {
                uploader.setProgressListener(new UploadProgressListener());
            }

            TrafficStatsHelper.track(TAG + "_upload_" + ioFile.length());
            File returnedFile = request.execute();

            // Quota is lowered only after execute returns; a thrown IOException leaves it unchanged.
            consumeQuota(ioFile.length());
            return returnedFile;
        } finally {
            inputStream.close();
        }
    }

    /**
     * @param driveService Drive API service instance.
     * @param driveFile    file to download
     * @return InputStream to read downloaded file or null if errors happen
     */
    public static InputStream downloadFile(Drive driveService, File driveFile) {

        // A missing or empty download URL gives null without any request.
        if (driveFile.getDownloadUrl() != null && driveFile.getDownloadUrl().length() > 0) {
            try {
                HttpResponse resp = driveService.getRequestFactory()
                        .buildGetRequest(new GenericUrl(driveFile.getDownloadUrl()))
                        .execute();
                TrafficStatsHelper.track(TAG + "_download_" + driveFile.getOriginalFilename());
                // The caller owns the returned stream and must close it to release the connection.
                return resp.getContent();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Move a file to the trash.
     *
     * @param driveService Drive API service instance.
     * @param fileId       ID of the file to trash.
     * @return Updated File, or null if an error occurs.
     */
    public static File trashFile(Drive driveService, String fileId) {
        try {
            return driveService.files().trash(fileId).execute();
        } catch (IOException e) {
            AppLog.logDebug("An error occurred trashing file: " + e);
        }
        return null;
    }

    /**
     * Renames a file.
     *
     * @param driveService Drive API service instance.
     * @param fileId       ID of the file to rename.
     * @param newTitle     new title of this file.
     * @return Updated File, or null if an error occurs.
     */
    public static File renameFile(Drive driveService, String fileId, String newTitle) {
        try {
            File file = new File();
            file.setTitle(newTitle);

            Drive.Files.Patch patch = driveService.files().patch(fileId, file);

            // Limits the response to the title field.
            patch.setFields("title");
            return patch.execute();
        } catch (IOException e) {
            AppLog.logDebug("An error occurred renaming file: " + e);
        }
        return null;
    }


    /**
     * Permanently deletes each file, bypassing trash. Each deletion is independent: a failure is
     * printed and the loop continues.
     */
    public static void deleteFiles(Drive driveService, List<File> deletedFiles) {
        for (File file : deletedFiles) {
            try {
                driveService.files().delete(file.getId()).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    //endregion
}
