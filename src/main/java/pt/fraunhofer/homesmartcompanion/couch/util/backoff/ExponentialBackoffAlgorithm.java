package pt.fraunhofer.homesmartcompanion.couch.util.backoff;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Incremental Backoff waiting algorithm. Features a Parcelable interface for transparent serialization (e.g. via Bundles).
 * <p/>
 * Given an initial time, a maximum time and a step, the function calculates the (roughly) exponential backoff
 * time until the maximum time is reached.
 * <p/>
 * Formula is: `backoff(0) = initialBackoff`, `backoff(k) = backoff(k-1) + step * 2^k`, capped at maxBackoff.
 */
public class ExponentialBackoffAlgorithm implements IBackoffAlgorithm {
    public static final Creator<ExponentialBackoffAlgorithm> CREATOR = new Creator<ExponentialBackoffAlgorithm>() {

        @Override
        public ExponentialBackoffAlgorithm createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public ExponentialBackoffAlgorithm[] newArray(int i) {
            return createArray(i);
        }

        public ExponentialBackoffAlgorithm readFromParcel(Parcel parcel) {
            return new ExponentialBackoffAlgorithm(parcel);
        }

        public ExponentialBackoffAlgorithm[] createArray(int i) {
            return new ExponentialBackoffAlgorithm[i];
        }
    };

    private static final String TAG = ExponentialBackoffAlgorithm.class.getSimpleName();

    private final long maxBackoff, initialBackoff;
    private long currentBackoff;
    private long backoffStep;
    private long attemptCount;

    /**
     * Creates the Exponential Backoff waiting algorithm.
     *
     * @param initialBackoff minimum backoff to use at first schedule
     * @param step           incremental exponential value to be used during each schedule
     * @param maxBackoff     maximum backoff to be used
     */
    public ExponentialBackoffAlgorithm(long initialBackoff, long step, long maxBackoff) {
        // Equal values are allowed. nextBackoff then returns maxBackoff from the very first call.
        if (initialBackoff > maxBackoff) {
            throw new IllegalArgumentException("initialBackoff is greater than maxBackoff");
        }

        this.attemptCount = 0;
        this.currentBackoff = initialBackoff;
        this.initialBackoff = initialBackoff;
        this.maxBackoff = maxBackoff;
        backoffStep = step;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    private ExponentialBackoffAlgorithm(Parcel parcel) {
        initialBackoff = parcel.readLong();
        maxBackoff = parcel.readLong();
        currentBackoff = parcel.readLong();
        backoffStep = parcel.readLong();

        attemptCount = parcel.readLong();
    }

    private ExponentialBackoffAlgorithm() {
        // Defaults are a 1 s initial backoff, a 100 ms step and a 5 min cap, in milliseconds.
        this(1 * 1000, 100, 5 * 60 * 1000);
    }

    @Override
    public long nextBackoff() {
        int base = 2;

        // Once the cap is reached, the state is frozen and attemptCount stops growing.
        if (currentBackoff != maxBackoff) {
            if (attemptCount != 0) {
                // The first call returns initialBackoff unchanged. With the defaults, the calls
                // return 1000, 1200, 1600, 2400, 4000 and so on up to 300000.
                currentBackoff = currentBackoff + (long) (backoffStep * Math.pow(base, attemptCount));
            }
            if (currentBackoff > maxBackoff) {
                currentBackoff = maxBackoff;
            }

            attemptCount++;
        }

        AppLog.logDebugWithTag(TAG, "Next try in: " + currentBackoff / 1000 + "s");

        return currentBackoff;
    }

    @Override
    public void reset() {
        // Step and cap are kept; only the progression restarts.
        this.currentBackoff = initialBackoff;
        this.attemptCount = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must mirror the Parcel constructor.
        parcel.writeLong(initialBackoff);
        parcel.writeLong(maxBackoff);
        parcel.writeLong(currentBackoff);
        parcel.writeLong(backoffStep);

        parcel.writeLong(attemptCount);
    }
}
