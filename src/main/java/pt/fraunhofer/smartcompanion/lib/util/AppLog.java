/*
 * Wraps android.util.Log with one static switch per level, all on by default and shared by the
 * whole process, so a setter call affects every later caller. Methods without a tag argument log
 * under the fixed tag "ScLog".
 */
package pt.fraunhofer.smartcompanion.lib.util;

import android.util.Log;

public class AppLog {

    private static boolean verboseEnabled = true;
    private static boolean debugEnabled = true;
    private static boolean infoEnabled = true;
    private static boolean warnEnabled = true;
    private static boolean errorEnabled = true;
    private static boolean wtfEnabled = true;
    private static String defaultTag = "UnknownClass";

    public static void setVerboseEnabled(boolean enabled) {
        verboseEnabled = enabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        AppLog.debugEnabled = debugEnabled;
    }

    public static void setInfoEnabled(boolean infoEnabled) {
        AppLog.infoEnabled = infoEnabled;
    }

    public static void setWarnEnabled(boolean warnEnabled) {
        AppLog.warnEnabled = warnEnabled;
    }

    public static void setErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
    }

    public static void setWtfEnabled(boolean enabled) {
        wtfEnabled = enabled;
    }

    public static void logVerbose(String tag, String msg) {
        if (verboseEnabled) {
            Log.v(tag, msg);
        }
    }

    /**
     * Uses the same debugEnabled switch as logDebugWithTag; only the tag is fixed.
     */
    public static void logDebug(String msg) {
        if (debugEnabled) Log.d("ScLog", msg);
    }

    public static void logDebugWithTag(String tag, String msg) {
        if (debugEnabled) Log.d(tag, msg);
    }

    // Logs regardless of the debug switch when force is true
    public static void logDebugIf(String msg, boolean force) {
        if (force) {
            Log.d("ScLog", msg);
        } else {
            // Without force the message goes through logDebugWithTag, so debugEnabled decides
            // whether it is written.
            logDebugWithTag("ScLog", msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (infoEnabled) Log.i(tag, msg);
    }

    public static void logWarn(String msg) {
        if (warnEnabled) Log.w("ScLog", msg);
    }

    public static void logWarnWithTag(String tag, String msg) {
        if (warnEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void logError(String msg) {
        if (errorEnabled) Log.e("ScLog", msg);
    }

    public static void logErrorWithTag(String tag, String msg) {
        if (errorEnabled) Log.e(tag, msg);
    }

    /**
     * Guarded by its own switch, independent of errorEnabled.
     */
    public static void logWtf(String tag, String msg) {
        if (wtfEnabled) Log.wtf(tag, msg);
    }

}
