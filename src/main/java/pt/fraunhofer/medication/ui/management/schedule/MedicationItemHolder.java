/*
 * Top row of the summary layout, showing the medication name and image. bindPlain passes null
 * click listeners to the inherited bind. bindBase loads a non-empty URL through the image loader,
 * otherwise sets the given drawable, otherwise the placeholder icon.
 */
package pt.fraunhofer.medication.ui.management.schedule;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import pt.fraunhofer.medication.R;
import pt.fraunhofer.smartcompanion.lib.views.recycler.AvatarHolder;

/*
* shows medication name-image for showing all schedules of medication
* */
public class MedicationItemHolder extends AvatarHolder {
    Drawable placeholderDrawable;
    private DisplayImageOptions imageOptions;

    public MedicationItemHolder(View itemView) {
        super(itemView);
        this.placeholderDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_medication_large));
    }

    public void bindPlain(Drawable drawable, String imageUrl, String medicationName) {
        // Both click listener arguments are null, so no photo or name handler is passed for this
        // row.
        super.bind(drawable, imageUrl, medicationName, null, null);
    }

    @Override
    public void bindBase(Drawable drawable, String imageUrl, String medicationName) {
        this.name.setText(medicationName);

        // With no source, the placeholder is set and the method returns early, so
        // setClickable(false) below is skipped on this path.
        if (TextUtils.isEmpty(imageUrl) && drawable == null) {
            this.image.setImageDrawable(this.placeholderDrawable);
            return;
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, this.image, this.imageOptions);
        } else if (drawable != null) {
            this.image.setImageDrawable(drawable);
        }

        // Reached only when a URL or a drawable was given.
        image.setClickable(false);
    }
}
