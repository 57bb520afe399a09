/*
 * Receives the outcome of a cookie request: the cookie, or the failure.
 */
package pt.fraunhofer.homesmartcompanion.couch.util.cookies;

public interface CookieCallback {
    void onCookieRetrieved(String cookie);
    void onCookieFailed(Throwable exception);
}
