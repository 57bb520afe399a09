/*
 * Drives one camera session through the activity lifecycle: onResume opens the camera, picks a
 * camcorder profile, registers for media broadcasts, checks free storage and starts the preview,
 * and onPause finishes any recording before stopping the preview and releasing the camera.
 * surfaceChanged supplies the SurfaceHolder that both the preview and MediaRecorder need, so a
 * recording cannot be prepared before it arrives. Starting runs prepareMediaRecorder, which
 * unlocks the camera for MediaRecorder and builds the output path and ContentValues. Stopping
 * reads the path and values back in addVideoToMediaStore before releaseMediaRecorder clears them.
 * The recording, paused and previewing flags, together with the shutter button's enabled state,
 * gate these transitions, and results from PreviewActivity either delete the clip or open the
 * gallery dialog.
 */
package pt.fraunhofer.camera.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.fraunhofer.camera.GalleryQuery;
import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.camera.Util;
import pt.fraunhofer.camera.drive.DriveSyncManager;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

/**
 * Records video with the legacy Camera and MediaRecorder APIs over a SurfaceView preview. Start
 * and stop requests go through RecordHandler, which disables the shutter button while one is
 * handled, so repeated taps collapse into one. Each finished clip is inserted into the media
 * store, passed to DriveSyncManager, and then shown in PreviewActivity.
 */
