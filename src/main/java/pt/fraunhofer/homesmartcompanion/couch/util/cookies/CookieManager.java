package pt.fraunhofer.homesmartcompanion.couch.util.cookies;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionFeatures;
import pt.fraunhofer.homesmartcompanion.couch.util.CookieFetcher;
import pt.fraunhofer.homesmartcompanion.util.AsyncExecutor;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Holds the auth cookie, obtained by exchanging a Google ID token. Only one update runs at a time.
 */
public class CookieManager {
    private static final String LOG_TAG = CookieManager.class.getSimpleName();
    /**
     * One day, which is 86,400,000 ms.
     */
    public static final long DEFAULT_COOKIE_VALIDITY_MS = TimeUnit.DAYS.toMillis(1);

    /* Components */
    private final Context context;
    private String cookie;

    /* Internal globals */
    private CookieUpdateTask updateTask;
    private boolean updateInProgress = false;
    private boolean cookieRetrieved = false;
    /**
     * -1 means nothing was stored. getCookieAge then returns -1, which is below any positive
     * threshold, so validity also depends on the cookie != null check.
     */
    private long cookieTimestamp = -1;
    private long cookieValidityMs = DEFAULT_COOKIE_VALIDITY_MS;


    public CookieManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the stored cookie and optionally if it is still valid
     *
     * @param verifyValidity
     * @return The stored cookie or null if it was invalid
     */
    public String getCookie(boolean verifyValidity) {
        // With verifyValidity false, the stored cookie is returned even if it is expired or not
        // marked retrieved.
        if(verifyValidity) {
            if(isCookieValid()) {
                return cookie;
            } else {
                return null;
            }
        } else {
            return cookie;
        }
    }

    /**
     * Requests a cookie update
     *
     * @param callback
     */
    public void requestCookieUpdate(CookieCallback callback) {
        // A second request is not queued. Its callback gets onCookieFailed right away, on the
        // calling thread.
        if(updateInProgress) {
            AppLog.logDebugWithTag(LOG_TAG, "requestCookieUpdateAsync: ignored request because a request is already running");

            if(callback!=null) {
                callback.onCookieFailed(new CookieRequestAlreadyInProgressException("Ignored request because a request is already running"));
            }

            return;
        }

        // Set before execution, so a request made before onPreExecute runs is also rejected.
        updateInProgress = true;
        updateTask = new CookieUpdateTask(callback);
        AsyncExecutor.execute(updateTask);
    }

    /**
     * Whether a cookie update operation is in progress at the moment
     */
    public boolean isUpdateInProgress() {
        return updateInProgress;
    }

    /**
     * Stores the received cookie
     *
     * @param cookie The cookie to store
     */
    private synchronized void setCookie(String cookie) {
        this.cookie = cookie;
        // Age counts from when the cookie was stored here, not from when the server issued it.
        this.cookieTimestamp = System.currentTimeMillis();
    }

    /**
     * Sets whether the stored cookie counts as retrieved
     * @param retrieved
     */
    public void setCookieRetrieved(boolean retrieved) {
        // Setting false invalidates the cookie for isCookieValid, but getCookie(false) still
        // returns it.
        this.cookieRetrieved = retrieved;
    }

    /**
     * Age of the current cookie in milliseconds, or -1 if none was stored
     */
    private long getCookieAge() {
        if(cookieTimestamp==-1) {
            return -1;
        } else {
            // Example: a cookie stored 25 hours ago has age 90,000,000 ms, which exceeds
            // 86,400,000 ms, so it is invalid.
            return System.currentTimeMillis() - cookieTimestamp;
        }
    }

    /**
     * Returns whether the stored cookie is valid
     */
    public boolean isCookieValid() {
        // A cookie is only valid if it exists, was retrieved and is not older than a set threshold
        return cookie!=null && cookieRetrieved && getCookieAge() < cookieValidityMs;
    }

    /**
     * Cancels a running cookie update task
     */
    public void cancelCookieUpdate() {
        // Cancels the task, if there's any
        CookieUpdateTask task = updateTask;
        // cancel(true) may interrupt the fetch. onCancelled then runs instead of onPostExecute,
        // and the callback is never invoked.
        if(task!=null) {
            task.cancel(true);
        }
    }


    /**
     * Task that retrieves and stores the auth cookie
     */
    private class CookieUpdateTask extends AsyncTask<Object, Object, Throwable> {
        private final String tag = CookieUpdateTask.class.getSimpleName();
        CookieCallback callback;

        public CookieUpdateTask(CookieCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setUpdating(true);
            AppLog.logDebugWithTag(tag, "Retrieving auth cookie..");
        }

        @Override
        protected Throwable doInBackground(Object... params) {
            return fetchCookie(params);
        }

        /**
         * Returns null on success and an Exception describing the failure otherwise; it never
         * throws one. A null or empty result leaves the previous cookie untouched.
         */
        protected Throwable fetchCookie(Object... params) {
            String accountName = SubscriptionFeatures.getAccountName();
            String idToken = GoogleAuthHelper.getToken(context, accountName);
            if(idToken!=null) {
                // Exchange the token for the auth cookie
                CookieFetcher cookieFetcher =  CookieFetcher.getInstance();
                String result = cookieFetcher.getAuthCookie(idToken, LOG_TAG);

                if(!TextUtils.isEmpty(result)) {
                    // The cookie and timestamp are stored before the retrieved flag, both on the
                    // background thread.
                    setCookie(result);
                    setCookieRetrieved(true);
                }
                else {
                    return new Exception("Null Cookie");
                }
            } else {
                return new Exception("No valid google account found on the device?");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Throwable ex) {
            super.onPostExecute(ex);
            deliverResult(ex);
        }

        @Override
        protected void onCancelled(Throwable ex) {
            handleCancellation(ex);
        }

        /**
         * Invokes the callback with the result
         */
        private void deliverResult(Throwable ex) {
            try {
                // Nothing is delivered once cancelled. The finally block resets state even if the
                // callback throws.
                if(!isCancelled()) {
                    if(ex==null) {
                        AppLog.logInfo(tag, "Auth cookie retrieved successfully");
                        if(callback!=null) {
                            // Passes the field as it is at this moment, not the fetch result
                            // directly.
                            callback.onCookieRetrieved(cookie);
                        }
                    } else {
                        AppLog.logWarnWithTag(tag, "Auth cookie retrieval failed: " + ex);
                        if(callback!=null) {
                            callback.onCookieFailed(ex);
                        }
                    }
                }
            } finally {
                reset();
            }
        }

        protected void handleCancellation(Throwable ex) {
            super.onCancelled(ex);
            AppLog.logDebugWithTag(tag, "Cancelled cookie update operation..");
            reset();
        }

        /**
         * Clearing updateTask and the in-progress flag lets the next requestCookieUpdate start. It
         * also drops the callback reference.
         */
        private void reset() {
            // Disconnect bridges
            updateTask = null;
            callback = null;

            // Set reset flags
            setUpdating(false);
        }

        private void setUpdating(boolean updating) {
            updateInProgress = updating;
        }
    }

    public static class CookieRequestAlreadyInProgressException extends Exception {
        public CookieRequestAlreadyInProgressException() {
            this("Another cookie request is already in progress");
        }
        public CookieRequestAlreadyInProgressException(String message) {
            super(message);
        }
    }

}
