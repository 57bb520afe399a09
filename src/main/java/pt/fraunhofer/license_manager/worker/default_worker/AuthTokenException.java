/*
 * Checked exception, with no message, passed to the listener when no auth token could be obtained.
 */
package pt.fraunhofer.license_manager.worker.default_worker;

public class AuthTokenException extends Exception {
    public AuthTokenException() {
    }
}
