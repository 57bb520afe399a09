/*
 * Another GoLiveAssistException subtype whose constructor just forwards status code and message.
 */
package pt.fraunhofer.homesmartcompanion.couch.util.exception;

public class UnknownSubscriptionException extends GoLiveAssistException {
    public UnknownSubscriptionException(int statusCode, String message) {
        super(statusCode, message);
    }
}
