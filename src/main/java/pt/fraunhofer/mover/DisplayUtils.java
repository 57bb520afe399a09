/*
 * Provides static display helpers: a localized long-date string built from string-array resources,
 * and a four-band color resource for a numeric value.
 */
package pt.fraunhofer.mover;

import android.content.Context;

import java.util.Calendar;

import pt.fraunhofer.homesmartcompanion.R;

public class DisplayUtils {


    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives array index 0 to 6.
     * Calendar.MONTH is already 0-based, so it indexes months directly. Both arrays must therefore
     * hold 7 and 12 entries in those orders.
     */
    public static String formatDate(Context context, Calendar calendar) {
        String[] months = context.getResources().getStringArray(R.array.months);
        String[] week_days = context.getResources().getStringArray(R.array.week_days);
        return week_days[calendar.get(Calendar.DAY_OF_WEEK)-1]
                + ", "
                + calendar.get(Calendar.DAY_OF_MONTH) + " "
                + months[calendar.get(Calendar.MONTH)] + ", "
                + calendar.get(Calendar.YEAR);
    }

    /**
     * Returns a color resource id, not a color value. For example, 0 or any negative value gives
     * green, 4.9 gives yellow, 5 gives orange and 8 gives red.
     */
    public static int colorForValue(float value) {
        if (value <= 0) {
            return R.color.green;
        } else if (value < 5) {
            return R.color.yellow;
        } else if (value < 8) {
            return R.color.orange;
        } else {
            return R.color.red;
        }
    }
}
