/*
 * Insertion-ordered map from millisecond timestamps to values that discards its oldest entry once
 * that entry lies more than the time interval behind the newest key. It can also find the entry
 * nearest a given time. The nearest-entry search walks entries in insertion order and stops once
 * differences grow, so it relies on callers inserting keys in ascending order, as
 * NmeaSentenceCache does. Bulk putAll is refused.
 */
package pt.fraunhofer.components.locationlib.location.nmea;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import pt.fraunhofer.components.locationlib.util.ParcelablePair;

public class TimeIntervalLinkedHashMap<K extends Long, V> extends LinkedHashMap<Long, V> {
    public static final long DEFAULT_TIME_INTERVAL = 5000L;
    private static final String TAG = "TimeIntervalLinkedHashMap";
    private Long mMostRecentKey;
    private V mMostRecentValue;

    private long mTimeInterval;

    TimeIntervalLinkedHashMap() {
        setTimeInterval(DEFAULT_TIME_INTERVAL);
    }

    TimeIntervalLinkedHashMap(long timeInterval) {
        this();
        setTimeInterval(timeInterval);
    }

    TimeIntervalLinkedHashMap(int capacity, long timeInterval) {
        super(capacity);
        setTimeInterval(timeInterval);
    }

    TimeIntervalLinkedHashMap(int capacity, float loadFactor, long timeInterval) {
        super(capacity, loadFactor);
        setTimeInterval(timeInterval);
    }

    TimeIntervalLinkedHashMap(int capacity, float loadFactor, boolean accessOrder, long timeInterval) {
        super(capacity, loadFactor, accessOrder);
        setTimeInterval(timeInterval);
    }

    @Override
    public V put(Long key, V value) {
        // Set before super.put because removeEldestEntry runs during that call and measures age
        // against the newest key.
        mMostRecentKey = key;
        mMostRecentValue = value;

        return super.put(key, value);
    }

    @Override
    @Deprecated
    public void putAll(Map<? extends Long, ? extends V> map) {
        throw new UnsupportedOperationException("TimeIntervalLinkedHashMap does not support " +
                "bulk inserts from other maps");
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        // Called by LinkedHashMap after each insertion, which removes at most this one eldest
        // entry. Example with interval 5000: newest key 12000 and eldest 6500 give an age of 5500,
        // so 6500 is dropped; an age of exactly 5000 is kept.
        long age = getMostRecentKey() - (Long) eldest.getKey();
        return age > mTimeInterval;
    }

    private void setTimeInterval(long timeInterval) {
        if (timeInterval < 0) {
            throw new IllegalArgumentException("TimeInterval must be > 0");
        }

        this.mTimeInterval = timeInterval;
    }

    public V getMostRecentValue() {
        return mMostRecentValue;
    }

    public Long getMostRecentKey() {
        return mMostRecentKey;
    }

    public Pair<Long, V> getClosestValue(K timestamp) {
        if (isEmpty()) return null;

        // An exact match returns a difference of 0 without scanning; an empty map gives null.
        if (containsKey(timestamp)) return new Pair<>(0L, get(timestamp));

        return findClosestEntry(timestamp, true);
    }

    private Pair<Long, V> findClosestEntry(K timestamp, boolean isBackward) {
        // Starting from Long.MAX_VALUE makes the first entry's difference the initial best.
        ParcelablePair<Long,V> entry = new ParcelablePair<>(Long.MAX_VALUE,null);

        Set<Map.Entry<Long, V>> entries = entrySet();

        // entries are ordered by time, so stop as soon as the difference stops shrinking
        for (Map.Entry<Long, V> e : entries) {
            long diff = timeDifference(e.getKey(), timestamp);

            // Example with keys 1000, 2000, 3000 and a query of 2400: differences 1400 and 400 are
            // taken, 600 ends the loop, giving (400, value at 2000). On a tie, isBackward true
            // keeps the earlier entry, while false moves on to the later one.
            if ((diff < entry.first) || ((diff == entry.first) && !isBackward)) {
                entry.setFirst(diff);
                entry.setSecond(e.getValue());
            } else {
                break;
            }
        }

        if (entry.first == Long.MAX_VALUE)
            return null;
        else {
            return entry.toPair();
        }
    }

    private long timeDifference(long time1, long time2) {
        return Math.abs(time2 - time1);
    }
}
