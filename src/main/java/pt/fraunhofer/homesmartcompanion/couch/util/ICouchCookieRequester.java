/*
 * Contract for obtaining a sync session cookie from a token and issuer.
 */
package pt.fraunhofer.homesmartcompanion.couch.util;

public interface ICouchCookieRequester
{
    String requestAuthenticationCookie(String token, String issuedBy);
}
