/*
 * Saves camera images by queueing requests on the inherited ImageSaveQueue; process handles each
 * task. Crop requests write a cropped copy and a rotated copy into the app cache directory.
 * Requests without data copy an existing temporary file into the gallery and then delete it. All
 * other requests write their bytes to the gallery through MediaStoreHelper. After each task the
 * current handler, if one is set, gets an empty message: 0 for a temp copy, 498 otherwise.
 */
package pt.fraunhofer.camera;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ImageSaver extends ImageSaveQueue
{
    private static final String TAG = "d";
    private final Context context;
    /**
     * Shared by every request: it is read when a task is processed, not when it is queued.
     */
    private Handler handler;
    private boolean cropPending = false;

    public ImageSaver(Context context, Handler handler) {
        // Sets the capacity of the inherited queue before any request can be enqueued.
        super.queueCapacity = 3;
        this.context = context;
        this.handler = handler;
    }

    public void saveImage(final byte[] data, final String title, final Location loc, final int width, final int height, final int orientation, final long dateTaken, Handler handler)
    {
        final SaveRequest item = new SaveRequest();
        item.data = data;
        // The Location is copied, so later changes to the caller's object do not reach the queued
        // request.
        item.location = (loc != null) ? new Location(loc) : null;
        item.width = width;
        item.height = height;
        item.orientation = orientation;
        item.title = title;
        item.dateTaken = dateTaken;
		// Replaces the shared handler, so tasks queued earlier also report to this handler when
		// they finish.
		this.handler = handler;
        enqueue(item);
    }

    public void saveTempFile(final String path, final Location loc, final int width, final int height, final int orientation, Handler handler)
    {
        final SaveRequest item = new SaveRequest();
        item.data = null;
        item.path = path;
		item.location = (loc != null) ? new Location(loc) : null;
        item.width = width;
        item.height = height;
		// The queue time serves as date taken, and copyTempToGallery also derives the gallery
		// title from it.
		item.dateTaken = System.currentTimeMillis();
        item.orientation = orientation;
		this.handler = handler;
        enqueue(item);
    }

	/**
	 * Queues image bytes to be stored as a rotated copy and a cropped copy in the cache directory.
	 * 
	 * @param data Image bytes
	 * @param title Image title
	 * @param orientation Image orientation
	 * @param cropId Crop parameter passed on to the cropped copy
	 */
	public void cropAndSave(final byte[] data, final String title, final int orientation, final int cropId) {
		// The flag belongs to the request, so only this request takes the crop branch.
		final SaveRequest item = new SaveRequest();
		item.crop = true;
		item.data = data;
		item.orientation = orientation;
		item.title = title;
		item.cropId = cropId;
		enqueue(item);
	}

	@Override
    public void process(Object task)
    {
		SaveRequest request = (SaveRequest) task;

        // The crop flag is checked first, so a crop request is never written to the gallery even
        // though it carries data.
        if (request.crop) {
			// crop/rotate file ready to be saved
			String cropDir = context.getCacheDir().getAbsolutePath();
			String rotatedFilePath = cropDir + "/" + request.title;
			String cropFilePath = cropDir + "/crop_" + request.title;
			// Both names come from the title, e.g. "a.jpg" gives crop_a.jpg and a.jpg in the cache
			// directory; reusing a title overwrites both files.
			MediaStoreHelper.saveCroppedImage(cropFilePath, request.data, request.orientation, request.cropId);
			MediaStoreHelper.saveRotatedImage(rotatedFilePath, request.data, request.orientation);
			// cropAndSave never sets the handler, so this goes to whichever handler the last save
			// call set.
			if (handler != null) handler.sendEmptyMessage(498);
		}
        else if(request.data == null) {
			// file already exists in a temporary location
			copyTempToGallery(request.path,request.location,request.width,request.height,request.orientation,request.dateTaken,request.jpegQuality);
			// This is sent even when the copy failed, because copyTempToGallery only logs its
			// IOException.
			if (handler != null) handler.sendEmptyMessage(0);
        }
        else {
			writeToGallery(request.title,request.data,request.location,request.width,request.height,request.orientation,request.dateTaken,request.jpegQuality);
			if (handler != null) handler.sendEmptyMessage(498);
        }
    }

    private void writeToGallery(String title, byte[] data, Location loc, int width, int height, int orientation, long dateTaken, int jpegQuality)
    {
		MediaStoreHelper.saveImage(context.getContentResolver(), title, dateTaken, loc, orientation, data, width, height);
    }

    private void copyTempToGallery(String path, Location loc, int width, int height, int orientation, long dateTaken, int jpegQuality) {
		try {
			byte[] data;
			RandomAccessFile randomAccess = new RandomAccessFile(path, "r");
			try {
				// The whole temporary file is read into memory, with its length cast to int.
				data = new byte[(int) randomAccess.length()];
				randomAccess.read(data);
			} finally {
				randomAccess.close();
			}
			// The stored title comes from dateTaken via Util.formatImageName, not from the
			// temporary file name.
			String title = Util.formatImageName(dateTaken);
			MediaStoreHelper.saveImage(context.getContentResolver(), title, dateTaken, loc, orientation, data, width, height);
			(new File(path)).delete(); //delete the temporary file, not required anymore
		} catch (IOException e) {
			// On failure the temporary file is not deleted.
			AppLog.logDebugWithTag(TAG, "IOException copying temp to gallery dest" + e.getMessage());
		}
    }

    /**
     * Each enqueue method fills only some fields; the rest keep their defaults, e.g. a crop
     * request has a null location and width 0.
     */
    private static class SaveRequest
    {
        byte[] data;
        Location location;
        int width;
        int height;
        long dateTaken;
		int jpegQuality;
        int orientation;
        String title;
        String path;
        int cropId;
        boolean crop;
    }

}
