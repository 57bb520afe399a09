package pt.fraunhofer.homesmartcompanion.couch.util;

/**
 * CookieFetcher treats the first argument as a token and returns null on failure.
 */
public interface AuthCookieProvider {

    /**
     * Gets a fresh authentication cookie.
     *
     * @return A string to be used in http requests in the header "Cookie".
     */
    public String getAuthCookie(String accountWithCredentials, String accountName);

}