public class RecordVideoActivity extends FragmentActivity
        implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
        SurfaceHolder.Callback, ShutterButton.OnShutterButtonListener {

    private static final String TAG = RecordVideoActivity.class.getSimpleName();
    private static final String PREVIEW_VALIDATE_KEY = TAG + ".key_validate_video_preview";

    private Camera camera;
    private Camera.Parameters cameraParameters;

    private SurfaceHolder surfaceHolder;
    private SurfaceView cameraPreview;
    /**
     * Set only when the camera cannot be opened; nothing in this class clears it, so every later
     * onResume returns at once while the activity finishes.
     */
    private boolean cameraError = false;

    private TextView elapsedTimeView;
    private View recordingIcon;

    private Point screenSize;
    private VideoPreviewFrameLayout previewFrame;
    /**
     * Replaced in onCreate by the screen's own ratio; setCameraParameters uses it to pick the
     * closest supported preview size.
     */
    private double aspectRatio = 16.0 / 9.0;
    private ActivityHeader activityHeader;
    private ShutterButton shutterButton;

    private final CameraErrorCallback cameraErrorCallback = new CameraErrorCallback();

    /**
     * Free bytes from MediaStoreHelper, or a negative status code (-1, -2 or -3) that
     * checkStorageStatus maps to a message; values under the low-storage threshold are forced to
     * 0.
     */
    private long availableSpace;

    private boolean recording = false;
    private boolean paused = false;
    private boolean previewing = false;

    private ContentResolver contentResolver;

    private CamcorderProfile camcorderProfile;

    private MediaRecorder mediaRecorder;

    /**
     * Uptime in milliseconds at the moment MediaRecorder.start succeeded; the elapsed-time text,
     * the two-second stop guard and the stored duration all subtract from it.
     */
    private long recordStartTime;

    /**
     * Set by prepareVideoValues and cleared by releaseMediaRecorder; stopRecording copies it into
     * currentVideoFilename first, so the path outlives the recorder for the preview, Drive sync
     * and deletion.
     */
    private String outputFilePath;
    /**
     * Built while the recorder is prepared and consumed, then nulled, by addVideoToMediaStore, so
     * each clip gets a fresh row.
     */
    private ContentValues currentVideoValues;
    private String mimeType;
    private String currentVideoFilename;
    private Uri currentVideoUri;

    private Handler handler;

    private GuideMeFacade guideMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_fragment_recordvideoactivity);

        guideMe = GuideMeFacade.getInstance();

        // Messages for timers, the screen flag and start/stop requests all go through this
        // handler, which holds the activity only weakly.
        handler = new RecordHandler(this);
        contentResolver = getContentResolver();

        previewFrame = (VideoPreviewFrameLayout) findViewById(R.id.frame);
        cameraPreview = (SurfaceView) findViewById(R.id.camera_preview);

        activityHeader = (ActivityHeader) findViewById(R.id.activity_header);
        activityHeader.setHeaderBackgroundColor(this, R.color.background_color_transparent);

        shutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        shutterButton.setOnShutterButtonListener(this);
        shutterButton.requestFocus();

        elapsedTimeView = (TextView) findViewById(R.id.text_view_elapsed_time);
        recordingIcon = findViewById(R.id.icon_recording);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Screen proportions in pixels decide the preview aspect, so the preview fills the display
        // as closely as the camera allows.
        aspectRatio = Util.getAspectRatio(screenSize.x, screenSize.y);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failed open has already shown the error and called finish, so the camera is not
        // retried.
        if (cameraError) {
            return;
        }
        paused = false;

        // releaseCamera clears previewing, so after a normal onPause this block reopens the
        // camera.
        if (!previewing) {
            camera = null;

            try {
                // Camera.open() opens the first back-facing camera and returns null when the
                // device has none, which the check below treats the same as an exception.
                camera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (camera == null) {
                cameraError = true;
                showErrorAndExit(getString(R.string.camera_error));
                return;
            }

            // One device model reported by Build.MODEL gets the low-quality profile; every other
            // model gets the high-quality one.
            camcorderProfile = CamcorderProfile.get(Build.MODEL.equals("GT-I9100") ?
                    CamcorderProfile.QUALITY_LOW : CamcorderProfile.QUALITY_HIGH);

            SurfaceHolder holder = cameraPreview.getHolder();
            if (holder != null) {
                holder.addCallback(this);
            }
        }

        registerMediaReceiver();
        updateStorageSpace();
        shutterButton.setClickable(true);
        shutterButton.setEnabled(true);

        startCameraPreview();
    }

    /**
     * Removes all five message kinds, so no delayed timer tick, screen-flag change or queued
     * start/stop runs after the activity is paused.
     */
    private void cancelPendingMessages() {
        if (handler != null) {
            handler.removeMessages(RecordHandler.MSG_UPDATE_RECORD_TIME);
            handler.removeMessages(RecordHandler.MSG_UPDATE_RECORDING_ICON);
            handler.removeMessages(RecordHandler.MSG_ALLOW_SCREEN_ON);
            handler.removeMessages(RecordHandler.MSG_SHUTTER_BUTTON);
            handler.removeMessages(RecordHandler.MSG_STOP_RECORDING_AFTER_WARM_UP);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMediaReceiver();

        stopCameraPreview();

        paused = true;
        cancelPendingMessages();

        allowScreenTimeout();

        // The recorder holds the unlocked camera, so any recording is stopped and its recorder
        // released before releaseCamera runs; a clip in progress is still saved and its preview
        // launched.
        stopRecording(true);
        stopCameraPreview();
        releaseCamera();

        // The blink and timer loops were cancelled above and will not hide these views themselves.
        recordingIcon.setVisibility(View.GONE);
        elapsedTimeView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    public void onBackButtonClick(View v) {
        handleBackPressed();
    }

    /**
     * Mirrors the shutter button while recording, so back acts as stop; when idle it simply closes
     * the activity.
     */
    private void handleBackPressed() {
        if (paused) {
            return;
        }
        if (recording) {
            // Stops are refused during the first two seconds: a press 1500 ms after start does
            // nothing, one at 2300 ms sends the stop message.
            boolean shouldStop = SystemClock.uptimeMillis() - recordStartTime >= 2000;
            // A disabled button means a start or stop is already being handled, so a second
            // request is dropped.
            if (shouldStop && shutterButton.isEnabled()) {
                handler.sendEmptyMessage(RecordHandler.MSG_STOP_RECORDING_AFTER_WARM_UP);
            }
        } else {
            finish();
        }
    }

    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts without an action are ignored so equals is never called on null.
            if (action == null) {
                return;
            }

            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_CHECKING)
                    || action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                // Each mount, unmount, check or scan result re-reads free space, which can close
                // the activity.
                updateStorageSpace();
            }
        }
    };

    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        // These media broadcasts carry file: URIs as data, and a filter with no data scheme would
        // not match them.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
    }

    private void unregisterMediaReceiver() {
        try {
            // Throws IllegalArgumentException when the receiver was never registered, for example
            // when onResume returned early on a camera error and onPause still runs.
            unregisterReceiver(mediaReceiver);
        } catch (final IllegalArgumentException e) {
            AppLog.logDebugWithTag(TAG, "Receiver not registered!");
        }
    }

    private void updateStorageSpace() {
        availableSpace = MediaStoreHelper.getAvailableStorage();

        AppLog.logDebugWithTag(TAG, "AVAILABLE SPACE: " + availableSpace);
        //Less than 50000000 bytes is treated as low storage
        if (availableSpace >= 0 && availableSpace < 50000000) {
            availableSpace = 0;
        }

        checkStorageStatus();
    }

    private void checkStorageStatus() {
        String errorMessage = null;

        // Each status code gets its own message; any other value below 1, including the clamped 0,
        // means low storage.
        if (availableSpace == -1L) {
            errorMessage = getString(R.string.no_storage);
        } else if (availableSpace == -2L) {
            errorMessage = getString(R.string.preparing_sd);
        } else if (availableSpace == -3L) {
            errorMessage = getString(R.string.access_sd_fail);
        } else if (availableSpace < 1L) {
            errorMessage = getString(R.string.low_storage);
        }

        if (errorMessage != null) {
            // The dialog is started and the activity finishes, so storage problems end the session
            // rather than just warning.
            showErrorAndExit(errorMessage);
        }
    }

    private void showInformDialog(String message) {
        Intent informDialogIntent = new Intent(this, InformDialogActivity.class);
        informDialogIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE, message);
        // Same as showInformDialogAndExit except for this type extra.
        informDialogIntent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(informDialogIntent);
    }

    private void showErrorAndExit(String message) {
        showInformDialog(message);
        finish();
    }

    private void updateElapsedTime() {
        if (!recording) {
            elapsedTimeView.setVisibility(View.GONE);
            return;
        }

        long now = SystemClock.uptimeMillis();
        long delta = now - recordStartTime;

        String text = getString(R.string.elapsedTime)  + ": " + Util.formatDuration(delta);

        elapsedTimeView.setText(text);

        // Aligns ticks to whole seconds since the start: at delta 2350 ms the next update comes
        // 650 ms later, at exactly 3000 ms.
        long next = 1000 - delta % 1000;//Update the elapsed time every second
        handler.sendEmptyMessageDelayed(RecordHandler.MSG_UPDATE_RECORD_TIME, next);
    }

    private void updateRecordingIcon() {
        if (!recording) {
            recordingIcon.setVisibility(View.GONE);
            return;
        }

        //Blink the recording icon
        if (recordingIcon.getVisibility() == View.VISIBLE) {
            recordingIcon.setVisibility(View.INVISIBLE);
        } else {
            recordingIcon.setVisibility(View.VISIBLE);
        }
        // The loop reposts itself every 500 ms and stops by itself once recording is false, hiding
        // the icon on its last run.
        handler.sendEmptyMessageDelayed(RecordHandler.MSG_UPDATE_RECORDING_ICON, 500);
    }

    private void showInformDialogAndExit(String message) {
        Intent dialogIntent = new Intent(this, InformDialogActivity.class);
        dialogIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE, message);
        startActivity(dialogIntent);
        finish();
    }

    /**
     * Registered on the camera in startCameraPreview; any camera error shows the generic camera
     * message and closes the activity.
     */
    private class CameraErrorCallback implements Camera.ErrorCallback {
        @Override
        public void onError(int error, Camera camera) {
            showInformDialogAndExit(getString(R.string.camera_error));
        }
    }

    /**
    * when surfaceChanged is invoked, it provides the desired size of the surface
    */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A holder without a surface cannot back a preview, so the call is ignored and the stored
        // holder kept.
        if (holder.getSurface() == null) {
            AppLog.logDebugWithTag(TAG, "holder.getSurface() == null");
            return;
        }

        AppLog.logDebugWithTag(TAG, "Holder: " + width + ", " + height);
        // Stored for startCameraPreview and prepareMediaRecorder, which both need the current
        // holder.
        surfaceHolder = holder;

        // While paused or without a camera, only the holder is kept; onResume restarts the preview
        // with it.
        if (paused || camera == null) {
            return;
        }

        // When the preview already runs and the surface is still being created, only the display
        // is attached; any other change stops a recording without showing its preview and restarts
        // the preview.
        if (previewing && holder.isCreating()) {
            bindPreviewDisplay(holder);
        } else {
            stopRecording(false);
            startCameraPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no holder, prepareMediaRecorder returns before creating a recorder, so a start
        // fails until a new surface arrives.
        surfaceHolder = null;
    }

    private void bindPreviewDisplay(SurfaceHolder holder) {
        try {
            // On failure the camera is released and the error rethrown as a RuntimeException,
            // ending the activity.
            camera.setPreviewDisplay(holder);
        } catch (Throwable e) {
            releaseCamera();
            throw new RuntimeException("setPreviewDisplay failed", e);
        }
    }

    /**
     * Maps the display rotation to a preview rotation: for example ROTATION_0 (portrait) sets 90
     * degrees and ROTATION_270 sets 180.
     */
    private void updateDisplayOrientation() {
        int displayRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        switch (displayRotation) {
            case Surface.ROTATION_0://portrait
                camera.setDisplayOrientation(90);
                break;

            case Surface.ROTATION_90://landscape
            case Surface.ROTATION_180://reverse portrait
                camera.setDisplayOrientation(0);
                break;

            case Surface.ROTATION_270://reverse landscape
                camera.setDisplayOrientation(180);
                break;

            default:
                AppLog.logDebugWithTag(TAG,
                        "Unexpected displayRotation at setDisplayOrientation");
        }
    }

    /**
     * Clearing previewing here is what makes the next onResume reopen the camera.
     */
    private void releaseCamera() {
        if (camera != null) {
            AppLog.logDebugWithTag(TAG, "Closing camera.");
            camera.release();
            camera.setErrorCallback(null);
            camera = null;
            previewing = false;
        }
    }

    private void startCameraPreview() {
        // Requires an open camera; the error callback is set again on each preview start.
        camera.setErrorCallback(cameraErrorCallback);

        // A running preview is stopped first, because the camera's preview size must not change
        // while it runs.
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }

        bindPreviewDisplay(surfaceHolder);
        updateDisplayOrientation();
        setCameraParameters();

        try {
            camera.startPreview();
            previewing = true;
        } catch (Throwable e) {
            releaseCamera();
            throw new RuntimeException("startPreview failed", e);
        }
    }

    private void stopCameraPreview() {
        // Only stops a preview that the flag reports as running on an open camera.
        if (camera != null && previewing) {
            camera.stopPreview();
        }
    }

    @Override
    public void onShutterButtonClick() {
        if (recording) {
            boolean shouldStop = SystemClock.uptimeMillis() - recordStartTime >= 2000;
            if (shouldStop && shutterButton.isEnabled()) {
                handler.sendEmptyMessage(RecordHandler.MSG_STOP_RECORDING_AFTER_WARM_UP);
            }
        } else {
            handler.sendEmptyMessage(RecordHandler.MSG_SHUTTER_BUTTON);
        }
    }

    public void onActionButtonClick(View v) {
        AppLog.logDebugWithTag(TAG, "onActionButtonClick");
        onShutterButtonClick();
    }

    private void startRecording() {
        // Cleared so a failed start does not leave the previous clip's URI in place.
        currentVideoUri = null;

        prepareMediaRecorder();

        // prepareMediaRecorder leaves this null when the camera or surface is missing.
        if (mediaRecorder == null) {
            AppLog.logErrorWithTag(TAG, "Failed to initialize media recorder!");
            return;
        }

        // Broadcasts a pause command to the music service before capture begins.
        pauseMusicPlayback();

        try {
            AppLog.logDebugWithTag(TAG, "Starting media recorder.");
            mediaRecorder.start();
        } catch (final Exception e) {
            AppLog.logErrorWithTag(TAG, "Could not start media recorder: " + e);
            releaseMediaRecorder();
            // prepareMediaRecorder unlocked the camera for the recorder; locking it again returns
            // control to this activity after the failed start.
            camera.lock();
            return;
        }

        // The recording flag and start time are only set after start succeeded, so stopRecording
        // never stops a recorder that did not start.
        recording = true;
        recordStartTime = SystemClock.uptimeMillis();
        updateRecordingUi(true);
        keepScreenOnForever();

        shutterButton.setClickable(true);
        shutterButton.setEnabled(true);
    }

    /**
     * MediaRecorder accepts its settings only in this order: camera, sources, profile, output
     * file, preview surface, then prepare.
     */
    private void prepareMediaRecorder() {
        if (camera == null) {
            AppLog.logErrorWithTag(TAG, "mCameraDevice is null.");
            return;
        }

        if (surfaceHolder == null) {
            AppLog.logVerbose(TAG, "Surface holder is null. Wait for surface changed.");
            return;
        }

        mediaRecorder = new MediaRecorder();

        // Unlocking lets MediaRecorder's process use the camera; setCamera needs an unlocked
        // camera.
        camera.unlock();
        mediaRecorder.setCamera(camera);

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        mediaRecorder.setProfile(camcorderProfile);

        setRecordingLocation();
        // Fills outputFilePath, which the next call reads, so this must precede setOutputFile.
        prepareVideoValues(camcorderProfile.fileFormat);

        mediaRecorder.setOutputFile(outputFilePath);

        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        // Every clip is tagged for a 90-degree rotation, independent of the rotation chosen in
        // updateDisplayOrientation.
        mediaRecorder.setOrientationHint(90);

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            AppLog.logErrorWithTag(TAG, "prepare failed for: " + outputFilePath);
            e.printStackTrace();
            releaseMediaRecorder();
            // The recorder is released before rethrowing, which also removes any empty output
            // file.
            throw new RuntimeException(e);
        }

        // Listeners are attached only once prepare succeeded; stopRecording detaches them before
        // stopping.
        mediaRecorder.setOnErrorListener(this);
        mediaRecorder.setOnInfoListener(this);

        AppLog.logDebugWithTag(TAG, "CURRENT VIDEO VALUES NULL? " + (currentVideoValues == null));
    }

    private void setRecordingLocation() {
        Location loc = guideMe.getLocation();
        if (loc != null) {
            // MediaRecorder takes the coordinates as floats, so they are narrowed from double
            // here.
            mediaRecorder.setLocation((float) loc.getLatitude(), (float) loc.getLongitude());
        }
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            AppLog.logDebugWithTag(TAG, "Releasing media recorder.");
            // Runs before reset and release so a zero-length file from a failed start is removed.
            deleteEmptyOutputFile();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }

        // Cleared even when the file was kept; stopRecording has already copied the path to
        // currentVideoFilename.
        outputFilePath = null;
    }

    private void deleteEmptyOutputFile() {
        if (outputFilePath != null) {
            File outFile = new File(outputFilePath);
            // File.length() is also 0 for a missing file, but delete then returns false and
            // nothing is logged.
            if (outFile.length() == 0 && outFile.delete()) {
                AppLog.logDebugWithTag(TAG, "Empty file deleted: " + outputFilePath);
                outputFilePath = null;
            }
        }
    }

    private void pauseMusicPlayback() {
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        sendBroadcast(intent);
    }

    private void prepareVideoValues(int outputFileFormat) {
        long timeMillis = System.currentTimeMillis();
        // The title follows yyyyMMdd_HHmmss from the current time, and the display name adds the
        // extension chosen from the output format.
        String title = formatDate(timeMillis);
        String displayName = title + fileExtension(outputFileFormat);

        mimeType = mimeTypeFor(outputFileFormat);

        outputFilePath = MediaStoreHelper.getMediaPath(displayName);

        currentVideoValues = new ContentValues(7);
        currentVideoValues.put(MediaStore.MediaColumns.TITLE, title);
        currentVideoValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        currentVideoValues.put(MediaStore.Video.VideoColumns.DATE_TAKEN, timeMillis);
        currentVideoValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        currentVideoValues.put(MediaStore.Video.Media.DATA, outputFilePath);
        // Stored as width, "x", height, for example "1920x1080" for a 1920 by 1080 profile.
        currentVideoValues.put(MediaStore.Video.VideoColumns.RESOLUTION,
                Integer.toString(camcorderProfile.videoFrameWidth) + "x"
                        + Integer.toString(camcorderProfile.videoFrameHeight));

        Location loc = guideMe.getLocation();
        if (loc != null) {
            currentVideoValues.put(MediaStore.Video.VideoColumns.LATITUDE, loc.getLatitude());
            currentVideoValues.put(MediaStore.Video.VideoColumns.LONGITUDE, loc.getLongitude());
        }

        AppLog.logVerbose(TAG, "New video filename: " + outputFilePath);
    }

    private void addVideoToMediaStore() {
        AppLog.logDebugWithTag(TAG, "Adding video to media store.");

        // Both checks are needed: values are missing if already consumed, and the filename is null
        // when stopping failed.
        if (currentVideoValues == null) {
            AppLog.logDebugWithTag(TAG, "mCurrentVideoValues is null!");
            return;
        }

        if (currentVideoFilename == null) {
            AppLog.logDebugWithTag(TAG, "mCurrentVideoFilename is null!");
            return;
        }

        Uri videoTable = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        File f = new File(currentVideoFilename);
        // The size is read from the finished file, so this must run after MediaRecorder.stop.
        currentVideoValues.put(MediaStore.Video.VideoColumns.SIZE, f.length());

        // Duration is measured by uptime, not from the file: a start at 10,000 ms and a stop at
        // 25,400 ms stores 15,400.
        long duration = SystemClock.uptimeMillis() - recordStartTime;

        if (duration > 0) {
            currentVideoValues.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }

        try {
            currentVideoUri = contentResolver.insert(videoTable, currentVideoValues);
        } catch (Exception e) {
            AppLog.logErrorWithTag(TAG, "Failed to insert video into database! ");
            e.printStackTrace();
            currentVideoUri = null;
            // A failed insert also clears the filename, so the Drive sync, preview and deletion
            // steps that follow see null.
            currentVideoFilename = null;
        } finally {
            AppLog.logVerbose(TAG, "Current video URI: " + currentVideoUri);
        }

        // Consumed here, so a second call for the same clip returns at the first check.
        currentVideoValues = null;
    }

    private String formatDate(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return df.format(date);
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        AppLog.logErrorWithTag(TAG, "MediaRecorder error. what=" + what + ". extra=" + extra);

        // Only the unknown-error code stops the recording and re-checks storage; other codes are
        // only logged.
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
            stopRecording(true);
            checkStorageStatus();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Each limit stops the recording only if one is in progress; reaching the file-size limit
        // also re-checks storage, which may close the activity.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            if (recording) {
                stopRecording(true);
                AppLog.logVerbose(TAG, "Media recorder max duration reached!");
            }
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            if (recording) {
                stopRecording(true);
                checkStorageStatus();
                AppLog.logVerbose(TAG, "Media recorder max file size reached!");
            }
        }
    }

    private void stopRecording(boolean showPreview) {
        // Returns at once when nothing is recording, so onPause and surfaceChanged can call it
        // freely.
        if (!recording) {
            return;
        }

        try {
            AppLog.logDebugWithTag(TAG, "Stop media recorder.");

            // Detached first so an error or info event raised during stop cannot call back into
            // this method while recording is still true.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            // MediaRecorder.stop throws when no valid data was recorded; the catch then drops the
            // filename and deletes the partial file.
            mediaRecorder.stop();
            currentVideoFilename = outputFilePath;
        } catch (Exception e) {
            AppLog.logErrorWithTag(TAG, "failed to stop media recorder! ");
            e.printStackTrace();
            currentVideoFilename = null;
            if (outputFilePath != null) {
                deleteRecordingFile(outputFilePath);
            }
        }

        recording = false;
        updateRecordingUi(false);
        // After a clip the screen stays on for SCREEN_DELAY, then MSG_ALLOW_SCREEN_ON lets it time
        // out.
        keepScreenOn();
        addVideoToMediaStore();
        // Receives the kept path, or null when the stop or the media store insert failed.
        DriveSyncManager.getInstance().saveFile(currentVideoFilename, mimeType);
        // Must come after addVideoToMediaStore and the DriveSyncManager call, because it clears
        // outputFilePath.
        releaseMediaRecorder();

        if (showPreview) {
            launchPreview();
        }
    }

    private void launchPreview() {
        Intent previewIntent = new Intent(this, PreviewActivity.class);
        previewIntent.putExtra("PREVIEW_PATH", currentVideoFilename);
        previewIntent.putExtra("IS_VIDEO", true);
        // Request code 11 is matched in onActivityResult to keep or delete the clip.
        startActivityForResult(previewIntent, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.logDebugWithTag(TAG, "Activity Request Code: " + requestCode);

        // Request code 10 comes from GalleryItemDialogActivity; result code 21 opens
        // GalleryItemActivity.
        if (requestCode == 10) {
            AppLog.logDebugWithTag(TAG, "Activity Result Code: " + resultCode);
            if (resultCode == 21) {
                Intent galleryIntent = new Intent(this.getApplicationContext(),
                        GalleryItemActivity.class);
                startActivity(galleryIntent);
            }
        } else if (requestCode == 11
                && resultCode == PreviewActivity.RESULT_CANCELED) {
            // A cancelled preview deletes the clip on a background thread, which reads
            // currentVideoFilename when it runs.
            new Thread() {
                @Override
                public void run() {
                    GalleryQuery.deleteFile(RecordVideoActivity.this, currentVideoFilename);
                }
            }.start();
        } else if (requestCode == 11) {
            // A kept clip is reported saved, with the way to the gallery or back to the camera.
            startActivityForResult(new Intent(this, GalleryItemDialogActivity.class), 10);
        }
    }

    private void deleteRecordingFile(String path) {
        File f = new File(path);
        if (!f.delete()) {
            AppLog.logErrorWithTag(TAG, "Could not delete file: " + path);
        }
    }

    private void allowScreenTimeout() {
        // The pending delayed clear is removed too, so the flag is cleared once and not cleared
        // again later.
        handler.removeMessages(RecordHandler.MSG_ALLOW_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void keepScreenOn() {
        handler.removeMessages(RecordHandler.MSG_ALLOW_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The flag is set now and cleared after SCREEN_DELAY, unless a later call removes the
        // message first.
        handler.sendEmptyMessageDelayed(RecordHandler.MSG_ALLOW_SCREEN_ON,
                RecordHandler.SCREEN_DELAY);
    }

    private void keepScreenOnForever() {
        // No delayed clear is posted, so the screen stays on until another call changes it; used
        // while recording.
        handler.removeMessages(RecordHandler.MSG_ALLOW_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity alive.
     */
    private static class RecordHandler extends Handler {
        private final WeakReference<RecordVideoActivity> activityRef;

        public static final int MSG_UPDATE_RECORD_TIME = 3;
        public static final int MSG_UPDATE_RECORDING_ICON = 4;
        public static final int MSG_ALLOW_SCREEN_ON = 5;
        public static final int MSG_SHUTTER_BUTTON = 6;
        public static final int MSG_STOP_RECORDING_AFTER_WARM_UP = 7;

        /**
         * Two minutes: 2 × 60 × 1000 = 120,000 ms.
         */
        private static final int SCREEN_DELAY = 2 * 60 * 1000;

        public RecordHandler(RecordVideoActivity recordVideoActivity) {
            activityRef = new WeakReference<>(recordVideoActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordVideoActivity recordVideoActivity = activityRef.get();

            // The activity has been collected, so the message is dropped.
            if (recordVideoActivity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_RECORD_TIME:
                    recordVideoActivity.updateElapsedTime();
                    break;
                case MSG_UPDATE_RECORDING_ICON:
                    recordVideoActivity.updateRecordingIcon();
                    break;
                case MSG_ALLOW_SCREEN_ON:
                    recordVideoActivity.getWindow()
                            .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case MSG_SHUTTER_BUTTON:
                    // The first request disables the button and removes queued start and stop
                    // messages; later duplicates find it disabled and do nothing; startRecording
                    // enables it again once recording runs.
                    if (recordVideoActivity.shutterButton.isEnabled()) {
                        recordVideoActivity.shutterButton.setClickable(false);
                        recordVideoActivity.shutterButton.setEnabled(false);
                        recordVideoActivity.handler.removeMessages(MSG_SHUTTER_BUTTON);
                        recordVideoActivity.handler.removeMessages(MSG_STOP_RECORDING_AFTER_WARM_UP);
                        recordVideoActivity.startRecording();
                    }
                    break;
                case MSG_STOP_RECORDING_AFTER_WARM_UP:
                    // Same guard as for starting; the button stays disabled during stopRecording,
                    // and onResume enables it again.
                    if (recordVideoActivity.shutterButton.isEnabled()) {
                        recordVideoActivity.shutterButton.setClickable(false);
                        recordVideoActivity.shutterButton.setEnabled(false);
                        recordVideoActivity.handler.removeMessages(MSG_SHUTTER_BUTTON);
                        recordVideoActivity.handler.removeMessages(MSG_STOP_RECORDING_AFTER_WARM_UP);
                        recordVideoActivity.stopRecording(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private void updateRecordingUi(boolean recording) {
        // Starting triggers the timer and blink loops immediately; stopping only changes the icon,
        // as both loops hide their views on their next run.
        if (recording) {
            shutterButton.setIconResource(this, R.drawable.ic_stop);
            elapsedTimeView.setVisibility(View.VISIBLE);
            updateElapsedTime();
            recordingIcon.setVisibility(View.VISIBLE);
            updateRecordingIcon();
        } else {
            shutterButton.setIconResource(this, R.drawable.ic_play);
        }
    }

    private void setCameraParameters() {
        // Parameters are read, changed locally and written back in one setParameters call at the
        // end.
        cameraParameters = camera.getParameters();
        cameraParameters.setRecordingHint(true);
        setFlashModeAuto(cameraParameters);
        setWhiteBalanceAuto(cameraParameters);
        setFocusModeContinuous(cameraParameters);

        enableVideoStabilization(cameraParameters);

        // Set preview size
        List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
        // Picks the supported preview size closest to the screen ratio, and the preview frame is
        // then laid out to that size.
        Camera.Size optimalSize = Util.getOptimalPreviewSize(sizes, aspectRatio);

        Util.layoutVideoPreview(optimalSize, previewFrame, screenSize);

        Camera.Size original = cameraParameters.getPreviewSize();
        // The preview size is only set when it differs from the current one.
        if (!original.equals(optimalSize)) {
            cameraParameters.setPreviewSize(optimalSize.width, optimalSize.height);
        }

        // The preview frame rate follows the camcorder profile, so preview and recording run at
        // the same rate.
        cameraParameters.setPreviewFrameRate(camcorderProfile.videoFrameRate);

        camera.setParameters(cameraParameters);
    }

    @SuppressLint("InlinedApi")
    private static void enableVideoStabilization(Camera.Parameters parameters) {
        // Stabilization is turned on only where the camera reports support for it.
        if (parameters.isVideoStabilizationSupported()) {
            parameters.setVideoStabilization(true);
        }
    }

    private static void setFocusModeContinuous(Camera.Parameters parameters) {
        List<String> focusList = parameters.getSupportedFocusModes();
        // Continuous video focus is set only where supported; otherwise the camera keeps its
        // current focus mode.
        if (focusList != null &&
                focusList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            AppLog.logDebugWithTag(TAG, "Settings focus mode");
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }

    private static void setWhiteBalanceAuto(Camera.Parameters cameraParameters) {
        cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
    }

    private static void setFlashModeAuto(Camera.Parameters cameraParameters) {
        List<String> flashList = cameraParameters.getSupportedFlashModes();
        // Auto flash is set only if the list exists and contains it.
        if (flashList != null && flashList.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        }
    }

    private String fileExtension(int outputFileFormat) {
        // Any format other than MPEG_4 is named .3gp.
        return (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4)
                ? ".mp4" : ".3gp";
    }

    private String mimeTypeFor(int outputFileFormat) {
        // Uses the same test as fileExtension, so the MIME type always matches the extension.
        return (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4)
                ? "video/mp4" : "video/3gpp";
    }
}
