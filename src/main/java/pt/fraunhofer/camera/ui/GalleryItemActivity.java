/*
 * Shows the device's gallery photos and videos one per page in a swipeable pager. A tap zooms a
 * photo into a full-screen touch view with an animation, or plays a video over the pager. The item
 * list is queried and sorted on a background task and handed to the pager adapter on the main
 * thread. The viewMode field switches between browsing (1) and zoomed or playing (2), and taps,
 * back presses and video clicks branch on it. Share and delete go through dialog activities.
 * Receivers active between onStart and onStop reload the list after a drive folder change, or
 * close the screen when storage goes away.
 */
package pt.fraunhofer.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.ortiz.touchview.TouchImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.camera.GalleryItem;
import pt.fraunhofer.camera.GalleryQuery;
import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.camera.SwipeControlViewPager;
import pt.fraunhofer.camera.drive.DriveSyncManager;
import pt.fraunhofer.camera.drive.DriveIntentService;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.MyMediaController;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.BitmapUtils;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.ItemImageView;

/**
 * Implements the media controller's back-key callback, so a back press while the controller has
 * focus stops the video through onBackKey.
 */
public class GalleryItemActivity extends FragmentActivity implements
		MyMediaController.BackKeyListener {
	private static final String logTag = GalleryItemActivity.class
			.getSimpleName();
	private static final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static, but rebuilt in every onCreate and shared by every displayImage call here: stub image
	 * for empty or failed URIs, memory and disk cache, RGB_565, EXIF orientation, and landscape
	 * bitmaps rotated by RotateLandscapeProcessor.
	 */
	private static DisplayImageOptions displayOptions;

	private GestureDetector gestureDetector;
	private ProgressBar progressBar;
	/**
	 * First page to show, read from the IMAGE_POSITION extra and defaulting to 0; it is only
	 * applied once the loaded list is long enough.
	 */
	private int currentPosition = 0;

	private int shortAnimTime;
	private Animator currentAnimator;
	private TouchImageView fullscreenImage;
	/**
	 * Set to false by showZoomedItem before a zoom-in, and back to true when that animation ends
	 * or is cancelled, or when stopVideo runs; page scrolling consults it before cancelling an
	 * animation.
	 */
	private boolean animationIdle;
	private VideoView videoView;
	private MediaController mediaController;

	/**
	 * 1 while browsing pages, 2 while a video plays or a zoomed photo is shown.
	 */
	private int viewMode = 1;
	private SwipeControlViewPager viewPager;

	/**
	 * The one load in flight; loadItems cancels it before starting a new one, so only the newest
	 * query reaches onItemsLoaded.
	 */
	private LoadItemsTask loadTask;

	/**
	 * Created during field initialisation on the main thread, so posted runnables and the load
	 * result Message belong to the main looper.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * True only when the intent carried IMAGE_POSITION, and cleared after the first successful
	 * jump, so later reloads after a drive sync keep the page the user is on.
	 */
	private boolean restorePosition = false;

	/**
	 * Listens for storage events and, on unmount or eject, shows a message and closes the gallery.
	 */
	private final BroadcastReceiver mediaStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// MEDIA_MOUNTED is in the filter but matches no case, so it is ignored.
			switch (action) {
			case Intent.ACTION_MEDIA_UNMOUNTED:
				showMessageAndFinish(getString(R.string.preparing_sd));
				break;
			case Intent.ACTION_MEDIA_EJECT:
				showMessageAndFinish(getString(R.string.access_sd_fail));
			}
		}
	};

	/**
	 * Any local folder change from the drive service reloads the whole item list.
	 */
	private final BroadcastReceiver driveSyncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadItems();
		}
	};

	/**
	 * In viewMode 2, or for single-pointer events, touches go to the gesture detector (taps and
	 * long presses reach onItemClick). A multi-pointer event while browsing calls onItemClick
	 * directly. Returning false leaves the event to the pager as well, so swiping keeps working.
	 */
	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (viewMode == 2 || event.getPointerCount() <= 1) {
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
			} else {
				onItemClick();
			}
			return false;
		}
	};

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		@SuppressLint("NewApi")
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Lets a page scroll cancel a running animation such as the zoom-out, whose cancel
			// handler hides the zoomed layer and restores the thumbnail. During a zoom-in started
			// by showZoomedItem the flag is false, so the scroll leaves it running.
			if (animationIdle) {
				if (currentAnimator != null) {
					currentAnimator.cancel();
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Preloads the selected item into the full-screen view, so a later zoom already has a
			// drawable, and relabels the delete button for photo or video.
			String msg = "Page selected!";
			AppLog.logDebugWithTag(logTag, msg);
			@SuppressWarnings("unchecked")
			GalleryPagerAdapter adapter = (GalleryPagerAdapter) viewPager
					.getAdapter();
			List<GalleryItem> items = adapter.getItems();
			// Bounds check needed because onCreate calls this by hand while the adapter still
			// holds the empty list; that first call therefore does nothing.
			if (position >= 0 && position < items.size()) {
				GalleryItem selectedItem = items.get(position);
				showFullscreenImage(selectedItem);
				updateDeleteButton(selectedItem);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Options for every image shown here: stub image for empty or failed URIs, memory and disk
		// caching, RGB_565 bitmaps, EXIF orientation, and landscape bitmaps rotated by
		// RotateLandscapeProcessor.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.gallery_stub_image)
				.showImageOnFail(R.drawable.gallery_stub_image).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE_SAFE)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.postProcessor(new RotateLandscapeProcessor()).build();

		setContentView(R.layout.gallery_fragment_galleryitemactivity);

		shortAnimTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		currentPosition = 0;
		Intent intent = getIntent();
		if (intent.hasExtra("IMAGE_POSITION")) {
			restorePosition = true;
		}
		// When the extra is absent this reads 0, but restorePosition stays false, so no jump is
		// made.
		currentPosition = intent
				.getIntExtra("IMAGE_POSITION", 0);
		this.progressBar = (ProgressBar) this.findViewById(R.id.loading);
		viewPager = (SwipeControlViewPager) findViewById(R.id.view_pager);

		ArrayList<GalleryItem> emptyItems = new ArrayList<>();
		// execute runs onPreExecute at once on this thread, which needs progressBar and viewPager
		// already found. The result arrives later through the main looper, after onCreate has set
		// the adapter, so onItemsLoaded finds it in place.
		loadItems();
		viewPager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager(), emptyItems));
		// Gesture detection and the touch and page listeners are installed only from Honeycomb up;
		// on older versions taps on the pager do not open items.
		if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
			gestureDetector = new GestureDetector(getApplicationContext(),
					new GalleryGestureListener());
			viewPager.setOnTouchListener(touchListener);
			viewPager.addOnPageChangeListener(pageChangeListener);

			// ViewPager does not report the initial page as selected, so the listener is called by
			// hand for the starting position.
			pageChangeListener.onPageSelected(currentPosition);
		}

		// No zoom-in is running yet, so a page scroll may cancel animations from the start.
		animationIdle = true;

		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setVisibility(View.GONE);
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnCompletionListener(completionListener);
		videoView.setOnErrorListener(errorListener);

		// MyMediaController receives this activity as its back-key listener.
		mediaController = new MyMediaController(this, this);
		videoView.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoView);
		mediaController.setAnchorView(videoView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregisterReceivers in onStop, so the receivers are only active while the
		// activity is visible.
		registerReceivers();
	}

	@Override
	protected void onStop() {
		unregisterReceivers();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		releaseResources();
		super.onDestroy();
	}

	private void releaseResources() {
		// Cancels a pending load, clears the memory cache of the process-wide ImageLoader
		// singleton, drops every ImageView drawable in the content tree and hides the media
		// controller.
		if (loadTask != null && loadTask.isCancelled() == false) {
			loadTask.cancel(true);
		}
		if (imageLoader.isInited()) {
			AppLog.logDebugWithTag(logTag,
					"ImageLoader: clearing up memory cache");
			imageLoader.clearMemoryCache();
		}
		clearImageViews((ViewGroup) getWindow().getDecorView()
				.findViewById(android.R.id.content));
		if (mediaController != null) {
			mediaController.hide();
		}
	}

	private void registerReceivers() {
		registerMediaStateReceiver();
		registerReceiver(driveSyncReceiver, new IntentFilter(
				DriveIntentService.ACTION_LOCAL_FOLDER_CHANGED));
	}

	private void unregisterReceivers() {
		unregisterReceiver(mediaStateReceiver);
		unregisterReceiver(driveSyncReceiver);
	}

	private void registerMediaStateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Storage broadcasts carry a file URI, and an IntentFilter without a data scheme does not
		// match intents that have data, so this line is needed for the receiver to fire.
		filter.addDataScheme("file");
		registerReceiver(mediaStateReceiver, filter);
	}

	/**
	 * Opens an inform dialog with the message and finishes this activity straight away, so the
	 * gallery does not remain behind the dialog.
	 */
	private void showMessageAndFinish(String msg) {
		Intent intent = new Intent(this, InformDialogActivity.class);
		intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, msg);
		intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
		startActivity(intent);
		finish();
	}

	private void loadItems() {
		// cancel(true) interrupts the old query; a cancelled AsyncTask calls onCancelled instead
		// of onPostExecute, so its stale list never reaches the adapter.
		if (loadTask != null && loadTask.isCancelled() == false) {
			loadTask.cancel(true);
		}
		loadTask = new LoadItemsTask();
		// From Honeycomb up, plain execute runs tasks one at a time on a serial executor, so the
		// thread pool is requested explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadTask.execute();
		}
	}

	/**
	 * The item's title is used as the image URI. The image is loaded into the full-screen view
	 * even while that view's layer is hidden.
	 */
	private void showFullscreenImage(GalleryItem item) {
		if (item == null) {
			return;
		}
		String uri = item.getTitle();
		fullscreenImage = (TouchImageView) findViewById(R.id.image_fullscreen);
		if (fullscreenImage != null) {
			imageLoader.displayImage(uri, fullscreenImage, displayOptions, null);
		}
	}

	private void updateDeleteButton(GalleryItem selectedItem) {
		if (selectedItem == null) {
			return;
		}
		FlatButton trashButton = (FlatButton) findViewById(R.id.delete_photo_button);

		// Label is delete_photo for photos and delete_video for videos.
		trashButton.setText(!selectedItem.isVideo() ? getString(R.string.delete_photo)
				: getString(R.string.delete_video));
	}

	/**
	 * Photos zoom in; videos toggle playback depending on viewMode. A null current item, for
	 * example before the list loads, is only logged.
	 */
	private void onItemClick() {
		AppLog.logDebugWithTag(logTag, "onItemClick ");
		GalleryItem selectedItem = ((GalleryPagerAdapter) viewPager.getAdapter())
				.getCurrentItem();
		if (selectedItem == null) {
			AppLog.logErrorWithTag(logTag, "Selected item is null");
			return;
		}
		if (selectedItem.isVideo() == true) {
			handleVideoClick(selectedItem);
			return;
		}
		showZoomedItem(selectedItem);
	}

	/**
	 * Acts as a toggle: a tap while browsing plays the video, and a tap while playing stops it.
	 */
	private void handleVideoClick(GalleryItem selectedItem) {
		AppLog.logDebugWithTag(logTag, "onItemVideoClick: " + viewMode);
		if (viewMode == 1) {
			playVideo(selectedItem.getTitle());
		} else {
			stopVideo();
		}
	}

	/**
	 * Dims the action-button container to 5% opacity where View.setAlpha exists (API 11),
	 * otherwise hides the two buttons. Swiping is disabled so the page cannot change during
	 * playback.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void playVideo(String path) {
		if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
			View container = findViewById(R.id.linear_layout_container);
			container.setAlpha(0.05F);
		} else {
			findViewById(R.id.delete_photo_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.share_photo_button).setVisibility(View.INVISIBLE);
		}
		viewMode = 2;
		videoView.setVisibility(View.VISIBLE);
		videoView.setVideoPath(path);
		videoView.setKeepScreenOn(true);
		AppLog.logDebugWithTag(logTag, "Starting video view");
		videoView.start();
		viewPager.setEnableSwipe(false);
	}

	/**
	 * Undoes playVideo and returns to browsing. It can run when nothing plays, for example from
	 * onBackKey or the error listener: isPlaying guards stopPlayback, and the other steps just
	 * restore visibility, alpha, mode and swiping.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void stopVideo() {
		if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
			View container = findViewById(R.id.linear_layout_container);
			container.setAlpha(1F);
		} else {
			findViewById(R.id.delete_photo_button).setVisibility(View.VISIBLE);
			findViewById(R.id.share_photo_button).setVisibility(View.VISIBLE);
		}
		videoView.setKeepScreenOn(false);
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		mediaController.hide();
		videoView.setVisibility(View.GONE);
		viewMode = 1;
		animationIdle = true;
		viewPager.setEnableSwipe(true);
	}

	/**
	 * The preload from onPageSelected may not have finished, or the drawable may have been
	 * cleared; in that case the image is requested again. The zoom animation starts either way.
	 */
	private void showZoomedItem(GalleryItem selectedItem) {
		viewMode = 2;
		animationIdle = false;
		ItemImageView thumbView = ((GalleryPagerAdapter) viewPager.getAdapter())
				.getCurrentView();
		fullscreenImage = (TouchImageView) findViewById(R.id.image_fullscreen);
		if (fullscreenImage.getDrawable() == null) {
			AppLog.logDebugWithTag(logTag, "Reloading zoomed view...");
			imageLoader.displayImage(selectedItem.getTitle(), fullscreenImage,
					displayOptions, null);
		}
		animateZoomIn(thumbView, fullscreenImage);
	}

	/**
	 * Back key from the media controller: ends playback and restores the browsing controls.
	 */
	@Override
	public void onBackKey() {
		stopVideo();
	}

	/**
	 * Replaces the adapter's list, refreshes the pages and the button label. It then jumps once to
	 * the requested position if it exists; for example, IMAGE_POSITION 5 with 3 items stays on
	 * page 0 and keeps restorePosition true for the next load.
	 */
	private void onItemsLoaded(ArrayList<GalleryItem> items) {
		GalleryPagerAdapter adapter = (GalleryPagerAdapter) viewPager
				.getAdapter();
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		// getCurrentItem uses the index last recorded by setPrimaryItem.
		updateDeleteButton(adapter.getCurrentItem());
		if (adapter.getItems().size() > currentPosition && restorePosition) {
			viewPager.setCurrentItem(currentPosition);
			restorePosition = false;
		}
	}

	/**
	 * Zooms the full-screen layer out from the thumbnail's on-screen rectangle to fill the frame
	 * container, fading the thumbnail and action buttons out. It also installs the click listener
	 * that reverses the zoom.
	 */
	@SuppressLint("NewApi")
	private void animateZoomIn(final ImageView thumbView,
			final TouchImageView fullscreenView) {
		// If there's an animation in progress, cancel it immediately and
		// proceed with this one.
		if (currentAnimator != null) {
			currentAnimator.cancel();
		}
		// A previous animation has already been cancelled at this point, even if no new one
		// starts.
		if (thumbView == null || fullscreenView == null) {
			return;
		}

		// Calculate the starting and ending bounds for the zoomed-in image.
		// This step involves lots of math. Yay, math.
		final LinearLayout zoomedInParent = (LinearLayout) fullscreenView
				.getParent();

		final Rect startBounds = new Rect();
		final Rect finalBounds = new Rect();
		final Point globalOffset = new Point();

		// The start bounds are the global visible rectangle of the thumbnail,
		// and the
		// final bounds are the global visible rectangle of the container view.
		// Also set the container view's offset as the origin for the bounds,
		// since that's
		// the origin for the positioning animation properties (X, Y).
		thumbView.getGlobalVisibleRect(startBounds);
		findViewById(R.id.frame_layout_container)
				.getGlobalVisibleRect(finalBounds, globalOffset);
		// Both rectangles are moved into the frame container's coordinates, the space in which
		// View.X and View.Y are animated.
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);

		View actionButtons = findViewById(R.id.linear_layout_container);
		// Adjust the start bounds to be the same aspect ratio as the final
		// bounds using the
		// "center crop" technique. This prevents undesirable stretching during
		// the animation.
		// Also calculate the start scaling factor (the end scaling factor is
		// always
		// 1.0).
		final float startScale;
		// Worked example: final 1080x1920 (ratio 0.5625) and thumbnail 300x300 (ratio 1.0), so the
		// else branch runs. startScale = 300/1080 ≈ 0.278, startHeight ≈ 533, and deltaHeight ≈
		// 117, so the start bounds grow about 117 px above and below.
		if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds
				.width() / startBounds.height()) {
			// Extend start bounds horizontally
			startScale = (float) startBounds.height()
					/ finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			startBounds.left = (int) (startBounds.left - deltaWidth);
			startBounds.right = (int) (startBounds.right + deltaWidth);
		} else {
			// Extend start bounds vertically
			startScale = (float) startBounds.width()
					/ finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top = (int) (startBounds.top - deltaHeight);
			startBounds.bottom = (int) (startBounds.bottom + deltaHeight);
		}

		// Hide the thumbnail and show the zoomed-in view. When the animation
		// begins,
		// it will position the zoomed-in view in the place of the thumbnail.
		zoomedInParent.setVisibility(View.VISIBLE);

		// Set the pivot point for SCALE_X and SCALE_Y transformations to the top-left
		// corner of
		// the zoomed-in view (the default is the center of the view).
		zoomedInParent.setPivotX(0f);
		// With a top-left pivot, scaling from startScale while translating to startBounds' corner
		// places the layer exactly over the thumbnail at the first frame.
		zoomedInParent.setPivotY(0f);

		// Reset pan and scale on view
		fullscreenView.resetZoom();

		// Construct and run the parallel animation of the four translation and
		// scale properties (X, Y, SCALE_X, and SCALE_Y).
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(zoomedInParent, View.X, startBounds.left,
				finalBounds.left))
				.with(ObjectAnimator.ofFloat(zoomedInParent, View.Y,
						startBounds.top, finalBounds.top))
				.with(ObjectAnimator.ofFloat(zoomedInParent, View.SCALE_X,
						startScale, 1f))
				.with(ObjectAnimator.ofFloat(zoomedInParent, View.SCALE_Y,
						startScale, 1f))
				.with(ObjectAnimator.ofFloat(zoomedInParent, View.ALPHA, 0F, 1F))
				.with(ObjectAnimator.ofFloat(thumbView, View.ALPHA, 1F, 0F))
				.with(ObjectAnimator.ofFloat(actionButtons, View.ALPHA, 1F, 0.05F));
		// Duration is the platform's short animation time read in onCreate.
		set.setDuration(shortAnimTime);
		set.setInterpolator(new DecelerateInterpolator());
		// Swiping stays disabled when the zoom-in ends normally, so the pager is locked while
		// zoomed; only a cancel or the zoom-out re-enables it. cancel() also calls onAnimationEnd
		// after onAnimationCancel, so both paths clear currentAnimator.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				viewPager.setEnableSwipe(false);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				currentAnimator = null;
				animationIdle = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				viewPager.setEnableSwipe(true);
				currentAnimator = null;
				animationIdle = true;
			}
		});
		set.start();
		currentAnimator = set;

		// Upon clicking the zoomed-in touch image view, it should zoom back down
		// to the original bounds and show the thumbnail instead of the
		// expanded image.
		final float startScaleFinal = startScale;
		// Replaced on every zoom-in, so it always holds the current thumbnail and bounds.
		// handleBack triggers it through performClick. The zoom-out gives only end values, so it
		// animates from wherever the layer currently is.
		fullscreenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Browsing mode is restored immediately, so touches during the zoom-out are
				// handled as browsing touches.
				viewMode = 1;
				if (currentAnimator != null) {
					currentAnimator.cancel();
				}
				// Animate the four positioning/sizing properties in parallel,
				// back to their original
				// values.
				AnimatorSet set = new AnimatorSet();
				set.play(ObjectAnimator.ofFloat(zoomedInParent, View.X,
						startBounds.left))
						.with(ObjectAnimator.ofFloat(zoomedInParent, View.Y,
								startBounds.top))
						.with(ObjectAnimator.ofFloat(zoomedInParent,
								View.SCALE_X, startScaleFinal))
						.with(ObjectAnimator.ofFloat(zoomedInParent, View.SCALE_Y,
								startScaleFinal))
						.with(ObjectAnimator.ofFloat(zoomedInParent, View.ALPHA, 0F))
						.with(ObjectAnimator.ofFloat(thumbView, View.ALPHA, 1F))
						.with(ObjectAnimator.ofFloat(actionButtons, View.ALPHA, 1F));
				set.setDuration(shortAnimTime);
				set.setInterpolator(new DecelerateInterpolator());
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The layer is hidden only after the zoom-out completes; swiping is then
						// allowed again.
						zoomedInParent.setVisibility(View.GONE);
						currentAnimator = null;
						viewPager.setEnableSwipe(true);
					}

					@Override
					public void onAnimationCancel(Animator animator) {
						// A cancelled fade can leave the thumbnail partly transparent, so its
						// alpha is forced back to 1.
						thumbView.setAlpha(1F);
						zoomedInParent.setVisibility(View.GONE);
						currentAnimator = null;
						viewPager.setEnableSwipe(true);
					}
				});
				set.start();
				currentAnimator = set;
			}
		});
	}


    /**
     * Rotates any bitmap wider than tall by 90 degrees, so a 4000x3000 image becomes 3000x4000;
     * square and portrait bitmaps pass through unchanged.
     */
    public static class RotateLandscapeProcessor implements BitmapProcessor {
        @Override
        public Bitmap process(Bitmap bitmap) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                return BitmapUtils.rotate(bitmap, 90F);
            }
            return bitmap;
        }
    }

	/**
	 * Dispatches by the clicked view's id; any other id is ignored.
	 */
	public void onActionButtonClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.delete_photo_button:
			confirmDelete();
			break;
		case R.id.share_photo_button:
			shareItem();
			break;
		default:
			break;
		}
	}

	/**
	 * Files that GalleryQuery reports as large get an information dialog instead of sharing.
	 * Otherwise a one-item list is passed to the contact picker.
	 */
	private void shareItem() {
		GalleryItem selectedItem = ((GalleryPagerAdapter) viewPager.getAdapter())
				.getCurrentItem();
		if (selectedItem == null) {
			AppLog.logErrorWithTag(logTag, "GalleryItem not loaded yet!");
		} else {
			if (GalleryQuery.isLargeFile(selectedItem)) {
				Intent intent = new Intent(this, InformDialogActivity.class);
				intent.putExtra(InformDialogActivity.EXTRA_MESSAGE,
						R.string.dialog_large_attachment);
				intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
				startActivity(intent);
			} else {
				ArrayList<GalleryItem> items = new ArrayList<>(1);
				items.add(selectedItem);
				startActivity(new Intent(this, GalleryContactList.class)
						.putParcelableArrayListExtra(
								GalleryContactList.ITEMS_URI_EXTRA, items));
			}
		}
	}

	/**
	 * Opens a yes/no dialog worded for photo or video. Request code 1 links its answer to
	 * onActivityResult.
	 */
	private void confirmDelete() {
		GalleryItem currentItem = ((GalleryPagerAdapter) viewPager.getAdapter()).getCurrentItem();
		if (currentItem == null) {
			AppLog.logErrorWithTag(logTag, "Selected item is null");
			return;
		}

		String message = null;
		if (currentItem.isVideo() == false) {
			message = getResources().getString(R.string.delete_photo) + "?";
		} else {
			message = getResources().getString(R.string.delete_video) + "?";
		}
		Intent intent = new Intent(this, QuestionDialogActivity.class);
		intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, message);
		intent.putExtra(QuestionDialogActivity.EXTRA_TYPE_KEY, 1);
		intent.putExtra(InformDialogActivity.EXTRA_ICON, R.drawable.ic_delete_large);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Deletion happens only when the dialog for request 1 returns RESULT_OK; any other answer
		// leaves the item in place.
		if (resultCode == RESULT_OK && requestCode == 1) {
			deleteItem();
		}

	}

	/**
	 * Posted to the main handler, so it runs in a later main-thread message and reads the current
	 * item only at that time. Drive removal happens only if the media store delete succeeds, but
	 * the page is removed from the pager either way.
	 */
	private void deleteItem() {
		final GalleryPagerAdapter adapter = (GalleryPagerAdapter) viewPager
				.getAdapter();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				GalleryItem item = adapter.getCurrentItem();
				if (item == null) {
					AppLog.logErrorWithTag(logTag,
							"Error deleting image: GalleryItem not found!");
				} else {
					Uri uri = Uri.parse(item.getTitle());
					if (MediaStoreHelper.deleteMediaItem(getContentResolver(),
							uri)) {
						DriveSyncManager drive = DriveSyncManager.getInstance();
						drive.removeFile(item.getPath(), item.getName());
					}
					adapter.deleteCurrentItem();
					// With the list empty, getCurrentItem returns null, so handleBack finishes the
					// activity in either view mode.
					if (adapter.getCount()==0) {
						handleBack();
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	public void onBackButtonClick(View v) {
		handleBack();
	}

	/**
	 * In viewMode 2, closes the video or the zoom (the zoom through its own click listener);
	 * otherwise closes the activity. A missing current item also finishes.
	 */
	private void handleBack() {
		if (viewMode == 2) {
			GalleryItem selectedItem = ((GalleryPagerAdapter) viewPager
					.getAdapter()).getCurrentItem();
			if (selectedItem == null) {
				finish();
				return;
			}
			if (selectedItem.isVideo()) {
				stopVideo();
			} else {
				findViewById(R.id.image_fullscreen).performClick();
			}
		} else {
			finish();
		}
	}

	/**
	 * Walks the view tree depth-first and removes every ImageView drawable, so those bitmaps are
	 * no longer referenced by the views.
	 */
	private void clearImageViews(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (v instanceof ImageView) {
				((ImageView) v).setImageDrawable(null);
				AppLog.logDebugWithTag(logTag,
						"Clearing an ImageView and its drawable");
			} else if (v instanceof ViewGroup) {
				clearImageViews((ViewGroup) v);
			}
		}
	}

	/**
	 * Inner class: it uses the activity's viewPager, showFullscreenImage, updateDeleteButton and
	 * sendBroadcast. It keeps the item list by reference, and setItems ignores null.
	 */
	private final class GalleryPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<GalleryItem> items;

		/**
		 * Index of the page last set as primary item by the view pager.
		 */
		private int currentIndex = 0;
		/**
		 * Root view of the page's fragment; getCurrentView looks up R.id.image inside it for the
		 * zoom start rectangle.
		 */
		private View currentView;

		public GalleryPagerAdapter(FragmentManager fm,
				ArrayList<GalleryItem> items) {
			super(fm);
			this.items = items;
		}

		public void setItems(ArrayList<GalleryItem> items) {
			if (items != null) {
				this.items = items;
			}
		}

		public List<GalleryItem> getItems() {
			return items;
		}

		public GalleryItem getCurrentItem() {
			// Out-of-range index, for example an empty list, yields null; every caller checks for
			// that.
			if (currentIndex < 0 || currentIndex >= items.size()) {
				return null;
			}
			return items.get(currentIndex);
		}

		public ItemImageView getCurrentView() {
			if (currentView == null) {
				return null;
			}
			return (ItemImageView) currentView.findViewById(R.id.image);
		}

		/**
		 * Moves the pager one page back when more than one item remains, then removes the recorded
		 * index. For example, with 3 items on index 2, the pager goes to page 1 and item 2 is
		 * removed.
		 */
		public void deleteCurrentItem() {
			AppLog.logDebugWithTag(logTag,
					"Selected item: " + currentIndex);
			int position = currentIndex;
			// only move the view pager back a page when more than one item
			// is left
			AppLog.logDebugWithTag(logTag, "Count: " + getCount());
			if (getCount() > 1) {
				viewPager.setCurrentItem(position - 1);
			}

			items.remove(position);
			notifyDataSetChanged();
			// When index 0 is removed, the following item moves into page 0 without a new page
			// selection, so the image and button label are refreshed here.
			if (position == 0) {
				GalleryPagerAdapter adapter = (GalleryPagerAdapter) viewPager
						.getAdapter();
				GalleryItem selectedItem = adapter.getCurrentItem();
				showFullscreenImage(selectedItem);
				updateDeleteButton(selectedItem);
			}

            // Other components learn which index was removed through this broadcast.
            sendBroadcast(new Intent("ON_ITEM_DELETED_ACTION")
                    .putExtra("ITEM_DELETED_INDEX", position));
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			try {
				// currentIndex is assigned before the cast, so if the fragment is null it is still
				// updated while currentView keeps its previous value.
				currentIndex = position;
				currentView = ((Fragment) object).getView();
			} catch (NullPointerException npe) {
				AppLog.logWarnWithTag(logTag,
						"Could not set primary item for view pager.");
			}
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a fresh fragment built from its item.
			return ImageItemFragment.newInstance(items.get(position));
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public int getItemPosition(Object object) {
			/*
			 * Always returns POSITION_NONE so that the pages are recreated
			 * and show the correct contents after the data set changes,
			 * at some cost in performance.
			 */
			return -2;
        }
    }

	/**
	 * Queries all items on a worker thread, sorts them by GalleryItem's own ordering, and delivers
	 * them as a Message whose what is 2. An empty query returns null, which leaves the adapter's
	 * current list unchanged.
	 */
	private class LoadItemsTask extends AsyncTask<Void, Void, Message> {

		@Override
		protected Message doInBackground(Void... nothing) {
			GalleryItem[] temp = GalleryQuery.getAllItems(getContentResolver());
			if (temp.length > 0) {
                Arrays.sort(temp);
				Message msg = mainHandler.obtainMessage();
				msg.what = 2;
				// Copied into an ArrayList because Arrays.asList is fixed-size and
				// deleteCurrentItem removes from this list.
				msg.obj = new ArrayList<>(Arrays.asList(temp));
				return msg;
			}
			return null;
		}

		/**
		 * Hides the pager behind the progress bar while querying; onPostExecute reverses this
		 * whether or not items were found.
		 */
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Message result) {
			if (result != null) {
				switch (result.what) {
				case 2:
					onItemsLoaded((ArrayList<GalleryItem>) result.obj);
					break;
				}
			}
			progressBar.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A confirmed single tap (not part of a double tap) and a long press both open the current
	 * item.
	 */
	private class GalleryGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			onItemClick();
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			onItemClick();
		}
	}

	/**
	 * Shows the playback controls once the video is ready.
	 */
	private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			AppLog.logDebugWithTag(logTag, "onPrepared");
			mediaController.show();
		}
	};

	/**
	 * At the end of playback, returns to browsing mode.
	 */
	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			AppLog.logDebugWithTag(logTag, "onCompletion");
			stopVideo();
		}
	};

	/**
	 * Resets the screen on a playback error; returning false lets VideoView continue with its own
	 * error handling.
	 */
	private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			AppLog.logDebugWithTag(logTag, "onError: " + what + ", " + extra);
			stopVideo();
			return false;
		}
	};
}
