package pt.fraunhofer.components.locationlib.location.events;

/**
 * Event carrying the request code of a location request.
 */
public class RequestCode {

    private final int requestCode;


    /**
     * Stores the code as given, with no range check, so negative codes pass through.
     */
    public RequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * @return The request code
     */
    public int getRequestCode() {
        return requestCode;
    }
}
