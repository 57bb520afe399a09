/*
 * Loads typefaces from the app's assets once per path and reuses them from a process-wide map.
 */
package pt.fraunhofer.smartcompanion.lib.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;
import java.util.Map;

public class TypefaceCache {

    private static final Map<String, Typeface> cache;

    static {
        cache = new Hashtable<String, Typeface>();
    }

    public static Typeface getTypeface(Context context, String path) {
        Typeface tf = null;
        // Locking the map around the check and insert keeps two threads from loading the same path
        // twice.
        synchronized (cache) {
            if (!cache.containsKey(path)) {
                try {
                    tf = Typeface.createFromAsset(context.getAssets(), path);
                    cache.put(path, tf);
                } catch (Exception e) {
                    AppLog.logErrorWithTag("Typefaces", "Could not get typeface '" + path
                            + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(path);
        }
    }
}
