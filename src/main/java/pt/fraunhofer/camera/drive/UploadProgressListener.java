/*
 * Logs resumable upload progress as a whole percentage and logs once on completion; the initiation
 * and not-started states are ignored. DriveHelper attaches it only when direct upload is turned
 * off.
 */
package pt.fraunhofer.camera.drive;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class UploadProgressListener implements MediaHttpUploaderProgressListener {
    private static final String TAG = "b";

    @Override
    public void progressChanged(MediaHttpUploader uploader) throws IOException {
        switch (uploader.getUploadState()) {
            case INITIATION_STARTED:
                break;
            case INITIATION_COMPLETE:
                break;
            case MEDIA_IN_PROGRESS:
                // getProgress gives a fraction, so 0.456 becomes 45 after multiplying by 100 and
                // truncating in the int cast.
                AppLog.logDebugWithTag(TAG, "Upload in progress" + ": " + (int) (uploader.getProgress() * 100) + "%");
                break;
            case MEDIA_COMPLETE:
                AppLog.logDebugWithTag(TAG, "Upload complete");
                break;
            case NOT_STARTED:
                // Nothing to do
                break;
        }
    }

}
