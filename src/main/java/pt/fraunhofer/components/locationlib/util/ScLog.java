/*
 * Gates each Android log level behind a static flag, and every flag starts enabled. The setters
 * turn a level on or off for the whole process. Each log method forwards to android.util.Log only
 * while its flag is true.
 */
package pt.fraunhofer.components.locationlib.util;

import android.util.Log;

/**
 * Wrapper for log processing.
 *
 */
public class ScLog {

    /**
     * These flags are static and shared by all callers, so disabling a level silences it for every
     * class that logs through ScLog.
     */
    private static boolean verboseEnabled = true;
    private static boolean debugEnabled = true;
    private static boolean infoEnabled = true;
    private static boolean warnEnabled = true;
    private static boolean errorEnabled = true;
    private static boolean wtfEnabled = true;

    private static String defaultTag = "UnknownClass";

    public static void setVerboseEnabled(boolean verboseEnabled) {
        ScLog.verboseEnabled = verboseEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        ScLog.debugEnabled = debugEnabled;
    }

    public static void setInfoEnabled(boolean infoEnabled) {
        ScLog.infoEnabled = infoEnabled;
    }

    public static void setWarnEnabled(boolean warnEnabled) {
        ScLog.warnEnabled = warnEnabled;
    }

    public static void setErrorEnabled(boolean errorEnabled) {
        ScLog.errorEnabled = errorEnabled;
    }

    public static void setWtfEnabled(boolean wtfEnabled) {
        ScLog.wtfEnabled = wtfEnabled;
    }

    public static void logVerbose(String tag, String message) {
        // When the flag is false the message is dropped, but the caller has still built the
        // message string before the call.
        if (verboseEnabled) Log.v(tag, message);
    }

    public static void logDebug(String tag, String message) {
        if (debugEnabled) Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        if (infoEnabled) Log.i(tag, message);
    }

    public static void logWarn(String tag, String message) {
        if (warnEnabled) Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        if (errorEnabled) Log.e(tag, message);
    }

    public static void logWtf(String tag, String message) {
        if (wtfEnabled) Log.wtf(tag, message);
    }

    /**
     * Names the six levels in the same order as the log methods; none of the shown methods takes
     * it as a parameter.
     */
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR, WTF
    }

}
