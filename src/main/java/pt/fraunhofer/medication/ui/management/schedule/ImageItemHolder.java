/*
 * Header row of the schedule editor, showing the medication image and title on a primary-color
 * background. The constructor loads the placeholder icon once. It is used directly, and the image
 * loader options also use it for empty or failed URLs. bindBase picks the image source in this
 * order: a non-empty URL through the Universal Image Loader, then a given drawable, then the
 * placeholder.
 */
package pt.fraunhofer.medication.ui.management.schedule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import pt.fraunhofer.medication.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.recycler.AvatarHolder;

public class ImageItemHolder extends AvatarHolder {
    Drawable placeholderDrawable;
    private DisplayImageOptions imageOptions;

    public ImageItemHolder(View itemView) {
        super(itemView);

        // placeholderDrawable must be set before buildImageOptions runs, because the options
        // capture it for the empty-URI and failure images.
        this.placeholderDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_medication_large));

        imageOptions = buildImageOptions();
    }

    @Override
    public void bindBase(final Drawable drawable, final String imageUrl, final String title) {
        final Context context = itemView.getContext();
        itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color));

        this.name.setTextColor(ContextCompat.getColorStateList(context, R.color.button_flat_pressed_text_color));
        this.name.setText(title);

        // With neither source, the placeholder is shown at once and the loader is not called.
        if (TextUtils.isEmpty(imageUrl) && drawable == null) {
            this.image.setImageDrawable(this.placeholderDrawable);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, this.image, this.imageOptions);
        } else if (drawable != null) {
            AppLog.logDebugWithTag("endeavours", "drawable not null! Using setDrawable!!!");
            this.image.setImageDrawable(drawable);
        } else {
            AppLog.logDebugWithTag("endeavours", "nothing happenned?");
        }
    }



    /**
     * Caches bitmaps in memory and on disk and downsamples by an integer factor. RGB_565 uses two
     * bytes per pixel and drops alpha.
     */
    private DisplayImageOptions buildImageOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageForEmptyUri(this.placeholderDrawable).showImageOnFail(this.placeholderDrawable)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}
