package pt.fraunhofer.agenda.domain.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import java.util.Calendar;

import pt.fraunhofer.agenda.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GeneralUtils {


    private static final String TAG = "g";

    private GeneralUtils(){

    }


    /**
     * Darkens the provided color.
     *
     * @param color Color to be darkened.
     * @return Darkened color.
     */
    public static int darkenColor(int color) {
        // Below Jelly Bean the color is returned unchanged.
        if (!isJellyBeanOrLater()) {
            return color;
        }

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Saturation rises by 30%, capped at 1, and brightness drops to 80%. For example, HSV
        // (200, 0.5, 1.0) becomes (200, 0.65, 0.8), and a saturation of 0.9 becomes 1.0.
        hsv[1] = Math.min(hsv[1] * 1.3f, 1.0f);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    private static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }


    /**
     * A class to calculate relative time in a suitable format.
     */
    public static class RelativeTime {

        /**
         * Returns the corresponding formatted string for the time elapsed since timestamp provided.
         *
         * @param context   The context of the app
         * @param timeStamp The start time
         * @return Formatted string of time elapsed since timestamp
         */
        public static String getTimeSince(Context context, long timeStamp) {
            long timeMillisBetween = Calendar.getInstance().getTimeInMillis() - timeStamp;

            // Anything under a minute yields an empty string. That includes timestamps in the
            // future, whose difference is negative.
            if (timeMillisBetween < 60000)
                return "";

            Resources res = context.getResources();
            // Minutes are the remainder within the hour. For example, 5,400,000 ms gives 1 hour
            // plus 30 minutes, and 150,000 ms gives 2 minutes.
            int timeMinInt = (int) ((timeMillisBetween % 3600000) / 60000);
            String stringToReturn;

            if (timeMillisBetween >= 3600000) {
                int hours = (int) (timeMillisBetween / 3600000);
                stringToReturn = hours + " " + res.getQuantityString(R.plurals.time_hours, hours) + " " +
                        res.getQuantityString(R.plurals.minutes_later, timeMinInt, timeMinInt);
            } else {
                stringToReturn = res.getQuantityString(R.plurals.minutes_later, timeMinInt, timeMinInt);
            }
            return stringToReturn;
        }

        /**
         * Returns the corresponding formatted string for the time remaining until timestamp provided.
         *
         * @param context   The context of the app
         * @param timeStamp The reference time
         * @return The formatted time remaining
         */
        public static String getTimeUntil(Context context, long timeStamp) {
            Resources res = context.getResources();
            long timeMillisBetween = timeStamp - Calendar.getInstance().getTimeInMillis();
            // Past or current timestamps give an empty string. Anything under a minute ahead still
            // gives a 0-minute string.
            if (timeMillisBetween <= 0) {
                return "";
            }
            // Truncates, so 119,999 ms counts as 1 minute.
            int timeMinInt = (int) (timeMillisBetween / 60000);

            return res.getQuantityString(R.plurals.minutes_missing, timeMinInt, timeMinInt);
        }
    }


    /**
     * Converts a String in ISO 8601 duration format (seconds or days) to milliseconds.
     * @param durationString The duration string, e.g. "P60S" or "P1D"
     * @return The duration in milliseconds, or 0 if the format is invalid
     */
    public static long parseDuration(String durationString) {
        long duration = 0;
        long time = 0;


        if (durationString == null) {
            AppLog.logErrorWithTag(TAG, "Invalid duration string format, null String!");
            return 0;
        }
        if (durationString.isEmpty() || durationString.charAt(0) != 'P') {
            AppLog.logErrorWithTag(TAG, "Invalid duration string format, No P! " + durationString);
            return 0;
        }
        // Splitting "P60S" gives ["", "60"], so the number is in parts[1]. That yields 60 × 1,000
        // = 60,000 ms, and "P1D" yields 86,400,000 ms.
        String[] parts = durationString.split("P|D|S");
        try {
            time = Long.parseLong(parts[1]);
        } catch (NumberFormatException nfEx) {
            AppLog.logErrorWithTag(TAG, "Invalid duration string format, no valid duration! " + parts[1]);
            return 0;
        }
        if (durationString.charAt(durationString.length() - 1) == 'S') {
            duration = time * 1000;
        } else if (durationString.charAt(durationString.length() - 1) == 'D') {
            duration = time * 24 * 3600 * 1000;
        } else {
            AppLog.logErrorWithTag(TAG, "Invalid duration string format, no S or D! " + durationString);
            return 0;
        }
        return duration;
    }


    /**
     * Converts a long in milliseconds to ISO 8601 duration format in seconds.
     * @param duration The duration in milliseconds
     * @return The duration string, e.g. "P60S"
     */
    public static String formatDuration(long duration) {
        // Sub-second parts are dropped: 1,500 ms becomes "P1S". Only whole seconds survive a round
        // trip through parseDuration.
        return "P" + duration / 1000 + "S";
    }


    /**
     * Retrieves the respective ordinal suffix for a number. E.g. 1st, 2nd, 3rd ...
     *
     * @param context Interface to global information about an application environment
     * @param number  The ordinal number.
     * @return The respective string resource.
     */
    public static String getOrdinalSuffix(Context context, int number) {
        String st;
        // The last digit decides, except that 11 to 13 end as finalizer_common, so 21 gets
        // finalizer_first. Negative numbers give a negative remainder and fall to
        // finalizer_common.
        int num = (number % 100 >= 11 && number % 100 <= 13) ? 0 : number % 10;
        if (num == 1) {
            st = context.getString(R.string.finalizer_first);
        } else if (num == 2) {
            st = context.getString(R.string.finalizer_second);
        } else if (num == 3) {
            st = context.getString(R.string.finalizer_third);
        } else {
            st = context.getString(R.string.finalizer_common);
        }
        return st;
    }

}
