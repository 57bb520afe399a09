package pt.fraunhofer.components.locationlib.location.events;

/**
 * Event indicating that a single location request timed out.
 */
public class RequestTimeout {

    private final int requestCode;


    /**
     * The code is -1 when the timing-out intent carried none.
     */
    public RequestTimeout(int requestCode) {
        this.requestCode = requestCode;
    }
}
