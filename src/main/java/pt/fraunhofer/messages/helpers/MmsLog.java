/*
 * Formats printf-style debug and error log lines under the "Mms" tag. Each line is prefixed with
 * the current thread id, and any String[] argument is rendered as a bracketed, comma-separated
 * list before formatting.
 */
package pt.fraunhofer.messages.helpers;

import android.util.Log;

/**
 * Utility class to help the MMS debugging.
 */
public class MmsLog {

    /**
     * For example, {"a", "b"} becomes "[a, b]"; the last element is appended outside the loop so
     * no trailing comma is added.
     */
    private static String formatArray(String[] array) {
        final int length = array.length;
        if (length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < length - 1; i++) {
            sb.append(array[i]).append(", ");
        }
        sb.append(array[length - 1]).append("]");
        return sb.toString();
    }

    private static String formatMessage(String format, Object... args) {
        String msg;
        // Replaces String[] entries inside the caller's varargs array itself, so those entries are
        // Strings afterwards.
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String[]) {
                args[i] = formatArray((String[]) args[i]);
            }
        }
        msg = String.format(format, args);
        return "[" + Thread.currentThread().getId() + "] " + msg;
    }

    public static void logDebug(String format, Object... args) {
        Log.d( "Mms", formatMessage(format, args) );
    }

    public static void logError(String format, Object... args) {
        Log.e( "Mms", formatMessage(format, args) );
    }

}
