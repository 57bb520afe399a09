/*
 * Bitmap helpers for rounding corners, cropping to a circle, rotating, centre-cropping to a
 * square, decoding under a size limit, and testing whether an image's top row differs from one
 * reference colour. The two mask methods draw a filled shape first, then draw the source with
 * SRC_IN so only pixels inside the shape survive. decodeSampled reads the image bounds, turns them
 * into a sample size through calculateInSampleSize and computeSampleSize, then decodes.
 * roundCorners shares the static roundPaint between calls and resets it at the end.
 */
package pt.fraunhofer.smartcompanion.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.util.Arrays;

public class BitmapUtils {
    private static final String TAG = "c";
    static final Paint defaultPaint;
    /**
     * Shared by every roundCorners call; its colour and transfer mode change per call and are
     * cleared by the reset there.
     */
    static final Paint roundPaint;

    public static Bitmap roundCorners(Bitmap bm, int color) {

        Bitmap output = null;
        if (bm != null) {
            output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
            final RectF rectF = new RectF(rect);
            // Corner radius scales with width: a 260-pixel-wide bitmap gets a 20-pixel radius.
            final float roundPx = bm.getWidth() / 13f;

            roundPaint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            roundPaint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, roundPaint);

            // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the
            // corners stay transparent.
            roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bm, rect, rect, roundPaint);
        }
        // Runs even when bm is null, returning the shared paint to its defaults so the SRC_IN mode
        // set above does not carry into the next call's shape draw.
        roundPaint.reset();
        return output;

    }

    public static Bitmap cropCircle(Bitmap bm, int color) {

        if (bm != null) {
            Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);

            // Centre and radius use integer halves, and the radius comes from the width alone: a
            // 200x300 bitmap gets a 100-pixel circle centred at (100, 150), leaving the top and
            // bottom bands transparent.
            canvas.drawCircle(bm.getWidth() / 2, bm.getHeight() / 2, bm.getWidth() / 2, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bm, rect, rect, paint);

            return output;
        } else {
            // A null input is returned as null.
            return bm;
        }
    }

    public static Bitmap rotate( Bitmap bitmap, float degrees ) {
        Matrix matrix = new Matrix();
        matrix.postRotate( degrees );

        // Filtered rotation; createBitmap sizes the result to the rotated bounds, so 90 degrees on
        // 400x300 gives 300x400.
        return Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int computed = computeSampleSize(options, reqWidth, reqHeight);
        int sampleSize;
        if(computed <= 8) {
            // round up to the next power of two
            sampleSize = 1;
            while(sampleSize < computed) {
                sampleSize <<= 1;
            }
        }
        else {
            // Above 8 the size rounds up to a multiple of 8: 9 gives 8 * ((9 + 7) / 8) = 16, and
            // 17 gives 24.
            sampleSize = 8 * ((computed + 7) / 8);
        }
        return sampleSize;
    }

    // reqHeight bounds the total pixel count, reqWidth the shorter side; negative values disable a bound
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        double outWidth = options.outWidth;
        double outHeight = options.outHeight;
        // w is the smallest factor that brings the pixel count within reqHeight: 4000x3000 with
        // reqHeight 1000000 gives ceil(sqrt(12)) = 4.
        int w = reqHeight < 0 ? 1 : ((int)Math.ceil(Math.sqrt(outWidth * outHeight / reqHeight)));
        // h is the largest factor that keeps both sides at least reqWidth: 4000x3000 with reqWidth
        // 500 gives min(8, 6) = 6. With reqWidth negative, h is 128, so the branch below keeps w
        // unless w exceeds 128.
        int h = reqWidth < 0 ? 128 : ((int)Math.min(Math.floor(outWidth / reqWidth), Math.floor(outHeight / reqWidth)));
        // When h >= w, a side bound makes h the result (6 above, which calculateInSampleSize turns
        // into 8), a pixel bound alone keeps w, and no bound at all gives 1. When h < w, w is
        // returned, so the pixel bound wins.
        if(h >= w) {
            if(reqWidth >= 0 || reqHeight >= 0) {
                w = reqWidth < 0 ? w : h;
            }
            else {
                w = 1;
            }
        }

        return w;
    }

    public static Bitmap decodeSampled(byte[] data, int width, int height) {
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight without allocating pixels. data
            // must be non-null, since data.length is read outside any handler for
            // NullPointerException.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            // Undecodable data leaves the dimensions at -1, so null is returned without a second
            // pass.
            if(!opt.mCancel && opt.outWidth != -1 && opt.outHeight != -1) {
                opt.inSampleSize = BitmapUtils.calculateInSampleSize(opt, width, height);
                opt.inJustDecodeBounds = false;
                opt.inDither = false;
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            }
        }
        catch (OutOfMemoryError e) {
            // An OutOfMemoryError from either pass is logged and becomes a null return.
            Log.e(TAG, "Got oom exception ", e);
        }
        return null;
    }

    /***
     *
     * Crops the image to a centered square, rotating it first if requested.
     */
    public static Bitmap cropSquare(Bitmap source, int preRotate) {

        Matrix matrix = new Matrix();

        if (preRotate != 0) {
            AppLog.logDebugWithTag(TAG, "rotated: " + preRotate);
            matrix.preRotate(preRotate);
        }

        // Example centre crop: 400x300 starts at x = 200 - 150 = 50 and takes a 300x300 square.
        // The matrix then rotates that square, so preRotate 90 yields a 300x300 result turned a
        // quarter.
        if (source.getWidth() >= source.getHeight()) {
            return Bitmap.createBitmap(source, source.getWidth() / 2 - source.getHeight() / 2, 0, source.getHeight(), source.getHeight(), matrix, true);
        } else {
            return Bitmap.createBitmap(source, 0, source.getHeight() / 2 - source.getWidth() / 2, source.getWidth(), source.getWidth(), matrix, true);
        }
    }

    static {
        // Static initialisation runs before any static method, so roundPaint exists when
        // roundCorners first uses it.
        defaultPaint = new Paint(1);
        roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public static boolean hasStreetView(Bitmap mBitmap) {
        if (mBitmap == null) {
            return false;
        }
        int width = mBitmap.getWidth();
        int pixels[] = new int[width];

        // Prefilling with the reference colour means any entry getPixels leaves unwritten counts
        // as a match rather than a difference.
        Arrays.fill(pixels, -1776673);

        int noViewColor = -1776673;

        try {
            // Only the top row is read, and an out-of-bounds failure returns false instead of
            // propagating.
            mBitmap.getPixels(pixels, 0, width, 0, 0, width, 1);
        } catch (ArrayIndexOutOfBoundsException ex) {
            Log.e(TAG, "out of bounds: " + ex.getMessage());
            return false;
        }

        // One top-row pixel outside the tolerance is enough to return true; a row entirely within
        // tolerance returns false.
        for (int pixel : pixels) {
            if (!isColorClose(pixel, noViewColor, 25)) {
                AppLog.logVerbose(TAG, "Streetview available for this location. " + describeColor(pixel));
                return true;
            }
        }

        AppLog.logVerbose(TAG,"Streetview _un_available for this location");

        return false;
    }

    private static String describeColor(int red) {
        return "Color (RGB): " + Color.red(red) + " " + Color.green(red) + " " + Color.blue(red);
    }

    /**
     * Compares the sum of squared channel differences directly with distance, ignoring alpha. With
     * distance 25, differences (3, 4, 0) give 9 + 16 + 0 = 25 and count as close, while (5, 1, 0)
     * gives 26 and do not.
     */
    public static boolean isColorClose(int color1, int color2, double distance) {
        return (Color.red(color1) - Color.red(color2)) * (Color.red(color1) - Color.red(color2))
                + (Color.green(color1) - Color.green(color2)) * (Color.green(color1) - Color.green(color2))
                + (Color.blue(color1) - Color.blue(color2)) * (Color.blue(color1) - Color.blue(color2)) <= distance;
    }

}
