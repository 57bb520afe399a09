/*
 * Classifies a sync failure as blocking when it is an HTTP response error with status 400 or
 * above, an unknown host, or an unverified SSL peer. A null error, a status below 400 and every
 * other type are non-blocking.
 */
package pt.fraunhofer.homesmartcompanion.couch.util.oneshot;

import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.client.HttpResponseException;

public class OneShotUtils {
	public static boolean isBlockingOneShotError(Throwable error) {
		if (error == null) {
			return false;
		}

		if (error instanceof HttpResponseException) {
			HttpResponseException httpResponseException = (HttpResponseException) error;
			int statusCode = httpResponseException.getStatusCode();
			if (statusCode >= 400) {
				return true;
			}
		} else if (error instanceof UnknownHostException || error instanceof SSLPeerUnverifiedException) {
			return true;
		}

		return false;
	}
}
