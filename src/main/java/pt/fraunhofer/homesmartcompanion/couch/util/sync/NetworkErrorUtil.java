package pt.fraunhofer.homesmartcompanion.couch.util.sync;

import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.client.HttpResponseException;

public class NetworkErrorUtil {

    /**
     * Check if a given throwable is considered to represent an Network Connectivity Error
     * or not. A Network Error is considered either:
     * (1) a 4xx/5xx HTTP respsone
     * or
     * (2) an UnknownHostException meaning the Internet is not yet reachable
     * or
     * (3) an SSLPeerUnverifiedException
     *
     * @param error the Throwable to be checked whether it's a Network Error
     * @return true if so, false otherwise
     */
    public static boolean isNetworkError(Throwable error) {
        // A null throwable is never a network error.
        if (null == error) {
            return false;
        } else if (error instanceof HttpResponseException) {
            // Any status of 400 or above counts, so both 404 and 503 return true. Statuses below
            // 400 return false.
            return (((HttpResponseException) error).getStatusCode() >= 400);
        } else if (error instanceof UnknownHostException || error instanceof SSLPeerUnverifiedException) {
            // will be thrown if Internet is not reachable
            return true;
        }

        return false;
    }
}
