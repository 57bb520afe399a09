/*
 * Holds bitmaps keyed by map coordinates in a least-recently-used cache whose budget is counted in
 * bytes of bitmap memory, not in entries. init must run before getInstance, which throws
 * IllegalStateException until then, and later init calls keep the first size.
 */
package pt.fraunhofer.guide_me.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import com.google.android.gms.maps.model.LatLng;

/** Stores a cache of bitmaps */
public class BitmapCache {

    private static BitmapCache instance;

    // the Cache not only handles Bitmaps, but it also can track LatLng keys related with the given
    // Bitmaps
    private final LruCache<LatLng, Bitmap> cache;

    private BitmapCache(int maxSize) {
        cache = new LruCache<LatLng, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(LatLng key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            // On API 19 and later the allocation size is used, which can be larger than
            // getByteCount when a bitmap reuses a bigger buffer; older versions only offer
            // getByteCount.
            protected int sizeOfBitmap(LatLng key, Bitmap value) {
                if (Build.VERSION.SDK_INT >= 19) {
                    return value.getAllocationByteCount();
                } else {
                    return value.getByteCount();
                }
            }
        };
    }

    public static void init(int maxCacheSize) {
        if (instance == null) {
            instance = new BitmapCache(maxCacheSize);
        }
    }

    public static BitmapCache getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException("Not initialized yet");
        }
    }

    /* Get from cache */
    public Bitmap get(LatLng latLng) {
        // Returns null on a miss, and a hit marks the entry as most recently used.
        return cache.get(latLng);
    }

    /* Refresh cache */
    public void put(LatLng latLng, Bitmap bitmap) {
        // Null keys or values are dropped silently, because LruCache.put throws on null.
        if (bitmap != null && latLng != null) {
            cache.put(latLng, bitmap);
        }
    }

    public void remove(LatLng latLng) {
        cache.remove(latLng);
    }
}
