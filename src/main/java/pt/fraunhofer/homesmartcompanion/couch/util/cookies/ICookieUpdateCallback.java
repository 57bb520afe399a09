package pt.fraunhofer.homesmartcompanion.couch.util.cookies;

/**
 * Callbacks for the result of a cookie update
 */

public interface ICookieUpdateCallback {
    public void onSuccess(String result);
    /**
     * Receives the cause when the cookie update fails.
     */
    public void onFailure(Throwable error);
}
