/*
 * Holds a final, possibly null Bitmap reference; hasBitmap tests for null, and scale wraps a
 * resized copy in a new holder, which needs the source holder to contain a bitmap.
 */
package pt.fraunhofer.medication.domain.image;

import android.graphics.Bitmap;

/**
 * Container for a Bitmap.
 */

public class ImageHolder {

    private final Bitmap bitmap;

    public ImageHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    public static ImageHolder scale(ImageHolder image, int width, int height, boolean filter) {
        return new ImageHolder(Bitmap.createScaledBitmap(image.getBitmap(), width, height, filter));
    }
}
