/*
 * Runs a full-screen back-camera screen that takes one photo and hands the result back to the
 * activity that started it. Lifecycle callbacks open and release the camera, and the surface
 * callbacks start the preview once a surface exists. The shutter asks FocusManager for focus, and
 * the shot itself happens in capturePhoto(), one of the CameraEventListener callbacks. The JPEG
 * callback passes the bytes to an ImageSaver and shows a spinner; the saver's finished message
 * reaches ActivityHandler, which opens the preview screen. onActivityResult() then returns the
 * cropped file path and rotation, deletes a discarded file, or leads on to the gallery dialog,
 * while cameraMode, stopped, snapPending and waitingForAction decide which callbacks act.
 */
package pt.fraunhofer.camera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.media.CameraProfile;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.camera.FocusManager;
import pt.fraunhofer.camera.GalleryQuery;
import pt.fraunhofer.camera.ImageSaver;
import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.camera.Util;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

public class PhotoForResultActivity extends FragmentActivity implements SurfaceHolder.Callback,
        View.OnTouchListener, FocusManager.CameraEventListener, ShutterButton.OnShutterButtonListener {

    private static final String logTag = PhotoForResultActivity.class.getSimpleName();
    /**
     * Replaced in onCreate() by the ratio from Util.getAspectRatio(), so the 16:9 start value only
     * matters before that. It picks the preview size in configureParameters() and scales the
     * preview frame's minimum width.
     */
    private double aspectRatio = 16d / 9d;
    private static final int defaultState = 0;

    /**
     * Name of the last captured JPEG, built from its capture time. The cache paths
     * "<cache>/<name>" and "<cache>/crop_<name>" and the media path all derive from it, so it must
     * stay unchanged until onActivityResult() has handled that shot.
     */
    private String capturedFileName = "";
    /**
     * Output size of the last shot: the camera's picture size, with width and height swapped when
     * the total rotation is a quarter turn.
     */
    private int pictureWidth;
    private int pictureHeight;
    /**
     * From the "requires_preview_dialog" extra. When set, the shot is cropped into the cache and
     * shown in the crop preview, and a kept crop is returned to the caller.
     */
    private boolean showPreviewDialog = false;
    private boolean saveToGallery = false;
    /**
     * Rotation written with the saved image. It is parsed from the JPEG, but capturedOrientation
     * replaces it when the two differ.
     */
    private int exifOrientation;
    private int displayOrientation;
    /**
     * Computed per shot in capturePhoto(). It is returned to the caller as "result_s3_rotation"
     * and, together with exifOrientation, decides whether the picture size is swapped.
     */
    private int jpegRotation;

    /**
     * Edge length from the "desired_square_res" extra, passed to cropAndSave(); -1 when the extra
     * is absent.
     */
    private int desiredSquareRes = -1;
    /**
     * One of EMPTY_MODE, IDLE, FOCUSING or SNAPSHOT_IN_PROGRESS. EMPTY_MODE means no preview is
     * running. As the int default it is also the mode of a fresh activity, which is why onStart()
     * opens the camera then.
     */
    private int cameraMode;
    private static final int IDLE = 1;
    private static final int FOCUSING = 2;
    private static final int SNAPSHOT_IN_PROGRESS = 3;
    private static final int EMPTY_MODE = 0;
    /**
     * Last device orientation snapped by OrientationListener. It starts at -1, the value of
     * ORIENTATION_UNKNOWN, which capturePhoto() treats as 0.
     */
    private int deviceOrientation = -1;
    /**
     * Request codes told apart in onActivityResult(). DIALOG_SAVING_PICTURE falls to its last
     * branch, which only clears waitingForAction.
     */
    private static final int CROP_ACTIVITY_REQUEST_CODE = 4890;
    private static final int SD_GALLERY_ACTIVITY = 4586;
    private static final int GALLERY_ACTIVITY_CODE = 978;
    private static final int DIALOG_SAVING_PICTURE = 565;
    /**
     * Orientation used for the latest capture, kept so the JPEG callback can override the parsed
     * EXIF value.
     */
    private int capturedOrientation = -1;
    /**
     * Set once opening the camera fails. Later onStart() calls then return at once, so no second
     * open is tried while the activity finishes.
     */
    private boolean cameraFailed = false;
    // Set while the activity is stopped; shutter clicks and camera callbacks
    // are ignored then. Cleared again in onStart() and onResume().
    private boolean stopped;
    /**
     * Set by onRestart(). The onStart() that follows reopens the camera, starts the preview and
     * clears the flag.
     */
    private boolean pendingPreview = false;
    /**
     * Records a shutter press that came while focusing or capturing. When set, startPreview()
     * leaves focus enabled and replays the press.
     */
    private boolean snapPending = false;
    /**
     * True from an accepted shutter press until a result comes back, or until onStart() or
     * onResume() runs. Further presses are ignored meanwhile.
     */
    private boolean waitingForAction = false;
    private Camera camera;
    /**
     * Free bytes as clamped by updateAvailableStorage(): 0 means too little space, and -1, -2 or
     * -3 are storage error codes.
     */
    private long availableSpace;
    /**
     * Started in onStart() or resumeSaver(), and stopped in onStop() and at the start of every
     * onActivityResult(). It posts its results to activityHandler.
     */
    private ImageSaver pictureSaver;
    /**
     * The four support flags are filled in surfaceChanged() only on API 14 and up. Below that they
     * stay false, so applyLocksAndAreas() and onTouch() skip locks and areas.
     */
    private boolean autoExposureSupported;
    private boolean autoWhiteBalanceSupported;
    private boolean meteringAreasSupported;
    private boolean focusAreasSupported;
    private GuideMeFacade guideMe;
    /**
     * Fix taken at capture time. It is written into the camera parameters and passed again when
     * the image is saved.
     */
    private Location location;
    private long captureTime;

    private ImageView cropOverlay;
    private PicturePreviewFrameLayout previewFrame;
    private View cameraPreview;
    private ActivityHeader header;
    /**
     * Read and applied by configureParameters(), and changed in place by capturePhoto() and
     * onFocusStateChanged(). The JPEG callback reads the picture size from it.
     */
    private Camera.Parameters cameraParameters;
    /**
     * Holder of the live preview surface, set in surfaceChanged() and cleared in
     * surfaceDestroyed(). onStart() attaches the focus preview only when it is already set.
     */
    private SurfaceHolder surfaceHolder;

    private FocusManager focusManager;

    private Point screenSize;
    private OrientationListener orientationListener;

    /**
     * Re-reads free storage when external media is mounted, unmounted, checked or scanned. It is
     * registered in onResume() and unregistered in onPause(). A low or failing reading ends the
     * activity through checkStorageError().
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_CHECKING)
                    || action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                updateAvailableStorage();
            }
        }
    };

    /**
     * Receives the JPEG bytes of each shot and restarts the preview at once. It then works out
     * orientation and size, saves the image, and shows a saving spinner until the saver reports
     * back. The call is ignored after onStop() or when no parameters exist yet.
     */
    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            if (stopped || cameraParameters == null) {
                return;
            }
            playShutterSound();
            startPreview();

            final Camera.Size size = cameraParameters.getPictureSize();
            if (size == null) {
                AppLog.logErrorWithTag(logTag, "Picture size is null");
                return;
            }

            exifOrientation = Util.ExifOrientationParser.parseOrientation(data);
            AppLog.logDebugWithTag(logTag, "=> Exif orientation: " + exifOrientation);
            AppLog.logDebugWithTag(logTag, "=> mCapturedOrientation: " + capturedOrientation);

            boolean hasNonStandardOrientation = exifOrientation != 0;
            // The orientation snapped at capture time wins over the JPEG's own value. For example,
            // EXIF 0 with capturedOrientation 90 saves with 90.
            if (capturedOrientation != exifOrientation) {
                exifOrientation = capturedOrientation;
            }
            AppLog.logDebugWithTag(logTag, "=> hasNonStandardOrientation: " + hasNonStandardOrientation);
            // A quarter-turn total swaps the sides. jpegRotation 90 with orientation 0 gives 90 %
            // 180 = 90, so a 4000x3000 picture size becomes 3000x4000; 90 plus 90 gives 180 and
            // keeps 4000x3000.
            if ((jpegRotation + exifOrientation) % 180 == 0) {
                pictureWidth = size.width;
                pictureHeight = size.height;
            } else {
                pictureWidth = size.height;
                pictureHeight = size.width;
            }
            captureTime = System.currentTimeMillis();
            capturedFileName = Util.formatImageName(captureTime) + ".jpg";

            // A crop preview, or no gallery save, goes to cropAndSave() with the square size. Only
            // a gallery save without a preview is written straight to the gallery, and
            // onActivityResult() deletes that copy again if the preview is cancelled.
            if (showPreviewDialog || !saveToGallery) {
                pictureSaver.cropAndSave(data, capturedFileName, exifOrientation, desiredSquareRes);
            } else {
                AppLog
                        .logDebugWithTag(logTag, "save image to gallery (might be deleted if user discards preview)");
                pictureSaver.saveImage(data, capturedFileName, location,
                        pictureWidth, pictureHeight, exifOrientation, captureTime, activityHandler);
            }

            // The spinner stays up until ActivityHandler broadcasts ACTION_DISMISS when the
            // saver's message arrives.
            Intent spinnerActivity = new Intent(PhotoForResultActivity.this, SpinnerDialogActivity.class);
            spinnerActivity.putExtra(SpinnerDialogActivity.EXTRA_MESSAGE,
                    PhotoForResultActivity.this.getString(R.string.saving_picture_text));
            spinnerActivity.putExtra(SpinnerDialogActivity.EXTRA_TYPE, 3);
            startActivityForResult(spinnerActivity, DIALOG_SAVING_PICTURE);


        }
    };

    /**
     * Handles the saver's messages. It holds the activity weakly, so queued or delayed messages do
     * not keep a finished activity reachable. Every message, whatever its what code, first
     * dismisses any saving spinner; if the activity is gone, the dismissal goes out through the
     * application context instead.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<PhotoForResultActivity> activityRef;

        ActivityHandler(PhotoForResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhotoForResultActivity activity = activityRef.get();
            if (activity != null) {
                LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(new Intent(SpinnerDialogActivity.ACTION_DISMISS));
                switch (msg.what) {
                    // The image saver reports a finished file.
                    case 498: {
                        activity.openPreviewActivity();
                        break;
                    }
                    default:
                        break;
                }
            } else {
                LocalBroadcastManager.getInstance(SmartCompanionApplication.getAppContext())
                        .sendBroadcast(new Intent(SpinnerDialogActivity.ACTION_DISMISS));
            }
        }
    }

    /**
     * Created with the activity, on the thread that builds it, and handed to every ImageSaver, so
     * saver results arrive there.
     */
    private final ActivityHandler activityHandler = new ActivityHandler(this);

    /**
     * Ends a focus run by setting IDLE and passing the result to FocusManager. A callback that
     * arrives after onStop() does nothing.
     */
    private class AutoFocusListener implements Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            if (stopped) {
                return;
            }
            setCameraMode(IDLE);
            focusManager.onAutoFocusResult(focused);
        }
    }

    private final AutoFocusListener autoFocusListener = new AutoFocusListener();

    /**
     * Any camera error, whatever its code, shows the camera error and closes the activity.
     */
    private class CameraErrorListener implements Camera.ErrorCallback {
        @Override
        public void onError(int error, android.hardware.Camera camera) {
            showErrorAndFinish(getString(R.string.camera_error));
        }
    }

    private final CameraErrorListener errorListener = new CameraErrorListener();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Any state other than MEDIA_MOUNTED, read-only included, ends the activity before any
        // layout is set.
        String storageStatus = Environment.getExternalStorageState();
        if (!storageStatus.equals(Environment.MEDIA_MOUNTED) || storageStatus
                .equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showErrorAndFinish(getString(R.string.no_sd_card_text));
            return;
        }

        // The two flags keep their false defaults when the extras are missing.
        if (getIntent().hasExtra("requires_preview_dialog")) {
            showPreviewDialog = getIntent()
                    .getBooleanExtra("requires_preview_dialog", false);
        }
        if (getIntent().hasExtra("requires_save_gallery")) {
            saveToGallery = getIntent()
                    .getBooleanExtra("requires_save_gallery", false);
        }

        if (getIntent().hasExtra("desired_square_res")) {
            desiredSquareRes = getIntent()
                    .getIntExtra("desired_square_res", -1);
        } else {
            desiredSquareRes = -1;
        }
        setContentView(R.layout.camera_fragment_photoforresult);
        guideMe = GuideMeFacade.getInstance();

        // bindViews() reads showPreviewDialog, so the extras must be read before it runs.
        bindViews();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final Display display = getWindowManager().getDefaultDisplay();

        screenSize = new Point();
        display.getSize(screenSize);
        // The frame's minimum height is the screen height, and its minimum width is the screen
        // width times this ratio, rounded.
        aspectRatio = Util.getAspectRatio(screenSize.x, screenSize.y);
        previewFrame.setMinimumHeight(screenSize.y);
        previewFrame.setMinimumWidth((int) (Math.round(screenSize.x * aspectRatio)));
        previewFrame.requestLayout();
        header.setHeaderBackgroundColor(this, R.color.background_color_transparent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.hasExtra("desired_square_res")) {
            desiredSquareRes = intent
                    .getIntExtra("desired_square_res", -1);
        } else {
            desiredSquareRes = -1;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (cameraFailed) {
            return;
        }
        stopped = false;
        waitingForAction = false;
        if (cameraMode == EMPTY_MODE) {
            camera = null;
            // A failed open leaves camera null, whether Camera.open() threw or returned nothing,
            // and both cases take the error path below.
            try {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (camera == null) {
                cameraFailed = true;
                showErrorAndFinish(getString(R.string.camera_error));
                return;
            }
            ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        }

        // After a restart the surface may still exist, so the focus preview is attached here
        // instead of waiting for surfaceChanged().
        if (surfaceHolder != null) {
            focusManager.attachPreview(cameraPreview, this);
        }

        pictureSaver = new ImageSaver(getApplicationContext(), activityHandler);
        pictureSaver.start();

        orientationListener.enable();
        if (pendingPreview) {
            startPreview();
            pendingPreview = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setCameraMode(EMPTY_MODE);
        pendingPreview = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeSaver();
        stopped = false;
        waitingForAction = false;

        // Setting the overlay's height to its width keeps the crop frame square. cropOverlay is
        // only bound when showPreviewDialog is set, so that flag is checked first.
        if (showPreviewDialog && cropOverlay.isShown()) {
            ViewGroup.LayoutParams layoutParams = cropOverlay.getLayoutParams();
            layoutParams.height = layoutParams.width;
            cropOverlay.setLayoutParams(layoutParams);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        registerMediaReceiver();
        // May finish the activity when space is low or storage fails.
        updateAvailableStorage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pairs with registerMediaReceiver() in onResume().
        unregisterReceiver(mediaReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent(SpinnerDialogActivity.ACTION_DISMISS));
        stopped = true;
        stopPreview();
        releaseCamera();
        if (pictureSaver != null) {
            pictureSaver.stop();
            pictureSaver = null;
        }
        orientationListener.disable();
    }

    /**
     * Starts a saver only when none exists, as happens after onActivityResult() has stopped it.
     * The empty message with what -1 after 500 ms matches no case in ActivityHandler, so its only
     * effect is to dismiss a spinner that is still showing.
     */
    private void resumeSaver() {
        if (pictureSaver == null) {
            pictureSaver = new ImageSaver(getApplicationContext(), activityHandler);
            pictureSaver.start();
        }
        activityHandler.sendEmptyMessageDelayed(-1, 500);
    }

    /**
     * The crop overlay is looked up and shown only with the preview dialog; otherwise cropOverlay
     * stays null.
     */
    private void bindViews() {
        if (showPreviewDialog) {
            cropOverlay = (ImageView) findViewById(R.id.crop_overlay);
            cropOverlay.setVisibility(View.VISIBLE);
        }
        focusManager = new FocusManager();
        previewFrame = (PicturePreviewFrameLayout) findViewById(R.id.frame);
        cameraPreview = findViewById(R.id.camera_preview);
        cameraPreview.setOnTouchListener(this);
        header = (ActivityHeader) findViewById(R.id.activity_header);
        ((ShutterButton) findViewById(R.id.shutter_button)).setOnShutterButtonListener(this);

        orientationListener = new OrientationListener(this);
    }

    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        // With a data scheme set, the filter matches only intents whose data uses the "file"
        // scheme.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
    }

    /**
     * Snaps sensor degrees to one of four values: (45,135] gives 180, (135,225] gives 270,
     * (225,315] gives 0, and 0 to 45 or above 315 gives 90. For example, 100 degrees stores 180
     * and 350 stores 90.
     */
    private class OrientationListener extends OrientationEventListener {
        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            int newOrientation;
            if (orientation > 45) {
                if (orientation <= 135) {
                    newOrientation = 180;
                } else if (orientation <= 225) {
                    newOrientation = 270;
                } else if (orientation <= 315) {
                    newOrientation = 0;
                } else {
                    newOrientation = 90;
                }
            } else {
                newOrientation = 90;
            }
            deviceOrientation = newOrientation;
        }
    }

    /**
     * Rebinds the surface, recomputes orientation and reapplies every parameter before each start,
     * so it also restarts the preview after a shot. It needs a camera and a FocusManager, and does
     * nothing once the activity is stopped or finishing. A failing start releases the camera and
     * rethrows as RuntimeException.
     */
    private void startPreview() {
        AppLog.logDebugWithTag(logTag, "startPreview: " + (stopped || isFinishing()));
        if (stopped || isFinishing()) {
            return;
        }
        if (focusManager == null) {
            AppLog.logWarnWithTag(logTag, "FocusManager object is null!");
            return;
        }
        if (camera == null) {
            AppLog.logWarnWithTag(logTag, "CameraDevice object is null!");
            return;
        }

        focusManager.prepare();
        camera.setErrorCallback(errorListener);
        // A running preview is stopped first. After a shot cameraMode is still
        // SNAPSHOT_IN_PROGRESS, so this path runs then.
        if (cameraMode != EMPTY_MODE) {
            stopPreview();
        }
        bindPreviewDisplay(surfaceHolder);
        computeDisplayOrientation();
        configureParameters();

        // Without a pending shot, a continuous-focus run is cancelled and focus is switched off.
        // With a pending shot, focus is left as is for the replayed press.
        if (!snapPending) {
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusManager.getFocusMode())) {
                camera.cancelAutoFocus();
            }
            focusManager.setFocusEnabled(false);
        }

        camera.setDisplayOrientation(displayOrientation);

        try {
            AppLog.logVerbose(logTag, "startPreview");
            camera.startPreview();
        } catch (Throwable ex) {
            releaseCamera();
            throw new RuntimeException("startPreview failed", ex);
        }
        setCameraMode(IDLE);
        focusManager.resume();
        // Replays the press kept by onShutterButtonClick(). If focus is still busy, that call sets
        // snapPending again.
        if (snapPending) {
            onShutterButtonClick();
        }
    }

    /**
     * Touches the camera only when one is held and a preview runs. The mode is reset and
     * FocusManager is told in every case, so repeated calls are harmless.
     */
    private void stopPreview() {
        if (camera != null && cameraMode != EMPTY_MODE) {
            camera.cancelAutoFocus();
            camera.stopPreview();
        }
        setCameraMode(EMPTY_MODE);
        focusManager.onPreviewStopped();
    }

    private void bindPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (Throwable ex) {
            releaseCamera();
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }

    /**
     * Does nothing without a camera. Otherwise it resets the mode to EMPTY_MODE, so the next
     * onStart() opens a new camera, and tells FocusManager.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera.setErrorCallback(null);
            camera = null;
            setCameraMode(EMPTY_MODE);
            focusManager.onCameraReleased();
        }
    }

    /**
     * Passes the back camera and a fixed 0, so the preview orientation does not follow the device.
     * The device orientation only reaches the JPEG, through capturePhoto().
     */
    private void computeDisplayOrientation() {
        displayOrientation = Util.getCameraRotation(Camera.CameraInfo.CAMERA_FACING_BACK, 0);
    }

    @SuppressLint("NewApi")
    // Prepares camera with proper parameters. Method expects mFocusManager to be initialized and area supports checked.
    private void configureParameters() {
        // Requires a non-null camera, because it starts from the camera's current parameters each
        // time.
        cameraParameters = camera.getParameters();
        applyLocksAndAreas();
        cameraParameters
                .setJpegQuality(CameraProfile.getJpegEncodingQualityParameter(CameraProfile.QUALITY_HIGH));
        enableAutoFlash(cameraParameters);

        setContinuousFocus(cameraParameters);
        List<Camera.Size> sizes = cameraParameters.getSupportedPictureSizes();

        // Find a previewSize
        List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
        // The preview size closest to the screen ratio also sizes the preview frame through
        // Util.layoutPicturePreview(). The size is written only when it differs from the current
        // one.
        Camera.Size newSize = Util.getOptimalPreviewSize(previewSizes, aspectRatio);
        Util.layoutPicturePreview(newSize, previewFrame, screenSize);
        if (!cameraParameters.getPreviewSize().equals(newSize)) {
            cameraParameters.setPreviewSize(newSize.width, newSize.height);
        }

        //Set Preview Framerate
        List<int[]> supportedPreviewFpsRanges = cameraParameters.getSupportedPreviewFpsRange();
        // The ranges are sorted with Util.PreviewFpsRangeSort and the first one is used. Its first
        // and last entries become the minimum and maximum frame rates.
        Collections.sort(supportedPreviewFpsRanges, new Util.PreviewFpsRangeSort());
        int[] maxFrameRates = supportedPreviewFpsRanges.get(0);
        cameraParameters.setPreviewFpsRange(maxFrameRates[0],
                maxFrameRates[maxFrameRates.length - 1]);

        // Find max native picture size
        Camera.Size maxPictureSize = findMaxResSize(sizes, newSize);
        cameraParameters.setPictureSize(maxPictureSize.width, maxPictureSize.height);
        camera.setParameters(cameraParameters);
    }

    /**
     * Sorts the given list in place and returns its first entry. A null list returns null, and an
     * empty list throws IndexOutOfBoundsException.
     */
    private Camera.Size findMaxResSize(List<Camera.Size> cameraSizes, Camera.Size previewSize) {
        if (cameraSizes == null) {
            return null;
        }
        //  Find max resolution (pixel wise) size;
        Collections.sort(cameraSizes, new Util.FitMaxResSort(previewSize));
        return cameraSizes.get(0);
    }

    @SuppressLint("NewApi")
    private void applyLocksAndAreas() {
        if (autoExposureSupported) {
            AppLog.logDebugWithTag(logTag, "Auto exposure supported");
            cameraParameters.setAutoExposureLock(focusManager.getAutoLockValue());
        }
        if (autoWhiteBalanceSupported) {
            AppLog.logDebugWithTag(logTag, "Auto white balance supported");
            cameraParameters.setAutoWhiteBalanceLock(focusManager.getAutoLockValue());
        }
        if (focusAreasSupported) {
            AppLog.logDebugWithTag(logTag, "Focus areas supported");
            cameraParameters.setFocusAreas(focusManager.getFocusAreas());
        }
        if (meteringAreasSupported) {
            AppLog.logDebugWithTag(logTag, "Metering areas supported");
            cameraParameters.setMeteringAreas(focusManager.getMeteringAreas());
        }
    }

    /**
     * Sets auto flash only when the camera lists it. configureParameters() ignores the returned
     * flag.
     */
    private boolean enableAutoFlash(Camera.Parameters params) {
        List<String> supportedFlash = params.getSupportedFlashModes();
        if (supportedFlash != null && supportedFlash.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            return true;
        }
        return false;
    }

    @SuppressLint("InlinedApi")
    private boolean setContinuousFocus(Camera.Parameters params) {
        List<String> supportedFocus = params.getSupportedFocusModes();
        String wantedFocusMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO;
        if (!supportedFocus.contains(wantedFocusMode)) {
            return false;
        }
        cameraParameters.setFocusMode(wantedFocusMode);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            AppLog.logDebugWithTag(logTag, "holder.getSurface() == null");
            return;
        }
        surfaceHolder = holder;

        if (camera == null) {
            return;
        }

        cameraParameters = camera.getParameters();
        if (cameraParameters == null) {
            return;
        }

        focusManager.applyFocusParameters(cameraParameters);
        boolean shouldWorkWithAreas = AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH);

        if (shouldWorkWithAreas) {
            // Focus areas count only when the camera offers at least one and lists
            // FOCUS_MODE_AUTO.
            focusAreasSupported =
                    cameraParameters.getMaxNumFocusAreas() > 0 &&
                            listContains(Camera.Parameters.FOCUS_MODE_AUTO, cameraParameters.getSupportedFocusModes());
            meteringAreasSupported =
                    cameraParameters.getMaxNumMeteringAreas() > 0;
            autoExposureSupported = cameraParameters.isAutoExposureLockSupported();
            autoWhiteBalanceSupported = cameraParameters.isAutoWhiteBalanceLockSupported();
        }
        focusManager.attachPreview(cameraPreview, this);

        if (camera == null) {
            return;
        }

        if (stopped || isFinishing()) {
            return;
        }
        if (cameraMode == EMPTY_MODE) {
            startPreview();
        } else {
            computeDisplayOrientation();
            if (holder.isCreating()) {
                bindPreviewDisplay(holder);
            }
        }
    }

    /**
     * Returns false for a null list, so a camera that reports no focus modes gets no focus-area
     * support.
     */
    private static boolean listContains(String string, List<String> list) {
        return list != null && list.indexOf(string) >= 0;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
        surfaceHolder = null;
    }

    @Override
    public void startAutoFocus() {
        if (camera == null || cameraMode == EMPTY_MODE) {
            return;
        }
        try {
            camera.autoFocus(autoFocusListener);
            setCameraMode(FOCUSING);
        } catch (RuntimeException ex) {
            SmartCompanionApplication.errorReporter.logException(ex, logTag, "[MANUAL-ACRA] RuntimeException: " + ex.getMessage());
        }
    }

    @Override
    public void resetFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
            configureParameters();
        }
        setCameraMode(IDLE);
    }

    @Override
    public boolean capturePhoto() {
        AppLog.logDebugWithTag(logTag, "squareres" + desiredSquareRes);
        if (cameraMode == SNAPSHOT_IN_PROGRESS || camera == null) {
            return false;
        }

        // Set rotation and gps data. An unknown orientation is taken as 0, the camera's default
        // rotation.
        int orientation = deviceOrientation == OrientationEventListener.ORIENTATION_UNKNOWN ? 0 : deviceOrientation;
        // Derived from the same snapped orientation, and returned to the caller after a kept crop.
        jpegRotation = Util.getDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_BACK, orientation);
        AppLog.logDebugWithTag(logTag, "mOrientation: " + deviceOrientation);
        AppLog.logDebugWithTag(logTag, "mJpegRotation: " + jpegRotation);
        cameraParameters.setRotation(orientation);

        location = guideMe.getLocation();
        Util.applyGpsData(cameraParameters, location);
        camera.setParameters(cameraParameters);

        capturedOrientation = orientation;

        camera.takePicture(null, null, pictureCallback);
        setCameraMode(SNAPSHOT_IN_PROGRESS);
        return autoExposureSupported;
    }

    @Override
    public void onShutterButtonClick() {
        if (stopped || waitingForAction) {
            return;
        }
        // availableSpace is 0 for low space and negative for storage errors, so both end the
        // activity here.
        if (availableSpace <= 0) {
            AppLog.logInfo(logTag, "Not enough space or storage not ready.");
            showErrorAndFinish(getString(R.string.low_storage));
            return;
        }

        // If the shutter is pressed while focusing or taking a photo, keep the shot
        // pending; startPreview() takes it once the preview is running again.
        if (focusManager.isFocusBusy() || cameraMode == SNAPSHOT_IN_PROGRESS) {
            snapPending = true;
            return;
        }

        snapPending = false;
        waitingForAction = true;

        focusManager.requestFocus();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (stopped || camera == null || cameraMode == SNAPSHOT_IN_PROGRESS) {
            return false;
        }
        return (focusAreasSupported || meteringAreasSupported) && focusManager.onTouchFocus(motionEvent);
    }

    /**
     * Takes the same path as the shutter button.
     */
    public void onActionButtonClick(View view) {
        onShutterButtonClick();
    }


    @Override
    public void onFocusStateChanged(int capturePhoto) {
        // A tap's successful focus locks exposure and white balance; the lock is pushed to the
        // idle camera without cancelling the focus.
        if (camera != null && cameraMode == IDLE && focusManager.getAutoLockValue()) {
            applyLocksAndAreas();
            camera.setParameters(cameraParameters);
        }
    }

    @Override
    public void onPreviewReady() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logDebugWithTag(logTag, "onActivityResult started, req code:" + requestCode);
        AppLog.logDebugWithTag(logTag, "\t result code:" + resultCode);

        if (pictureSaver != null) {
            pictureSaver.stop();
            pictureSaver = null;
        }

        if (requestCode == GALLERY_ACTIVITY_CODE) {
            // Result code 21 opens the gallery just as RESULT_OK does.
            if (resultCode == Activity.RESULT_OK || resultCode == 21) {
                Intent galleryActivity = new Intent(this,
                        GalleryItemActivity.class);
                startActivity(galleryActivity);
            }
            waitingForAction = false;
        } else if (requestCode == SD_GALLERY_ACTIVITY) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // The gallery copy is deleted off the main thread, and capturedFileName is read
                // only when that thread runs.
                new Thread() {
                    public void run() {
                        GalleryQuery.deleteStoredFile(PhotoForResultActivity.this, capturedFileName);
                    }
                }.start();
            } else {
                // A kept photo is reported saved, with the way to the gallery or back to the camera.
                startActivityForResult(new Intent(this, GalleryItemDialogActivity.class), GALLERY_ACTIVITY_CODE);
            }
        } else if (requestCode == CROP_ACTIVITY_REQUEST_CODE) {
            pictureSaver = new ImageSaver(getApplicationContext(), activityHandler);
            pictureSaver.start();
            String filePath = "";
            String fullSizePath = "";
            // The full-size shot and its crop sit side by side in the cache, for example X.jpg and
            // crop_X.jpg.
            fullSizePath = (getCacheDir().getAbsolutePath() + "/" + capturedFileName);
            filePath = (getCacheDir().getAbsolutePath() + "/crop_" + capturedFileName);
            // For a kept crop, saveToGallery stores the full-size cache file in the gallery, and
            // otherwise that file is deleted. Either way, the crop path and jpegRotation go back
            // with RESULT_OK and the activity finishes.
            if (resultCode == Activity.RESULT_OK && showPreviewDialog) {
                //Cropped Image  saved to cache, make sure you save it to gallery.
                //After image saved notify camera activity to update to gallery
                boolean deleted = true;

                if (saveToGallery) {
                    saveImageToGallery();
                    Intent spinnerActivity = new Intent(this, SpinnerDialogActivity.class);
                    spinnerActivity.putExtra(SpinnerDialogActivity.EXTRA_MESSAGE,
                            PhotoForResultActivity.this.getString(R.string.saving_picture_text));
                    spinnerActivity.putExtra(SpinnerDialogActivity.EXTRA_TYPE, 3);
                    startActivityForResult(spinnerActivity, DIALOG_SAVING_PICTURE);
                } else {
                    // deleted starts as true, so it reflects only this delete.
                    deleted = deleted && new File(fullSizePath).delete();
                    if (!deleted) {
                        AppLog.logDebugWithTag(logTag, "Could not delete cached full size preview");
                    }
                }

                Intent cropService = new Intent();
                cropService.putExtra("result_image_path", filePath);
                cropService.putExtra("result_s3_rotation", jpegRotation);

                setResult(RESULT_OK, cropService);
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED && showPreviewDialog) {
                //Cancel preview go back to photo take fragment
                new File(filePath).delete();
                new File(fullSizePath).delete();
            } else {
                waitingForAction = false;
                AppLog.logInfo(logTag, "setting waitforaction false, should snap now");
            }
        } else {
            waitingForAction = false;
        }
        updateAvailableStorage();
    }

    /**
     * With the preview flag, the crop in the cache is shown for CROP_ACTIVITY_REQUEST_CODE.
     * Otherwise the gallery copy at MediaStoreHelper's path is shown for SD_GALLERY_ACTIVITY.
     */
    private void openPreviewActivity() {
        Intent previewActivity = new Intent(PhotoForResultActivity.this, PreviewActivity.class);
        if (showPreviewDialog) {
            previewActivity.putExtra("PREVIEW_PATH", getCacheDir().getAbsolutePath() + "/crop_" + capturedFileName);
            startActivityForResult(previewActivity, CROP_ACTIVITY_REQUEST_CODE);
        } else {
            previewActivity
                    .putExtra("PREVIEW_PATH", MediaStoreHelper.getMediaPath(capturedFileName));
            startActivityForResult(previewActivity, SD_GALLERY_ACTIVITY);
        }
    }

    /**
     * Replaces the saver and has it save the full-size cache file with the last shot's location,
     * size and orientation. Its result goes to activityHandler, which dismisses the spinner
     * started next to this call.
     */
    private void saveImageToGallery() {
        String fullSizePath = (getCacheDir().getAbsolutePath() + "/" + capturedFileName);
        if (pictureSaver != null) {
            pictureSaver.stop();
        }
        pictureSaver = new ImageSaver(getApplicationContext(), activityHandler);
        pictureSaver.start();
        pictureSaver.saveTempFile(fullSizePath, location,
                pictureWidth, pictureHeight, exifOrientation, activityHandler);
    }

    /**
     * Silent and vibrate ringer modes play nothing. Otherwise a new MediaPlayer plays the raw
     * shutter sound and releases itself when done.
     */
    private void playShutterSound() {
        AudioManager audio = (AudioManager) getSystemService(FragmentActivity.AUDIO_SERVICE);

        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                break;
            default:
                MediaPlayer mMediaPlayer;
                mMediaPlayer = MediaPlayer.create(this, R.raw.hojus);
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mMediaPlayer.start();
        }
    }

    /**
     * For example, a reading of 30,000,000 bytes becomes 0 and ends the activity with the
     * low-storage message, while 80,000,000 passes unchanged.
     */
    private void updateAvailableStorage() {
        availableSpace = MediaStoreHelper.getAvailableStorage();
        AppLog.logDebugWithTag(logTag, "Available space: " + availableSpace);
        // A free-space reading below 50,000,000 bytes counts as no space; negative error codes
        // are kept.
        if (availableSpace >= 0 && availableSpace < 50000000L) {
            availableSpace = 0;
        }
        checkStorageError();
    }

    /**
     * -1, -2 and -3 each get their own message, while 0 and any other negative value get the
     * low-storage message. Any message ends the activity.
     */
    private void checkStorageError() {
        String errorMessageText = null;
        if (availableSpace == -1L) {
            errorMessageText = getString(R.string.no_storage);
        } else if (availableSpace == -2L) {
            errorMessageText = getString(R.string.preparing_sd);
        } else if (availableSpace == -3L) {
            errorMessageText = getString(R.string.access_sd_fail);
        } else if (availableSpace < 1) {
            errorMessageText = getString(R.string.low_storage);
        }
        if (errorMessageText != null) {
            showErrorAndFinish(errorMessageText);
        }
    }

    /**
     * The dialog activity is started before finish(), so it is shown even though this activity
     * closes.
     */
    private void showErrorAndFinish(String message) {
        showInformDialog(message);
        finish();
    }


    private void showInformDialog(String message) {
        Intent informDialogActivity = new Intent(this, InformDialogActivity.class);
        informDialogActivity.putExtra(InformDialogActivity.EXTRA_MESSAGE, message);
        informDialogActivity.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(informDialogActivity);
    }

    private void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }
}
