package pt.fraunhofer.guide_me.location.utils.streetview;

import android.graphics.Bitmap;

/**
 * Called back when a Street View preview is queried.
 *
 */
public interface BitmapCallback {
    /**
     * Also called when the download fails; the bitmap is then null.
     */
    public void onBitmapReady(Bitmap bitmap);
}
