package pt.fraunhofer.camera;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.fraunhofer.camera.ui.PicturePreviewFrameLayout;
import pt.fraunhofer.camera.ui.VideoPreviewFrameLayout;

public class Util {
    private static final String TAG = Util.class.getSimpleName();
    /**
     * Shared by all callers. formatImageName locks it because SimpleDateFormat and the sequence
     * counter are not thread-safe.
     */
    private static final ImageNameGenerator FORMATTER = new ImageNameGenerator("yyyyMMdd_HHmmss");

    public static String formatImageName(long timeMillis) {
        synchronized (FORMATTER) {
            return FORMATTER.nextName(timeMillis);
        }
    }

    /**
     * Reads the Exif orientation from raw JPEG bytes and returns it in degrees (0, 90, 180 or
     * 270). Null, malformed or missing data all give 0.
     */
    public static class ExifOrientationParser {
        private static final String TAG = "Util$a";

        public static int parseOrientation(byte[] data) {
            if (data == null) {
                return 0;
            }
            int offset = 0;
            int length = 0;
            // Scan the JPEG markers.
            while (offset + 3 < data.length && (data[offset++] & 0xFF) == 0xFF) {
                int marker = data[offset] & 0xFF;
                // Check if the marker is a padding.
                if (marker == 0xFF) {
                    // offset is not advanced, so this 0xFF becomes the prefix of the next marker.
                    continue;
                }
                offset++;
                // Check if the marker is SOI or TEM.
                if (marker == 0xD8 || marker == 0x01) {
                    // These markers carry no length field, so only the marker byte is skipped.
                    continue;
                }
                // Check if the marker is EOI or SOS.
                if (marker == 0xD9 || marker == 0xDA) {
                    // Scanning stops here with length still 0, so the Exif block below is skipped.
                    break;
                }
                // Get the length and check if it is reasonable.
                length = readBytesAsInt(data, offset, 2, false);
                if (length < 2 || offset + length > data.length) {
                    Log.e(TAG, "Invalid length");
                    return 0;
                }
                // Break if the marker is EXIF in APP1.
                if (marker == 0xE1 && length >= 8 &&
                        readBytesAsInt(data, offset + 2, 4, false) == 0x45786966 &&
                        readBytesAsInt(data, offset + 6, 2, false) == 0) {
                    // Skips the length field, the 4-byte Exif identifier and two zero bytes. This
                    // leaves offset at the TIFF header and length covering the rest of the
                    // segment.
                    offset += 8;
                    length -= 8;
                    break;
                }
                // Skip other markers.
                offset += length;
                length = 0;
            }
            // Parse the Exif (TIFF) block.
            if (length > 8) {
                // Identify the byte order.
                int tag = readBytesAsInt(data, offset, 4, false);
                // The first accepted value marks little-endian data, the second big-endian.
                if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                    Log.e(TAG, "Invalid byte order");
                    return 0;
                }
                boolean littleEndian = (tag == 0x49492A00);
                // Get the offset and check if it is reasonable.
                int count = readBytesAsInt(data, offset + 4, 4, littleEndian) + 2;
                if (count < 10 || count > length) {
                    Log.e(TAG, "Invalid offset");
                    return 0;
                }
                offset += count;
                length -= count;
                // Get the count and go through all the elements.
                count = readBytesAsInt(data, offset - 2, 2, littleEndian);
                // Each IFD entry is 12 bytes: tag, type and count, with the value at +8.
                while (count-- > 0 && length >= 12) {
                    // Get the tag and check if it is orientation.
                    tag = readBytesAsInt(data, offset, 2, littleEndian);
                    if (tag == 0x0112) {
                        int orientation = readBytesAsInt(data, offset + 8, 2, littleEndian);
                        // Any other Exif value, such as the mirrored ones, is logged and gives 0.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_NORMAL:
                                return 0;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                return 180;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                return 90;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                return 270;
                        }
                        Log.i(TAG, "Unsupported orientation");
                        return 0;
                    }
                    offset += 12;
                    length -= 12;
                }
            }
            Log.i(TAG, "Orientation not found");
            return 0;
        }

        /**
         * Reads length bytes from offset and always builds the value most significant byte first;
         * little-endian reads walk back from the last byte. For bytes 0x12 0x34, big-endian gives
         * 0x1234 and little-endian 0x3412. There is no bounds check, so callers must keep the
         * range inside data.
         */
        private static int readBytesAsInt(byte[] data, int offset, int length, boolean littleEndian) {
            int endOffset = offset + (littleEndian ? length - 1 : 0);
            int delta = littleEndian ? -1 : +1;
            int value = 0;
            while (length-- > 0) {
                value = (value << 8) | (data[endOffset] & 0xFF);
                endOffset += delta;
            }
            return value;
        }
    }

    /*
     * Generate a name based on the time in milliseconds. If the second has not
     * changed since the last generated one, add a sequence number at the end. Example:
     * IMG_20121212_135900 IMG_20121212_135900_1 IMG_20121212_135900_2
     */
    private static class ImageNameGenerator {
        private final SimpleDateFormat dateFormat;
        private int sequence;
        private long lastTimeMillis;

        public ImageNameGenerator(String fmt) {
            dateFormat = new SimpleDateFormat(fmt, Locale.getDefault());
        }

        public String nextName(long timeMillis) {
            Date date = new Date(timeMillis);
            String result = dateFormat.format(date);
            // Compares whole seconds, so 1500 ms and 1999 ms fall in the same second and the
            // second one gets a suffix. lastTimeMillis moves only when the second changes.
            if (timeMillis / 1000 == lastTimeMillis / 1000) {
                // same second
                sequence++;
                result += "_" + sequence;
            } else {
                // time has changed: remember it and restart the sequence
                lastTimeMillis = timeMillis;
                sequence = 0;
            }
            result = "IMG_".concat(result);
            return result;
        }
    }

    /**
     * Returns the orientation, in degrees, to apply to the output of the given
     * camera for the given device orientation, or 0 if the device orientation
     * is unknown.
     */
    public static int getDisplayOrientation(int cameraId, int degrees) {

        // Front camera images are mirrored, so the device rotation is subtracted instead of added,
        // and +360 keeps the result non-negative. E.g. sensor 270 with device 90 gives 180 on the
        // front camera and 0 on the back.
        if (degrees != OrientationEventListener.ORIENTATION_UNKNOWN)
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                degrees = (info.orientation - degrees + 360) % 360;
            }
            else
            {
                degrees = (info.orientation + degrees) % 360;
            }
        }
        else
            degrees = 0;

        return degrees;
    }

    /**
     * Picks the preview size whose aspect ratio is closest to the given one,
     * preferring the larger area on ties.
     *
     * @param sizes
     *            The list of preview sizes to choose from
     * @param aspectRatio
     *            The most optimal aspect ratio for preview
     * @return The most optimal preview size
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double aspectRatio) {
        // The list is sorted in place, so the caller's order changes. An empty list makes get(0)
        // throw.
        if (sizes == null) {
            return null;
        }

        // Sort using our comparator
        DeviceOptimizedResSort deviceOptimizedResSort = new DeviceOptimizedResSort(aspectRatio, 0.001);
        Collections.sort(sizes, deviceOptimizedResSort);

        // Return result
        return sizes.get(0);
    }

    /**
     * Refresh GPS data on camera parameters based on the given location.
     */
    public static void applyGpsData(Camera.Parameters params, Location loc) {
        // clear gps data
        params.removeGpsData();

        // set a gps timestamp from the current time
        params.setGpsTimestamp(System.currentTimeMillis() / 1000);

        if (loc != null) {
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();
            // A position of exactly 0,0 is treated as no fix.
            boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);
            if (hasLatLon) {
                Log.d(TAG, "Set gps location");
                params.setGpsLatitude(lat);
                params.setGpsLongitude(lon);
                // Locale.ENGLISH keeps upper-casing the same under every device locale, e.g. one
                // with a dotted Turkish i.
                params.setGpsProcessingMethod(loc.getProvider()
                        .toUpperCase(Locale.ENGLISH));
                if (loc.hasAltitude()) {
                    params.setGpsAltitude(loc.getAltitude());
                } else {
                    // no altitude information available
                    params.setGpsAltitude(0);
                }
                // A time of 0 keeps the current-time stamp set above.
                if (loc.getTime() != 0) {
                    // Location.getTime() is UTC in milliseconds. gps-timestamp
                    // is UTC in seconds.
                    long utcTimeSeconds = loc.getTime() / 1000;
                    params.setGpsTimestamp(utcTimeSeconds);
                }
            }
        }
    }

    /**
     * Returns the rotation in degrees for the Camera to have same output as what is on the Screen.
     *
     * @param devOrientation the current device orientation as per android OrientationEventListener
     * @param cameraId which camera will be used
     * @return the clockwise degrees the camera output should be rotated for the preview to be right side up
     */
    public static int getCameraRotation(int devOrientation, int cameraId)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // E.g. front sensor 270 with device 0 gives (360 - 270) % 360 = 90, and back sensor 90
        // with device 270 gives (90 - 270 + 360) % 360 = 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - ((info.orientation + devOrientation) % 360)) % 360;
        }
        else {
            return (info.orientation - devOrientation + 360) % 360;
        }
    }

    /**
     * A fast way to test the existence of a field in a class
     *
     * @param clazz the class to test the field
     * @param fieldName the name of the field to be tested
     * @return true if the field exists or false otherwise
     */
    public static boolean hasDeclaredField(Class<?> clazz, String fieldName) {
        try {
            // getDeclaredField looks only at fields declared in clazz itself, not inherited ones.
            clazz.getDeclaredField(fieldName);
            return true;
        }
        catch(NoSuchFieldException e) {
            return false;
        }
    }

    public static void writeExifOrientation(String path, int orientation){
        int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
        // Any value other than 90, 180 or 270 is written as normal orientation.
        switch (orientation)
        {
            case 0:
            default:
                exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                break;
            case 90:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a RectF to a rect and stores the final result on 'rect'
     */
    public static void toRect(RectF rectF, Rect rect){
        // rect is filled in place, with each edge rounded to the nearest integer.
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * Maps camera focus coordinates, which run from -1000 to 1000 on both axes, to view pixels.
     * The post* calls apply in order, so scale comes before translate. With width 1000, x = -1000
     * scales to -500 and moves to 0, and x = 1000 ends at 1000.
     */
    public static void prepareFocusMatrix(Matrix matrix, int width, int height)
    {
        int orientation = 0;
        matrix.postRotate(orientation);
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        // Now the matrix should have translated the focus area (-1000,-1000,1000,1000) into Viewfinder areas
    }

    /**
     * Gives MM:SS under an hour and HH:MM:SS from one hour on, e.g. 65000 gives "01:05" and
     * 3723000 gives "01:02:03". Sub-second remainders are dropped.
     */
    public static String formatDuration(final long millis) {
        long seconds = (millis / 1000);
        long tmpMinutes = seconds / 60;
        long hours = tmpMinutes / 60;
        long minutes = tmpMinutes - hours * 60;
        seconds = seconds - tmpMinutes * 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            if (hours < 10) {
                sb.append('0');
            }
            sb.append(hours);
            sb.append(':');
        }
        if (minutes < 10) {
            sb.append('0');
        }
        sb.append(minutes);
        sb.append(':');
        if (seconds < 10) {
            sb.append('0');
        }
        sb.append(seconds);
        return sb.toString();
    }

    /**
     * Calculates the aspect ratio as the larger side over the smaller one
     *
     * @param width Size to be calculated.
     * @param height Size to be calculated.
     * @return aspect ratio, or 0 if a side is 0
     */
    public static double getAspectRatio(Integer width, Integer height) {
        // The result is always at least 1 unless a side is 0; 1920x1080 and 1080x1920 both give
        // about 1.778. The Integer arguments are unboxed, so null throws.
        double aspectRatio;

        if (width == 0 || height == 0) return 0;
        if(width > height)
            aspectRatio = width / (double)height;
        else
            aspectRatio = height / (double)width;

        return aspectRatio;
    }

    /**
     * The auxiliary of the comparator, sorts by area
     *
     * @param size1 Size to be compared area.
     * @param size2 Size to be compared area.
     * @return -1 if size1 is larger than size2, 1 if smaller and 0 if equal
     */
    private static int compareSizesByArea(Camera.Size size1, Camera.Size size2) {
        // Larger area sorts first.
        double area1 = size1.width * size1.height;
        double area2 = size2.width * size2.height;
        int result;

        if (area1 > area2)
            result = -1;
        else if (area1 < area2)
            result = 1;
        else
            result = 0;

        return result;
    }

    /**
     * WORKAROUND: Sets the expected bounds of the PicturePreviewFrameLayout
     * The Preview frame layout is resized to match picture size aspect ratio to prevent weird scaling
     * This concerns unsymmetric picture sizes such as 2560  x 1376
     * @param exceptedSize : excepted preview frame layout dimensions
     * @param previewFrameLayout : the frame layout of the preview
     * @param windowSize : window size
     */
    public static void layoutPicturePreview(Camera.Size exceptedSize, PicturePreviewFrameLayout previewFrameLayout, Point windowSize){
        double aspectRatio = getAspectRatio(exceptedSize.width, exceptedSize.height);
        final ViewGroup.LayoutParams layoutParams = previewFrameLayout.getLayoutParams();

        // we need to calculate the exact preview width/height for SurfaceView to scale correctly
        layoutParams.height = (int)Math.round(((double)windowSize.y) * aspectRatio);
        layoutParams.width = windowSize.x;
        previewFrameLayout.setAspectRatio(aspectRatio);
        previewFrameLayout.setLayoutParams(layoutParams);
        previewFrameLayout.requestLayout();
    }

    /**
     * WORKAROUND: Sets the expected bounds of the VideoPreviewFrameLayout
     * The Preview frame layout is resized to match video size aspect ratio to prevent weird scaling
     * This concerns unsymmetric picture sizes such as 2560  x 1376
     * @param exceptedSize : excepted preview frame layout dimensions
     * @param previewFrameLayout : the frame layout of the preview
     * @param windowSize : window size
     */
    public static void layoutVideoPreview(Camera.Size exceptedSize, VideoPreviewFrameLayout previewFrameLayout, Point windowSize){
        double aspectRatio = getAspectRatio(exceptedSize.width, exceptedSize.height);
        final ViewGroup.LayoutParams layoutParams = previewFrameLayout.getLayoutParams();

        // we need to calculate the exact preview width/height for SurfaceView to scale correctly
        layoutParams.height = (int)Math.round(((double)windowSize.y) * aspectRatio);
        layoutParams.width = windowSize.x;
        previewFrameLayout.setAspectRatio(aspectRatio);
        previewFrameLayout.setLayoutParams(layoutParams);
        previewFrameLayout.requestLayout();
    }

    /**
     * Bounds a value to min and max
     *
     * @param value the value to be bounded
     * @param min range min
     * @param max range max
     * @return the bounded value
     */
    public static int clamp(int value, int min, int max){
        // max is checked first, so when min is greater than max a value above max returns max.
        if (value > max)
            return max;
        if (value < min)
            return min;
        return value;
    }

    /**
     * Puts sizes that cover the preview size in both dimensions first, then the rest, each group
     * largest area first. The first element is therefore the largest size that covers the preview.
     */
    public static class FitMaxResSort implements Serializable, Comparator<Camera.Size>
    {
        private Camera.Size mPreviewSize;

        public FitMaxResSort(Camera.Size previewSize)
        {
            mPreviewSize = previewSize;
        }

        @Override
        public int compare(Camera.Size size1, Camera.Size size2)
        {
            int dw = mPreviewSize.width;
            int dh = mPreviewSize.height;
            // true when the size does not cover the preview size
            boolean ind1 = size1.width < dw || size1.height < dh;
            boolean ind2 = size2.width < dw || size2.height < dh;

            if(ind1 && ind2)
                return compareSizesByArea(size1, size2);
            else if(ind1)
                return 1;
            else if(ind2)
                return -1;
            else
                return compareSizesByArea(size1, size2);

        }
    }

    public static class DeviceOptimizedResSort implements Serializable, Comparator<Camera.Size>
    {
        /**
         * Always replaced by the constructor argument.
         */
        private double mRatio = 1.7777777777777777d;

        public DeviceOptimizedResSort(double ratio, double tolerance)
        {
            mRatio = ratio;
        }


        @Override
        public int compare(Camera.Size size1, Camera.Size size2)
        {

            double aspectRatio1 = getAspectRatio(size1.width, size1.height);
            double aspectRatio2 = getAspectRatio(size2.width, size2.height);

            // distance from the target ratio
            float dis1 = (float) Math.abs(mRatio - aspectRatio1);
            float dis2 = (float) Math.abs(mRatio - aspectRatio2);
            if (dis1 > dis2)
                return 1;
            else if (dis1 < dis2)
                return -1;
            else
                return compareSizesByArea(size1, size2);
        }
    }

    /**
     * Ranges fixed at exactly 60000, 30000, 24000 or 15000 (fps × 1000) sort after the others,
     * checked in that order. The remaining ranges sort by ascending minimum.
     */
    public static class PreviewFpsRangeSort implements Serializable, Comparator<int[]>
    {

        @Override
        public int compare(int[] lhs, int[] rhs)
        {
            if((lhs[0] == 60000) && (lhs[1] == 60000))
                return 1;
            else if((rhs[0] == 60000) && (rhs[1] == 60000))
                return -1;

            if((lhs[0] == 30000) && (lhs[1] == 30000))
                return 1;
            else if((rhs[0] == 30000) && (rhs[1] == 30000))
                return -1;

            if((lhs[0] == 24000) && (lhs[1] == 24000))
                return 1;
            else if((rhs[0] == 24000) && (rhs[1] == 24000))
                return -1;

            if((lhs[0] == 15000) && (lhs[1] == 15000))
                return 1;
            else if((rhs[0] == 15000) && (rhs[1] == 15000))
                return -1;

            if(lhs[0] > rhs[0])
                return 1;
            else if(lhs[0] < rhs[0])
                return -1;
            else
                return 0;

        }
    }
}
