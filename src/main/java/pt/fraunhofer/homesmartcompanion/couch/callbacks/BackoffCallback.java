package pt.fraunhofer.homesmartcompanion.couch.callbacks;

/**
 * Classes that extend {@link BackoffCallback} have the {@link BackoffCallback#onBackoffTick()}
 * callback method, called on each backoff tick.
 */
public abstract class BackoffCallback {

    /**
     * Called on each backoff tick.
     */
    public abstract boolean onBackoffTick();
}
