/*
 * Reads images and videos from the device media store into GalleryItem arrays or folder-keyed
 * maps. It also has helpers for Drive file titles, upload size limits and file deletion. Each
 * query filters by MIME type, by bucket display name, or by both, and sorts by date taken and then
 * by id, newest first. readItem turns every cursor row into a GalleryItem by fixed column
 * positions. Those positions depend on the order of the projection arrays, so the arrays and
 * readItem must change together. Deletion removes the file and then asks the media scanner to
 * rescan its path.
 */
package pt.fraunhofer.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.services.drive.model.File;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils.ArrayUtils;

public class GalleryQuery {
	/**
	 * 25 * 1024 * 1024 = 26,214,400 bytes; the checks use strictly greater-than, so a total of
	 * exactly this size is allowed.
	 */
	public static final int MAX_UPLOAD_SIZE_BYTES = 25 * 1024 * 1024;
	private static final String TAG = "c";
	/**
	 * readItem reads by index: 0 id, 1 data path, 2 date taken, 3 title, 4 longitude, 5 latitude,
	 * 6 MIME type, 7 date modified, 8 mini thumb magic, 9 orientation.
	 */
	private static final String[] IMAGE_PROJECTION = {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_TAKEN,
			MediaStore.Images.Media.TITLE,
			MediaStore.Images.Media.LONGITUDE,
			MediaStore.Images.Media.LATITUDE,
			MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.DATE_MODIFIED,
			MediaStore.Images.Media.MINI_THUMB_MAGIC,
			MediaStore.Images.Media.ORIENTATION
	};
	
	/**
	 * These three values fill the three placeholders of the MIME-only selection.
	 */
	private static final String[] IMAGE_MIME_TYPES = { "image/jpeg", "image/png", "image/gif" };

	/**
	 * The fourth element binds the bucket display name placeholder, not a MIME type, so it selects
	 * the app folder.
	 */
	private static final String[] MIME_TYPES_ALL = { "image/jpeg", "image/png", "image/gif", MediaStoreHelper.getAppFolderName() };

	/**
	 * Same as the list above, but the bucket placeholder is bound to "Meds".
	 */
	private static final String[] MIME_TYPES_AND_MEDS = { "image/jpeg", "image/png", "image/gif", "Meds" };

	/**
	 * Same order as the image projection but without orientation, so index 9 must never be read
	 * from a video cursor.
	 */
	private static final String[] VIDEO_PROJECTION = {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_TAKEN,
			MediaStore.Images.Media.TITLE,
			MediaStore.Images.Media.LONGITUDE,
			MediaStore.Images.Media.LATITUDE,
			MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.DATE_MODIFIED,
			MediaStore.Images.Media.MINI_THUMB_MAGIC
	};

	/**
	 * Single argument for the bucket-only video selection.
	 */
	private static final String[] BUCKET_ARGS = { MediaStoreHelper.getAppFolderName() };

	/**
	 * Returns all images and videos without filtering by bucket_display_name
	 */
	public static GalleryItem[] getAllItems(ContentResolver cr) {
		return queryAllItems(cr, true);
	}

	/**
	 * Images are placed before videos in the result, so it is not one merged date order; each part
	 * keeps its own query's sort.
	 */
	private static GalleryItem[] queryAllItems(ContentResolver cr, boolean ignoreBucket) {

		final Cursor imageCur = queryImages(cr, ignoreBucket);
		final Cursor videoCur = queryVideos(cr, ignoreBucket);

		final GalleryItem[] imageItems = readItems(imageCur, false);
		final GalleryItem[] videoItems = readItems(videoCur, true);
		return ArrayUtils.concatObjects(imageItems, videoItems);
	}

	public static GalleryItem[] getImageItems(ContentResolver cr) {
		return queryImageItems(cr, true);
	}

	private static GalleryItem[] queryImageItems(ContentResolver cr, boolean ignoreBucket) {

		final Cursor imageCur = queryImages(cr, ignoreBucket);
		return readItems(imageCur, false);
	}

