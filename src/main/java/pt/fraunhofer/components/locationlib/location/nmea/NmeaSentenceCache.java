/*
 * Process-wide, lock-guarded store of recent NmeaFix readings keyed by millisecond timestamp,
 * backed by a map that drops entries older than its interval. A reading with an older timestamp
 * than the last one stored is ignored, so keys stay in ascending order, which the nearest-time
 * search relies on.
 */
package pt.fraunhofer.components.locationlib.location.nmea;

import android.util.Pair;

public class NmeaSentenceCache {
    private static final String TAG = "a";

    private final TimeIntervalLinkedHashMap<Long, NmeaFix> cache;
    private long lastTimestamp = -1L;

    private final Object lock = new Object();

    private NmeaSentenceCache() {
        this(TimeIntervalLinkedHashMap.DEFAULT_TIME_INTERVAL);
    }

    private NmeaSentenceCache(long timeInterval) {
        cache = new TimeIntervalLinkedHashMap<>(timeInterval);
    }

    public static NmeaSentenceCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addSentence(long timestamp, NmeaFix fix) {
        // An equal timestamp passes and replaces the stored fix, and LinkedHashMap keeps that key
        // at its first insertion position.
        if (timestamp < lastTimestamp) {
            return;
        }

        synchronized (lock) {
            cache.put(timestamp, fix);

            lastTimestamp = timestamp;
        }
    }

    public Pair<Long, NmeaFix> getClosestSentence(long timestamp) {
        synchronized (lock) {
            return cache.getClosestValue(timestamp);
        }
    }

    /**
     * The instance is created on the first call to getInstance, through class initialisation,
     * which the JVM runs once.
     */
    private static class InstanceHolder {
        private static final NmeaSentenceCache INSTANCE = new NmeaSentenceCache();
    }
}
