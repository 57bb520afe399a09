/*
 * Separate GoLiveAssistException subtype; code and message go unchanged to the base.
 */
package pt.fraunhofer.homesmartcompanion.couch.util.exception;

public class JwtValidationException extends GoLiveAssistException {

    public JwtValidationException(int statusCode, String message) {
        super(statusCode, message);
    }

}
