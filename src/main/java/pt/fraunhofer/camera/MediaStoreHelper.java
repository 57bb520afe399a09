package pt.fraunhofer.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.BitmapUtils;

/**
 * The gallery's folder on the shared storage and its entries in Android's media store. The folder
 * is DCIM/&lt;gallery folder name&gt;; its name is also the media store bucket and the Drive
 * folder's title. Medication photos go to its "Meds" album.
 */
public class MediaStoreHelper {
    private static final String TAG = MediaStoreHelper.class.getSimpleName();

    /** Sorted, so that callers can binary-search them. */
    public static final List<String> IMAGE_MIME_TYPES = Arrays.asList("image/gif", "image/jpeg", "image/png");
    public static final List<String> VIDEO_MIME_TYPES = Arrays.asList("video/3gpp", "video/mp4");

    /** Free-space answers of getAvailableStorage() when the storage cannot be used. */
    private static final long STORAGE_UNAVAILABLE = -1L;
    private static final long STORAGE_PREPARING = -2L;
    private static final long STORAGE_ACCESS_FAILED = -3L;

    private static String appFolderName;

    public static void init(String galleryFolderName) {
        appFolderName = galleryFolderName;
    }

    public static String getAppFolderName() {
        return appFolderName;
    }

    public static String getMediaFolderPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + appFolderName;
    }

    /** The "Meds" album, where medication photos are kept; made when missing. */
    public static String getCameraFolder() {
        String album = getMediaPath("Meds");
        new File(album).mkdirs();
        return album;
    }

    public static String getMediaPath(String fileName) {
        return getMediaFolderPath() + "/" + fileName;
    }

    /**
     * Bytes free in the gallery folder, or STORAGE_UNAVAILABLE, STORAGE_PREPARING or
     * STORAGE_ACCESS_FAILED.
     */
    public static long getAvailableStorage() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return STORAGE_PREPARING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return STORAGE_UNAVAILABLE;
        }
        File folder = new File(getMediaFolderPath());
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return STORAGE_ACCESS_FAILED;
        }
        try {
            return new StatFs(folder.getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            AppLog.logWarnWithTag(TAG, "Could not read free space: " + e.getMessage());
            return STORAGE_ACCESS_FAILED;
        }
    }

    /**
     * Writes a JPEG to the gallery folder and adds it to the media store. The title may name an
     * album ("Meds/Aspirin"); ".jpg" is added when it has no such ending.
     */
    public static Uri saveImage(ContentResolver cr, String title, long dateTaken, Location location,
                                int orientation, byte[] data, int width, int height) {
        String fileName = title.endsWith(".jpg") ? title : title + ".jpg";
        String path = getMediaPath(fileName);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            AppLog.logErrorWithTag(TAG, "Could not write " + path + ": " + e.getMessage());
            return null;
        }
        String name = file.getName();
        return insertImage(cr, name.substring(0, name.length() - 4), ".jpg", dateTaken, location, orientation,
                data.length, "image/jpeg", path, width, height);
    }

    /** Adds an image file that already lies in the gallery folder to the media store. */
    public static Uri insertImage(ContentResolver cr, String title, String extension, long dateTaken,
                                  Location location, int orientation, int size, String mimeType,
                                  String localPath, int width, int height) {
        ContentValues values = mediaValues(title, title + extension, dateTaken, location, mimeType, localPath,
                width, height);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.MediaColumns.SIZE, size);
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Adds a video file that already lies in the gallery folder to the media store. */
    public static Uri insertVideo(ContentResolver cr, String title, String displayName, long dateTaken,
                                  Location location, String mimeType, String localPath, int width, int height) {
        ContentValues values = mediaValues(title, displayName, dateTaken, location, mimeType, localPath,
                width, height);
        values.put(MediaStore.MediaColumns.SIZE, new File(localPath).length());
        return cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static ContentValues mediaValues(String title, String displayName, long dateTaken, Location location,
                                             String mimeType, String localPath, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATA, localPath);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        return values;
    }

    /**
     * Deletes a media store item and its file. Returns whether the media store held the item.
     */
    public static boolean deleteMediaItem(ContentResolver cr, Uri uri) {
        String path = null;
        try (android.database.Cursor cursor = cr.query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        if (path == null || cr.delete(uri, null, null) < 1) {
            return false;
        }
        new File(path).delete();
        return true;
    }

    /**
     * Writes the centred square of a picture, turned by its orientation, as a JPEG; cropSize,
     * when above 0, is the side the square is scaled down to.
     */
    public static void saveCroppedImage(String path, byte[] data, int orientation, int cropSize) {
        // Sampled down only as far as the shorter side stays at least cropSize.
        Bitmap bitmap = cropSize > 0 ? BitmapUtils.decodeSampled(data, cropSize, -1)
                : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            AppLog.logErrorWithTag(TAG, "Could not decode the picture for " + path);
            return;
        }
        Bitmap square = BitmapUtils.cropSquare(bitmap, orientation);
        if (cropSize > 0 && square.getWidth() > cropSize) {
            square = Bitmap.createScaledBitmap(square, cropSize, cropSize, true);
        }
        writeJpeg(path, square);
    }

    /** Writes a picture turned by its orientation as a JPEG. */
    public static void saveRotatedImage(String path, byte[] data, int orientation) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            AppLog.logErrorWithTag(TAG, "Could not decode the picture for " + path);
            return;
        }
        writeJpeg(path, orientation != 0 ? BitmapUtils.rotate(bitmap, orientation) : bitmap);
    }

    private static void writeJpeg(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            AppLog.logErrorWithTag(TAG, "Could not write " + path + ": " + e.getMessage());
        }
    }
}
