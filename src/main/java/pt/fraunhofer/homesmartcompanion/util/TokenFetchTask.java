package pt.fraunhofer.homesmartcompanion.util;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * AsyncTask that fetches a Google auth token for the user's account.
 */
public class TokenFetchTask extends AsyncTask<Object, Void, Object> {

    /*==============================================================================================
    *    Definitions
    *============================================================================================*/

    /**
     * Log tag
     */
    private static final String TAG = "q";

    /**
     * Retry interval after an unsuccessful token check
     */
    private static final long CHECK_INTERVAL = TimeUnit.MINUTES.toMillis(5);

    /**
     * Interval between regular token checks
     */
    private static final long DAILY_INTERVAL = TimeUnit.DAYS.toMillis(1);

    /**
     * Whether token checks are enabled
     */
    public static boolean tokenCheckEnabled = true;

    /*==============================================================================================
    *    Fields
    *============================================================================================*/

    /**
     * Flag used to force immediate token check
     */
    private final boolean forceCheck;

    /**
     * Identifies the last time the token check was executed (in terms of elapsed real-time)
     */
    private static long lastCheckTime = -1;

    /**
     * Identifies whether the last token check was successful
     */
    private static boolean lastCheckSuccessful = false;

    /**
     * Recovery callback
     */
    private final RecoveryCallback callback;

    /**
     * Android context
     */
    private final Context context;

    /*==============================================================================================
    *    Constructor
    *============================================================================================*/

    /**
     * Constructor
     */
    public TokenFetchTask(Context context, RecoveryCallback callback, boolean forceCheck) {
        // The callback is used only for user-recoverable auth errors and is invoked from the
        // background thread.
        this.context = context;
        this.callback = callback;
        this.forceCheck = forceCheck;
    }

    /*==============================================================================================
    *    Overrides
    *============================================================================================*/

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. A cancel here means onPostExecute will not
        // run.
        super.onPreExecute();

        // Token check runs at most once a day, sooner after a failed check or when forced
        if (!shouldCheck() || !NetworkUtils.isNetworkConnected(context)) {
            cancel(true);
        } else {
            // Recorded when a check starts, not when it finishes, so overlapping tasks are
            // throttled by the first one. Elapsed real-time is not affected by wall-clock changes.
            lastCheckTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // doInBackground still runs after a cancel in onPreExecute, so the cancelled case must
        // return without fetching.
        if (isCancelled()) return null;

        String token = null;
        try {
            AppLog.logDebugWithTag(TAG, "Fetching google auth token");
            token = fetchToken();
        } catch (IOException e) {
            // Treat I/O failures as a missing token
        }

        // A null result records the check as failed. That allows a retry after CHECK_INTERVAL
        // instead of after a day.
        return token;
    }

    /**
     * Called only when the task was not cancelled. Skipped checks therefore leave
     * lastCheckSuccessful unchanged.
     */
    @Override
    protected void onPostExecute(Object result) {
        // Remember whether the last check obtained a token
        lastCheckSuccessful = result != null;
        AppLog.logDebugWithTag(TAG, "Token obtained successfully.");
    }

    /*==============================================================================================
    *    Private functionality
    *============================================================================================*/

    /**
     * Fetches a Google auth token for the user's account
     *
     * @return the auth token
     */
    private String fetchToken() throws IOException {
        // Returns null when there is no account, on a recoverable error (after the callback) or on
        // another auth error. IOException is passed on to the caller.
        String token = null;
        try {
            Account account = GoogleAuthHelper.getGoogleAccount(context);
            String scope = SubscriptionDefaults.features.getAuthScope();

            // Ignore request if account can't be obtained
            if (account == null) {
                AppLog.logDebugWithTag(TAG, "Missing user account.");
                return null;
            }

            token = GoogleAuthUtil.getToken(context, account, scope);
        } catch (UserRecoverableAuthException e) {
            // Recoverable error occurred, so notify user
            AppLog.logDebugWithTag(TAG, "UserRecoverableAuthException: " + e.getMessage());
            callback.onError(e);
        } catch (GoogleAuthException e) {
            AppLog.logDebugWithTag(TAG, "GoogleAuthException: " + e.getMessage());
        }
        return token;
    }

    /**
     * A check that failed 6 minutes ago allows a new check. One that succeeded 6 minutes ago
     * blocks checks until 24 hours have passed. When tokenCheckEnabled is false, no check runs,
     * even when forced.
     */
    private boolean shouldCheck() {
        long timeSinceLastCheck = timeSinceLastCheck();

        AppLog.logDebugWithTag(TAG, "Was last check successful? " + lastCheckSuccessful);
        AppLog.logDebugWithTag(TAG, "Time since last token check: " + timeSinceLastCheck);

        return tokenCheckEnabled
                && (forceCheck
                || timeSinceLastCheck < 0
                || (!lastCheckSuccessful && timeSinceLastCheck >= CHECK_INTERVAL)
                || timeSinceLastCheck >= DAILY_INTERVAL);
    }

    private static long timeSinceLastCheck() {
        // -1 means no check has started in this process. shouldCheck treats a negative value as
        // due.
        if (lastCheckTime < 0) {
            return -1;
        }
        return SystemClock.elapsedRealtime() - lastCheckTime;
    }

    /*==============================================================================================
    *    Interface for callback on token fetching exception
    *============================================================================================*/

    public interface RecoveryCallback {
        /**
         * Called when a user-recoverable auth error has been encountered, and the given
         * Exception should be handled by starting an activity that requests that
         * the user manually recover from this error.
         */
        void onError(Exception e);
    }

}
