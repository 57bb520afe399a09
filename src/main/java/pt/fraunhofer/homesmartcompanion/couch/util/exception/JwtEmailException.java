/*
 * Distinct GoLiveAssistException subtype passing its status code and message straight through.
 */
package pt.fraunhofer.homesmartcompanion.couch.util.exception;

public class JwtEmailException extends GoLiveAssistException {
    public JwtEmailException(int statusCode, String message) {
        super(statusCode, message);
    }
}
