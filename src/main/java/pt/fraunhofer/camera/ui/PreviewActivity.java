/*
 * Shows a photo or video for the user to accept or delete, plays a video on tap, and finishes with
 * RESULT_OK or RESULT_CANCELED. onResume reads the path and video flag from the intent, falling
 * back to the first item GalleryQuery returns, then asks the shared ImageLoader to draw the file.
 * A non-null mediaController marks video mode: only setupVideoView creates it, and the click,
 * loading and back-key code all check it. videoState records whether startVideo or stopVideo ran
 * last, and the player listeners call stopVideo to return to the still preview.
 */
package pt.fraunhofer.camera.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import pt.fraunhofer.camera.GalleryItem;
import pt.fraunhofer.camera.GalleryQuery;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.MyMediaController;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.ItemImageView;

/**
 * Activity that previews an image or video, which the user can either accept or delete.
 */

public class PreviewActivity extends FragmentActivity implements MyMediaController.BackKeyListener {

    private static final String TAG = "PreviewActivity";

    @BindView(R.id.imageview_preview)
    public ItemImageView mImageViewPreview;
    @BindView(R.id.accept_button)
    public FlatButton mButtonAccept;
    @BindView(R.id.delete_photo_button)
    public FlatButton mButtonDelete;
    @BindView(R.id.spinner)
    public ImageView mSpinner;
    @BindView(R.id.video_view)
    public VideoView mVideoView;

    private MediaController mediaController;
    private String previewPath;
    // 1 = stopped, 2 = playing
    private int videoState = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_fragment_imagepreview);
        ButterKnife.bind(this);

        overridePendingTransition(R.anim.dialog_enter, R.anim.hold);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();

        // Extras are read in onResume rather than onCreate, so they are read again each time the
        // activity returns to the foreground.
        boolean hasPath = intent.hasExtra("PREVIEW_PATH");
        if (hasPath) {
            previewPath = intent.getStringExtra("PREVIEW_PATH");
        } else {
            // Without a PREVIEW_PATH, the first item from GalleryQuery is used. If the query
            // returns null or no items, previewPath keeps its earlier value.
            GalleryItem[] allItems = GalleryQuery.getAllItems(getContentResolver());
            if (allItems != null && allItems.length > 0) {
                previewPath = allItems[0].getPath();
            }
        }

        // Only an IS_VIDEO extra set to true switches to video mode; otherwise mediaController
        // stays null and taps do nothing.
        boolean hasVideoExtra = intent.hasExtra("IS_VIDEO");
        if (hasVideoExtra) {
            boolean isVideo = intent.getBooleanExtra("IS_VIDEO", false);
            if (isVideo) {
                AppLog.logDebugWithTag(TAG, "it's a video!");
                setupVideoView();
            }
        }

        AppLog.logDebugWithTag(TAG, "preview activity uri that will have file scheme added: " + previewPath);
        // IN_SAMPLE_POWER_OF_2 decodes at a power-of-two subsample, which is cheaper than exact
        // scaling. PreviewImageListener hides the spinner when loading ends either way.
        ImageLoader.getInstance().displayImage("file://" + previewPath, mImageViewPreview,
                new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.gallery_stub_image)
                        .showImageOnFail(R.drawable.gallery_stub_image)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .considerExifParams(true)
                        .build(),
                new PreviewImageListener());

    }

    /**
     * Connects the controller and the video view in both directions, anchoring the controller to
     * the view, attaches the three player listeners, and relabels both buttons for a video.
     */
    private void setupVideoView() {
        mediaController = new MyMediaController(this, this);
        mVideoView.setOnPreparedListener(preparedListener);
        mVideoView.setOnCompletionListener(completionListener);
        mVideoView.setOnErrorListener(errorListener);
        mVideoView.setMediaController(mediaController);
        mediaController.setMediaPlayer(mVideoView);
        mediaController.setAnchorView(mVideoView);

        mButtonAccept.setText(R.string.accept_video);
        mButtonDelete.setText(R.string.delete_video);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // AnimationDrawable.start does nothing while the animation is already running, so stopping
        // it first restarts the spinner from its first frame whenever focus changes.
        final AnimationDrawable animationDrawable = (AnimationDrawable) mSpinner.getDrawable();
        animationDrawable.stop();
        animationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        // Drops the preview bitmap from the view before the activity is torn down.
        mImageViewPreview.setImageBitmap(null);
        super.onDestroy();
    }

    /**
     * An id other than the two buttons finishes with whatever result was already set, which is
     * RESULT_CANCELED unless changed.
     */
    public void onActionButtonClick(View v) {
        final int id = v.getId();

        if (id == R.id.accept_button) {
            setResult(RESULT_OK);
        } else if (id == R.id.delete_photo_button) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Taps on the still image start or stop the video only in video mode; for a photo they do
     * nothing.
     */
    @OnClick(R.id.imageview_preview)
    public void onPreviewClick() {
        if (mediaController != null)
            onItemVideoClick();
    }

    @OnClick(R.id.video_view)
    public void onItemVideoClick() {
        AppLog.logDebugWithTag(TAG, "onItemVideoClick: " + videoState);

        if (mediaController == null)
            return;

        // State 1 starts playback; any other value stops it.
        if (videoState == 1)
            startVideo();
        else
            stopVideo();
    }

    @Override
    public void onBackKey() {
        // The back key from the controller returns from playback to the still preview.
        stopVideo();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startVideo() {
        videoState = 2;

        mVideoView.setVisibility(View.VISIBLE);
        // The path is set again on every start, so after a stop the video plays from the
        // beginning.
        mVideoView.setVideoPath(previewPath);
        mVideoView.setKeepScreenOn(true);

        AppLog.logDebugWithTag(TAG, "Starting video view");
        mVideoView.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void stopVideo() {
        // Hides the view and lets the screen sleep, stops playback only if it is running, then
        // hides the controller and resets the state to 1 so the next tap starts the video again.
        mVideoView.setVisibility(View.INVISIBLE);
        mVideoView.setKeepScreenOn(false);
        if (mVideoView.isPlaying())
            mVideoView.stopPlayback();

        mediaController.hide();
        videoState = 1;
    }


    // ================================================
    // Video Player Listeners
    // ================================================

    private final MediaPlayer.OnPreparedListener preparedListener =
            new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    AppLog.logDebugWithTag(TAG, "onPrepared");
                    // The controller appears only once the video is ready to play.
                    mediaController.show();
                }
            };


    private final MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    AppLog.logDebugWithTag(TAG, "onCompletion");
                    // When the video ends, the view returns to the still preview.
                    stopVideo();
                }
            };

    private final MediaPlayer.OnErrorListener errorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AppLog.logDebugWithTag(TAG, "onError: " + what + ", " + extra);
                    stopVideo();
                    // Returning false reports the error to the player as not handled.
                    return false;
                }
            };


    // ================================================
    // Preview Image Listener
    // ================================================

    private class PreviewImageListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            mSpinner.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mSpinner.setVisibility(View.GONE);
            // In video mode, the image view is marked as a video item once its picture has loaded.
            if (mediaController != null)
                mImageViewPreview.setVideoItem(true);
        }
    }
}
