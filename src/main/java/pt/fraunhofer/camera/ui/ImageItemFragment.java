/*
 * Displays the image for one gallery item inside a pager page and shows a progress bar while it
 * loads. newInstance stores the item in the arguments bundle, and onCreate reads it back and
 * fetches the shared ImageLoader. onViewCreated marks the view as video when the item is one, then
 * hands the item's title to the loader as the image URI. A ProgressImageListener shows or hides
 * the progress bar as loading starts, fails or completes. The display options sit in a static
 * field, so every instance shares the one set built by the first view created.
 */
package pt.fraunhofer.camera.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import pt.fraunhofer.camera.GalleryItem;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.ItemImageView;

public class ImageItemFragment extends Fragment {

    private static final String TAG = "ImageItemFragment";

    /**
     * Static and built lazily in onViewCreated, so all instances reuse one options object instead
     * of building one per page.
     */
    private static DisplayImageOptions displayOptions = null;
    private ImageLoader imageLoader;
    private GalleryItem galleryItem;

    /**
     * The item goes into the arguments bundle rather than a constructor parameter, because the
     * framework recreates fragments through the empty constructor and restores only their
     * arguments.
     */
    static ImageItemFragment newInstance(GalleryItem galleryItem) {
        ImageItemFragment fragment = new ImageItemFragment();

        Bundle args = new Bundle();
        args.putParcelable("GALLERY_ITEM_KEY", galleryItem);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Empty public constructor needed for the framework to recreate the fragment; state arrives
     * only through the arguments.
     */
    public ImageItemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset before reading, so a fragment created without arguments has a null item.
        galleryItem = null;
        if (getArguments() != null) {
            galleryItem = getArguments().getParcelable("GALLERY_ITEM_KEY");
        }

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.logDebugWithTag(TAG, "onDestroy: " + galleryItem.getFolder());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_fragment_pagerimage, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppLog.logDebugWithTag(TAG, "ImageItemFragment: onViewCreated");

        ItemImageView imageView = (ItemImageView) view.findViewById(R.id.image);
        imageView.setVideoItem(galleryItem.isVideo());

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading);

        // The stub image stands in while the image is loading, for an empty URI and on failure.
        // RGB_565 uses 2 bytes per pixel instead of 4, and memory and disk caching let a page the
        // pager returns to show without decoding again.
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.gallery_stub_image)
                    .showImageOnFail(R.drawable.gallery_stub_image)
                    .showImageOnLoading(R.drawable.gallery_stub_image)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        // The item's title, not its path, is the URI given to the loader. The listener holds only
        // the progress bar.
        imageLoader.displayImage(galleryItem.getTitle(), imageView, displayOptions,
                new ProgressImageListener(progressBar));
    }

    /**
     * Static nested class, so the loader's callback keeps no reference to the fragment, only to
     * its progress bar.
     */
    private static class ProgressImageListener extends SimpleImageLoadingListener {

        private final ProgressBar progressBar;

        private ProgressImageListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            String message = null;
            // Maps each failure type to a log message; a type not listed leaves message null.
            switch (failReason.getType()) {
                case IO_ERROR:
                    message = "Input/Output error";
                    break;
                case DECODING_ERROR:
                    message = "Image can't be decoded";
                    break;
                case NETWORK_DENIED:
                    message = "Downloads are denied";
                    break;
                case OUT_OF_MEMORY:
                    message = "Out Of Memory error";
                    break;
                case UNKNOWN:
                    message = "Unknown error";
                    break;
            }

            AppLog.logErrorWithTag(TAG, message);

            // The progress bar is hidden on failure as well, leaving the fail image from the
            // options in view.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
