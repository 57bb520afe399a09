/*
 * Static Android helpers: opening a contact's photo stream, an API-level check, loading a
 * placeholder drawable and restyling a shape background's stroke. Nested classes and methods add
 * array concatenation and lookup, zero padding, Java serialization to and from byte arrays, and
 * dp-to-pixel rounding. Nothing here keeps state; failures in the stroke helper are reported
 * through AppLog.
 */
package pt.fraunhofer.smartcompanion.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import pt.fraunhofer.smartcompanion.lib.R;

public class AndroidUtils {

    private static final String TAG = "l";

    @SuppressLint("NewApi")
    public static InputStream openContactPhoto(Context context, Uri contactId) {
        if (context == null || contactId == null) {
            return null;
        }

        InputStream inputStream;
        if (isApiLevelAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), contactId);
        } else {
            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), contactId);
        }

        return inputStream;
    }

    /**
     * True when the device runs the given API level or newer, for example SDK_INT 21 against 14.
     */
    public static boolean isApiLevelAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static Drawable getPlaceholderDrawable(Context ctx) {
        return ContextCompat.getDrawable(ctx, R.drawable.ic_placeholder_list);
    }

    public static void applyStrokeBackground(View view, int strokeColor, int drawableRes,
            int strokeWidthRes, Resources res) {
        Drawable bg = ResourcesCompat.getDrawable(res, drawableRes, null);

        // A missing resource or any drawable that is not a GradientDrawable is logged and leaves
        // the view's background unchanged.
        if (bg == null || !(bg instanceof GradientDrawable)) {
            AppLog.logErrorWithTag(TAG, "Invalid drawable!");
            return;
        }

        // mutate() gives this drawable its own state, so the new stroke does not appear on other
        // views that loaded the same resource.
        GradientDrawable gd = (GradientDrawable) bg.mutate();
        gd.setStroke(res.getDimensionPixelSize(strokeWidthRes),
                strokeColor);
        view.setBackground(gd);
    }

    /**
     * Helpers for concatenating and searching arrays.
     */
    public static class ArrayUtils {
        public static <T> T[] concatObjects(T[] first, T[] second) {
            // copyOf sizes the result for both inputs and keeps the element type of first;
            // elements of second that do not fit that type make arraycopy throw
            // ArrayStoreException.
            T[] result = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, result, first.length, second.length);
            return result;
        }

        public static int[] concatInts(int[] first, int[] second) {
            int[] result = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, result, first.length, second.length);
            return result;
        }

        /**
         * All lengths are summed first so the result is allocated once; with lengths 2, 3 and 1
         * the pieces start at offsets 0, 2 and 5.
         */
        public static int[] concatAllInts(int[] first, int[]... rest) {
            int totalLength = first.length;
            for (int[] array : rest) {
                totalLength += array.length;
            }
            int[] result = Arrays.copyOf(first, totalLength);
            int offset = first.length;
            for (int[] array : rest) {
                System.arraycopy(array, 0, result, offset, array.length);
                offset += array.length;
            }
            return result;
        }

        /**
         * A non-null element matches through equals, a null element matches only a null entry; an
         * empty array gives false.
         */
        public static <T> boolean containsElement(T[] array, T element) {
            for (T one : array) {
                if (element != null && element.equals(one)) {
                    return true;
                }
                if (one == element) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class TimeFormat {
        public static String twoDigits(int x) {
            // Char plus String concatenates, so 7 gives "07" and 12 gives "12".
            return x < 10 ? '0' + String.valueOf(x) : String.valueOf(x);
        }
    }

    /**
     * Returns null for null, else the Java-serialized bytes; obj and everything it references must
     * be Serializable. Close errors are printed and swallowed so they cannot replace the result.
     */
    public static byte[] serialize(Object obj) throws IOException {
        if (obj == null) {
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            return bos.toByteArray();

        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                bos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Null gives null; the stored classes must be loadable here or ClassNotFoundException is
     * thrown.
     */
    public static Object deserialize(byte[] raw) throws IOException, ClassNotFoundException {
        if (raw == null) {
            return null;
        }

        ByteArrayInputStream bin = new ByteArrayInputStream(raw);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bin);
            return ois.readObject();

        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            bin.close();
        }
    }

    public static int dpToPx(float dp, float metricsDensity) {
        // Adding 0.5 before the cast rounds non-negative values: 3 dp at density 1.5 is 4.5, plus
        // 0.5 gives 5.
        return (int) ((dp * metricsDensity) + 0.5f);
    }
}
