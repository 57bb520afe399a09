/*
 * Checked exception carrying an HTTP status code; subclasses supply both code and message through
 * the protected constructor.
 */
package pt.fraunhofer.homesmartcompanion.couch.util.exception;

public class GoLiveAssistException extends Exception {

    private final int mHttpStatusCode;

    protected GoLiveAssistException(int statusCode, String message) {
        super(message);
        mHttpStatusCode = statusCode;
    }

    /**
     * Leaves the message null and keeps only the status code.
     */
    public GoLiveAssistException(int code) {
        mHttpStatusCode = code;
    }

    public int getHttpStatusCode(){
        return mHttpStatusCode;
    }
}
