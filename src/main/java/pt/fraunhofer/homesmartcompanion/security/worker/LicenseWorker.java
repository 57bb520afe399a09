/*
 * Fetches the license from the subscription server for the license manager. It gets a Google auth
 * token, exchanges it through CookieFetcher, parses the reply with LicenseDeserializer and hands
 * the License to LicenseManager. The worker id is the same id that LicenseWorkerFactory accepts.
 * performValidation reports a communication failure before any network work, and a first 400 reply
 * triggers one retry with a fresh token.
 */
package pt.fraunhofer.homesmartcompanion.security.worker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.couch.util.CookieFetcher;
import pt.fraunhofer.homesmartcompanion.couch.util.exception.GoLiveAssistException;
import pt.fraunhofer.license_manager.LicenseManager;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.license_manager.model.License;
import pt.fraunhofer.license_manager.model.LicenseSerializer;
import pt.fraunhofer.license_manager.worker.ThrottledWorker;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class LicenseWorker extends ThrottledWorker {

    public static final String WORKER_NAME = "b";

    @Override
    public String getId(){ return WORKER_NAME; }

    @Override
    public void performValidation(Context context, Bundle bundle) {
        AppLog.logDebugWithTag(WORKER_NAME, "HttpRequestWorker handleWork");

        String cookie = null;

        License license = null;

        LicenseManager manager = LicenseManager.getInstance();
        // This is called before any request and nothing below undoes it, so every run reports a
        // failure for this worker id, including runs that return early.
        manager.onCommunicationFailed(getId());

        //License server communication
        AppLog.logDebugWithTag(WORKER_NAME, "Requesting license validation via HTTP.");

        String authToken = GoogleAuthHelper.getToken(
                SmartCompanionApplication.getAppContext(),
                SubscriptionDefaults.features.getScope()
        );

        // An empty or null token ends the run without sending any license to the manager.
        if (TextUtils.isEmpty(authToken)) {
            AppLog.logWarnWithTag(WORKER_NAME, "Auth token: null");
            return;
        } else {
            try {
                cookie = CookieFetcher.getInstance().requestAuthCookie(authToken,
                        GoogleAuthHelper.getAccountName(context));
            } catch (GoLiveAssistException e) {
                final int httpStatusCode = e.getHttpStatusCode();
                AppLog.logWarnWithTag(WORKER_NAME, httpStatusCode + ": " + e.getMessage());
                // The key_first_attempt extra marks the retry. A first 400 without the key
                // invalidates the token and recurses once with the key set, so a second 400 falls
                // through to the branch below.
                if (httpStatusCode == HttpURLConnection.HTTP_BAD_REQUEST
                        && (bundle == null || !bundle.containsKey("key_first_attempt"))) {
                    // Drop the possibly stale token and retry once
                    AppLog.logDebugWithTag(WORKER_NAME, "Invalidate auth token and retry.");
                    GoogleAuthHelper.invalidateToken(context, authToken);
                    Bundle b = new Bundle();
                    b.putBoolean("key_first_attempt", true);
                    // When the retry returns, this call's cookie is still null, so it stops at the
                    // empty check below and does not report a license twice.
                    performValidation(context, b);
                } else if (httpStatusCode == HttpURLConnection.HTTP_BAD_REQUEST
                        || httpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                        || httpStatusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    // On 401, 404 or a repeated 400, the manager gets an invalid license built
                    // from its subscription store. Other status codes leave cookie null, and the
                    // run returns below.
                    final License invalid = new License(manager.getSubscriptionStore());
                    invalid.setLicenseValid(false);
                    manager.onLicenseReceived(invalid);
                    return;
                }
            }
            AppLog.logDebugWithTag(WORKER_NAME, "GLA Subscription Auth response: "+cookie);

            if (TextUtils.isEmpty(cookie)) {
                return;
            }
        }

        try {
            // Deserialize received response
            license = LicenseSerializer.fromJson(cookie, new LicenseDeserializer());
        } catch (IOException e) {
            Log.w(WORKER_NAME,
                    "Impossible to generate license object from GLA json: " + e.getMessage());
            e.printStackTrace();
        }

        if (license == null) {
            return;
        }

        // Send license to the LicenseManager.
        AppLog.logDebugWithTag(WORKER_NAME, "Verifying license received json.");
        manager.onLicenseReceived(license);


    }
}
