package pt.fraunhofer.homesmartcompanion.couch.util.backoff;

import android.os.Parcelable;

/**
 * Interface for an Incremental Backoff waiting algorithm. Features a Parcelable interface for transparent serialization (e.g. via Bundles).
 */
public interface IBackoffAlgorithm extends Parcelable {
    /**
     * Calculates the next backoff value based on this algorithm
     * @return backoff in milliseconds defined by the algorithm
     */
    long nextBackoff();

    /**
     * Prepares the algorithm to be used once again from its initial state
     */
    void reset();
}
