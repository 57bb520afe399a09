package pt.fraunhofer.smartcompanion.lib.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Date formatting and date pattern helpers.
 */
public class DatePatterns {

    /**
     * A minimum resolution of 0 allows seconds-level phrases. Times older than two days are shown
     * as an absolute date in 24-hour, abbreviated form.
     */
    public static String getRelativeDateTime(Context context, long time) {

        return (String) DateUtils.getRelativeDateTimeString(context, time,
                DateUtils.SECOND_IN_MILLIS * 0, DateUtils.DAY_IN_MILLIS * 2,
                DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_ABBREV_ALL);
    }

    public static boolean hasSecondField(CharSequence pattern) {
        return containsUnquotedChar(pattern, 's');
    }

    /**
     * Returns whether {@code c} occurs in the pattern outside of single-quoted literals.
     */
    public static boolean containsUnquotedChar(CharSequence s, char c) {
        if (s == null) {
            return false;
        }

        final int len = s.length();
        for (int i = 0; i < len; ) {
            char ch = s.charAt(i);
            // A quote jumps past the whole literal, so letters inside quotes never match. For
            // example, "mm:ss" has a seconds field but "HH:mm 's'" does not.
            if (ch == '\'') {
                i += skipQuoted(s, i, len);
            } else if (ch == c) {
                return true;
            } else {
                i += 1;
            }
        }

        return false;
    }

    /**
     * Returns how many characters to advance, counting both quotes. For example, "'ab'" returns 4
     * and "''" returns 2. An unterminated literal consumes everything to the end.
     */
    private static int skipQuoted(CharSequence s, int start, int len) {
        int count = 1;

        // skip quote
        int i = start + 1;

        // check for double quote
        if (i < len && s.charAt(i) == '\'') {
            return 2;
        }

        LOOP: while (i < len) {
            final char ch = s.charAt(i);
            switch (ch) {
            case '\'':
                count += 1;
                i += 1;
                // a doubled quote does not end the literal
                if (i >= len || s.charAt(i) != '\'') {
                    break LOOP;
                }
                // the second quote of the pair belongs to the literal
                count += 1;
                i += 1;
                break;
            default:
                i += 1;
                count += 1;
            }
        }

        return count;
    }
}
