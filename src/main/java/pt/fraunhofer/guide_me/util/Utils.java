package pt.fraunhofer.guide_me.util;

import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;

public class Utils {

    /**
     * Minimum resolution is one second. Times more than a week away show a date with an
     * abbreviated month instead of relative words. The result is lowercased in the default locale.
     */
    public static String formatRelativeTime(long whenMs) {
        String str = DateUtils.getRelativeDateTimeString(
                SmartCompanionApplication.getAppContext(), whenMs, DateUtils.SECOND_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH).toString();
        return str.toLowerCase(Locale.getDefault());
    }

    public static String formatDateTime(long whenMs) {
        String str = DateFormat.format("dd MMM HH:mm", whenMs).toString();
        return str.toLowerCase(Locale.getDefault());
    }

    public static int dpToPx(Resources res, int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel for non-negative input. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }


    /**
     * Reads an input stream line by line and closes it.
     * @return the stream content, each line followed by a newline
     */
    public static String readStream(InputStream is) {
        // Decodes with the platform default charset. Every line terminator becomes "\n". On a read
        // error the text read so far is returned.
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String buffer;
        final StringBuilder httpResponseStrBuilder = new StringBuilder();
        try{
            while((buffer = in.readLine()) != null){
                httpResponseStrBuilder.append(buffer).append("\n");
            }
        }catch(IOException io)
        {
            io.printStackTrace();
        }
        finally{
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return httpResponseStrBuilder.toString();
    }

    /**
     * if given num is 29, and multiple is 10, then 20 will be returned.
     * @param num
     * @param multiple
     * @return
     */
    public static int  floorToMultiple(double num, int multiple) {
        // Uses floor, not truncation, so negatives round down. For example, -5 with multiple 10
        // gives floor(-0.5) = -1, so -10.
        return (int) Math.floor(num / multiple) * multiple;
    }

    /**
     * Converts from seconds to milliseconds
     * @return
     */
    public static long secondsToMillis(double seconds) {
        // Fractional seconds are dropped before converting, so 1.9 gives 1000 ms.
        return TimeUnit.MILLISECONDS.convert((long)seconds, TimeUnit.SECONDS);
    }

    /**
     * Converts a time in minutes (double) to milliseconds
     * @param minutes
     * @return
     */
    public static long minutesToMillis(double minutes) {
        // Keeps fractions: 1.5 minutes gives 90000 ms.
        return (long) (minutes * 60 * 1000);
    }

    public static int secondsToMillisInt(double seconds) {
        // The int cast saturates, so inputs above about 2147483 seconds return Integer.MAX_VALUE.
        return (int) (seconds * 1000);
    }
}
