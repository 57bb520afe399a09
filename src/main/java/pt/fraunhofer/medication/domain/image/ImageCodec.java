/*
 * Converts bitmaps to and from compressed bytes and Base64 text, turns drawable resources into
 * bitmaps, builds per-medication JPEG paths under the host's camera folder, and reads such files
 * back as square thumbnails. Every method is static and keeps no state. getCachePath and
 * loadThumbnail work as a pair: a path built by the first can be passed to the second, and an
 * empty path from either side means no image. Most failures become a null result; an unsupported
 * drawable type is the one case that throws.
 */
package pt.fraunhofer.medication.domain.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import pt.fraunhofer.medication.MedicationRegistry;
import pt.fraunhofer.medication.R;

/**
 * Provides methods to load the image and its thumbnail.
 */
public class ImageCodec {

    /**
     * Compresses the holder's bitmap through compressJpeg, then Base64-encodes it with default
     * flags, which insert line breaks into the output text.
     */
    public static String encodeJpegBase64(ImageHolder image) {
        return Base64.encodeToString(compressJpeg(image.getBitmap()), Base64.DEFAULT);
    }

    public static byte[] compressJpeg(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 50 on the 0 to 100 scale keeps the output small at some cost in fidelity; the
        // whole encoded image is buffered in memory before the byte array is returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        return outputStream.toByteArray();
    }

    public static String encodePngBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the compressor ignores the quality argument of 50 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeBase64Image(String serialized) {
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException and a null string
            // raises NullPointerException; both become a null result, and bytes that are not a
            // decodable image also give null from decodeByteArray.
            final byte[] decoded = Base64.decode(serialized, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Draws the vector at its intrinsic size into a new ARGB_8888 bitmap; the bounds must be set
     * to the full canvas because a drawable's bounds start empty and it would otherwise render
     * into a zero-size area.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap rasterize(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * A BitmapDrawable hands back its own bitmap, so no copy is made here; a VectorDrawable is
     * rasterized, and any other type, including a null result from getDrawable, falls to the
     * IllegalArgumentException branch.
     */
    public static Bitmap loadDrawableBitmap(Context context, int resource) {
        Drawable drawable = ContextCompat.getDrawable(context, resource);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            return rasterize((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    /**
     * Null or empty paths are ignored, and the boolean from delete is discarded, so a missing file
     * or a failed deletion goes unreported.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final File file = new File(path);
        file.delete();
    }

    /**
     * A null or empty name yields an empty path, which loadThumbnail treats as no image; for
     * example "Vitamin D" maps to the camera folder plus "/Vitamin_D.jpg".
     */
    public static String getCachePath(String medicationName) {
        if (TextUtils.isEmpty(medicationName)) {
            return "";
        }
        return MedicationRegistry.getInstance().getHost().getCameraFolder() + "/" + sanitizeFileName(medicationName) + ".jpg";
    }

    public static String sanitizeFileName(String fileName) {
        // Only spaces are replaced with underscores; every other character is kept as is.
        return fileName.replace(" ", "_");
    }

    /**
     * Returns null for a null or empty path without touching the file system.
     */
    public static Bitmap loadThumbnail(Context context, String cachedImagePath) {
        if (TextUtils.isEmpty(cachedImagePath)) {
            return null;
        }
        final File file = new File(cachedImagePath);
        return decodeThumbnail(context, file);
    }

    /**
     * Decodes the full-size image, then scales it to a square whose side is the
     * medication_picture_details_size dimension, so the aspect ratio is not kept: a 1200x800 photo
     * with a 120 px dimension becomes 120x120. A missing file is logged and gives null, as does a
     * file that does not decode.
     */
    private static Bitmap decodeThumbnail(Context context, File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            final Bitmap bitmap = BitmapFactory.decodeStream(in);

            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // getDimension returns pixels for the current density as a float; the cast truncates,
            // so 120.6 becomes 120.
            final int thumbnailSize = (int) context.getResources().getDimension(R.dimen.medication_picture_details_size);

            if (bitmap != null) {
                return Bitmap.createScaledBitmap(bitmap, thumbnailSize, thumbnailSize, true);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * @param imageUrl the url file name
     * @return the mimetype from an url or null if it's not possible to find out.
     */
    public static String getMimeType(String imageUrl) {

        // The extension is taken from the URL text only; the MIME lookup returns null when the
        // extension is not known to the platform map.
        final String extension = MimeTypeMap.getFileExtensionFromUrl(imageUrl);

        // Check image type based on URL extension
        return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
    }

}