	/**
	 * Returns an empty array for a null or empty cursor. Each item is stored at its cursor
	 * position, so the array keeps the query's sort order.
	 */
	private static GalleryItem[] readItems(Cursor cursor, boolean video) {

		GalleryItem[] itemsArray = new GalleryItem[0];
		if (cursor == null) {
			return itemsArray;
		}

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				itemsArray = new GalleryItem[cursor.getCount()];
				do {
					GalleryItem item = readItem(cursor, video);
					itemsArray[cursor.getPosition()] = item;
				} while (cursor.moveToNext());

			}
		}
		// The cursor is closed here, so callers must not reuse it afterwards.
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return itemsArray;
	}

	private static Cursor queryImages(ContentResolver cr, boolean ignoreBucket) {

		// With ignoreBucket false, the selection has four placeholders and MIME_TYPES_ALL supplies
		// four arguments; with true, three and three.
		String where = ignoreBucket ? "(" + MediaStore.Images.Media.MIME_TYPE + " in (?, ?, ?))" : "("
				+ MediaStore.Images.Media.MIME_TYPE + " in (?, ?, ?)) AND  "
				+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
		String[] args = ignoreBucket ? IMAGE_MIME_TYPES : MIME_TYPES_ALL;

		return MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
			where,
			args, MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " DESC");
	}

	private static Cursor queryVideos(ContentResolver cr, boolean ignoreBucket) {

		// Videos are never filtered by MIME type; with ignoreBucket true, every external video is
		// returned.
		String where = ignoreBucket ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
		String[] args = ignoreBucket ? null : BUCKET_ARGS;

		return MediaStore.Images.Media.query(
			cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
			where, args, MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " DESC");
	}

	private static GalleryItem readItem(Cursor cursor, boolean video) {

		final long id = cursor.getLong(0);
		long date_taken = cursor.getLong(2);
		final String data = cursor.getString(1);
		// A zero date taken falls back to column 7, the modified date.
		if (date_taken == 0) {
			// If date_taken equals 0, use date_modified
			date_taken = cursor.getLong(7);
		}
		String title = cursor.getString(3);
		// An empty or null title falls back to the file path.
		if (TextUtils.isEmpty(title)) {
			title = data;
		}

		Log.i(TAG, "  _id=" + id + " title=" + title + "  date_taken=" + date_taken + " data_path=" + data);

		// For image id 42 this is the external images content URI with "/42" appended; videos use
		// the video content URI instead.
		final String imageUri = Uri.withAppendedPath(
				video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				String.valueOf(id))
				.toString();

		// The video projection has no orientation column, so videos get 0.
		final int orientation = video ? 0 : cursor.getInt(9);

		return new GalleryItem(
			imageUri, id,
			data,
			cursor.getString(6),
			date_taken,
			title,
			orientation,
			cursor.getDouble(4),
			cursor.getDouble(5),
			cursor.getLong(8),
			video);
	}

	/**
	 * Keyed by folder: rows arrive newest first and each put overwrites, so each folder ends up
	 * mapped to its oldest matching image.
	 */
	public static HashMap<String, GalleryItem> getImageMap(ContentResolver cr) {
		HashMap<String, GalleryItem> imagesMap = new HashMap<String, GalleryItem>();
		String where = "(" + MediaStore.Images.Media.MIME_TYPE + " in (?, ?, ?)) AND  "
				+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
		String[] args = MIME_TYPES_AND_MEDS;
		Cursor cur = MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_PROJECTION, where, args,
				MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " DESC");
		if (cur.getCount() > 0 && cur.moveToFirst()) {

			do {
				GalleryItem item = readItem(cur, false);
				imagesMap.put(item.getFolder(), item);

			} while (cur.moveToNext());
		}

		if (!cur.isClosed()) {
			cur.close();
		}
		return imagesMap;
	}

	/**
	 * Images are put first and videos second, so a video sharing a folder key with an image
	 * replaces it.
	 */
	public static Map<String, GalleryItem> getImageAndVideoMap(ContentResolver cr) {
		Map<String, GalleryItem> imageVideoMap = new HashMap<String, GalleryItem>();
		String otherWhere = "(" + MediaStore.Images.Media.MIME_TYPE + " in (?, ?, ?)) AND  "
				+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
		String[] otherArgs = MIME_TYPES_ALL;
		Cursor cur = MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_PROJECTION,
				otherWhere, otherArgs,
				MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " DESC");

		if (cur.getCount() > 0 && cur.moveToFirst()) {
			do {
				GalleryItem item = readItem(cur, false);
				imageVideoMap.put(item.getFolder(), item);

			} while (cur.moveToNext());
		}

		if (!cur.isClosed()) {
			cur.close();
		}

		String videoWhere = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
		String[] videoArgs = BUCKET_ARGS;
		cur = MediaStore.Images.Media.query(
			cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
			videoWhere, videoArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID
					+ " DESC");

		if (cur.getCount() > 0 && cur.moveToFirst()) {
			do {
				GalleryItem item = readItem(cur, true);
				imageVideoMap.put(item.getFolder(), item);

			} while (cur.moveToNext());
		}

		if (!cur.isClosed()) {
			cur.close();
		}

		return imageVideoMap;
	}

	/**
	 * Removes the file extension from a File.
	 * 
	 * @param file the File
	 */
	public static String getTitleWithoutExtension(File file) {
		String title = file.getTitle();
		String fileExtension = file.getFileExtension();

		// Delegates to stripExtension with the Drive file's title and extension.
		return stripExtension(title, fileExtension);
	}

	public static String stripExtension(String title, String fileExtension) {

		// For "photo.jpg" with extension "jpg": 9 - (1 + 3) = 5, giving "photo". The title must
		// end in a dot plus the extension.
		return title.substring(0, title.length() - (1 + fileExtension.length()));
	}

	public static boolean containsTitle(Collection<File> collection, String imageTitle) {

		boolean contains = false;

		for (File file : collection) {

			String filename = GalleryQuery.getTitleWithoutExtension(file);

			// The match is exact and case-sensitive; the loop stops at the first match.
			if (imageTitle.equals(filename)) {
				contains = true;
				break;
			}

		}

		return contains;
	}

	public static boolean exceedsTotalSizeLimit(List<GalleryItem> items) {

		long picturesSize = 0;
		for (GalleryItem item : items) {
			// File.length returns 0 for a missing file, so missing paths add nothing to the total.
			picturesSize += new java.io.File(item.getPath()).length();
		}
		if (picturesSize > MAX_UPLOAD_SIZE_BYTES) {
			return true;
		}

		return false;
	}

	public static boolean isLargeFile(GalleryItem item) {
		// Checks a single file against the same limit that exceedsTotalSizeLimit applies to the
		// sum.
		if (new java.io.File(item.getPath()).length() > MAX_UPLOAD_SIZE_BYTES) {
			return true;
		}
		return false;
	}

	public static void deleteStoredFile(Context context, String path) {

		// The path is first mapped through MediaStoreHelper.getMediaPath, unlike deleteFile, which
		// uses the path as given.
		String fileToDelete = MediaStoreHelper.getMediaPath(path);
		boolean result = new java.io.File(fileToDelete).delete();
		AppLog.logDebugWithTag(TAG, "Delete file: " + (result ? "success" : "failure") + " - " + fileToDelete);
		// The rescan lets the media store update its entry and runs whether or not the delete
		// succeeded.
		MediaScannerConnection.scanFile(context,
			new String[] { fileToDelete }, null, null);

	}

	public static void deleteFile(Context context, String fileToDelete) {

		boolean result = new java.io.File(fileToDelete).delete();
		AppLog.logDebugWithTag(TAG, "Delete: " + (result ? "success" : "failure") + " - " + fileToDelete);

		MediaScannerConnection.scanFile(context,
			new String[] { fileToDelete }, null, null);
	}

}
