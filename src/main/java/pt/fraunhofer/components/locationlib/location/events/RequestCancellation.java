package pt.fraunhofer.components.locationlib.location.events;

/**
 * An event indicating that a single location request was cancelled
 */
public class RequestCancellation {

    private final int requestCode;

    private final boolean explicit;


    /**
     * explicit tells whether the cancellation was asked for directly.
     * RemovePendingIntentLocationRequestsReceiver always posts false.
     */
    public RequestCancellation(int requestCode, boolean explicit) {
        this.requestCode = requestCode;
        this.explicit = explicit;
    }
}
