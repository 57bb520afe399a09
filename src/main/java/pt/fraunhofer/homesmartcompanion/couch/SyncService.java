/*
 * Keeps a local Couchbase Lite database in continuous two-way replication with a remote server,
 * authenticated by a session cookie fetched in the background. Startup runs from onCreate through
 * initReplications to retrieveCookie; CookieRetrieveTask then calls startSync, which creates and
 * starts the pull and push replicators, or startWithoutSync, which schedules a backoff retry.
 * Replication errors reach changeListener: a 401 forces a fresh cookie and restart, and an unknown
 * host restarts or backs off depending on connectivity. Shared flags such as startingSync,
 * restartInProgress and cookieRequestInProgress stop overlapping restarts, and work that touches
 * replicators is posted to the main looper.
 */
package pt.fraunhofer.homesmartcompanion.couch;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.couchbase.lite.Database;
import com.couchbase.lite.replicator.RemoteRequestResponseException;
import com.couchbase.lite.replicator.Replication;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;

import pt.fraunhofer.homesmartcompanion.NotificationHelper;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConstants;
import pt.fraunhofer.homesmartcompanion.couch.network.ServerStatusListener;
import pt.fraunhofer.homesmartcompanion.couch.network.ServerStatusMonitor;
import pt.fraunhofer.homesmartcompanion.couch.network.SyncTimeTracker;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.OneShotSyncTracker;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ping.PingObject;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.FlavorSettings;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.couch.util.AuthCookieProvider;
import pt.fraunhofer.homesmartcompanion.couch.util.CookieFetcher;
import pt.fraunhofer.homesmartcompanion.couch.util.DocumentUtils;
import pt.fraunhofer.homesmartcompanion.couch.util.state.ReplicationState;
import pt.fraunhofer.homesmartcompanion.couch.util.backoff.ExponentialBackoffRetry;
import pt.fraunhofer.homesmartcompanion.couch.util.cookies.CookieManager;
import pt.fraunhofer.homesmartcompanion.util.AsyncExecutor;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.homesmartcompanion.util.NetworkUtils;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class SyncService extends Service {

    private static final String TAG = "SyncService";

    /**
     * Both the resync age and the one-shot interval below are derived from this single daily
     * value, so changing it moves both.
     */
    public static final long ONE_DAY_MILLIS = SyncConstants.Intervals.Daily.ONE_DAY_MILLIS;

    /** Connectivity starts a one-shot sync when the last successful one is older than this. */
    public static final long RESYNC_TIME = ONE_DAY_MILLIS;

    /** Time between two one-shot sync alarms. */
    public static final long ONE_SHOT_SYNC_INTERVAL_MILLIS = ONE_DAY_MILLIS;

    /**
     * A value of -1 means no start or error of that kind has been recorded yet; the error times
     * are written by changeListener and the start times by startContinuousReplication.
     */
    private long lastPullErrorTime = -1;
    private long lastPullStartTime = -1;
    private long lastPushErrorTime = -1;
    private long lastPushStartTime = -1;

    /** Cookie request in progress */
    private boolean cookieRequestInProgress = false;

    /**
     * Set in onCreate only after the server status monitor check passes, and cleared in onDestroy,
     * so getInstance returns null before creation, after destruction or when startup was aborted.
     */
    private static SyncService instance = null;
    private Replication pullReplication;
    private Replication pushReplication;
    private Throwable pullError;
    private Throwable pushError;
    private CookieRetrieveTask cookieTask;
    private URL cachedUrl;
    private SharedPreferences cookiePreferences;
    private AuthCookieProvider authCookieProvider;
    private static HttpClient httpClient;
    /**
     * Set by restartReplications before it posts the stop and init work, and cleared in the
     * finally block of initReplications, so a second restart request is ignored until the posted
     * init has run.
     */
    private boolean restartInProgress = false;
    private static String syncUrl = null;
    private static Database database = null;

    /**
     * Static, so every instance shares this map; each startContinuousReplication overwrites both
     * keys before handing the map to the pull filter.
     */
    private static final Map<String, Object> filterParams = new HashMap<>();

    /**
     * Shared by both replicators; it records the last error per direction and chooses recovery by
     * the error's type.
     */
    private final Replication.ChangeListener changeListener = new Replication.ChangeListener() {
        @Override
        public void changed(Replication.ChangeEvent event) {
            Replication replication = event.getSource();
            // Events without a last error, such as progress updates, are ignored entirely.
            if (replication.getLastError() != null) {
                Throwable pushPullErrorCause = replication.getLastError();
                AppLog.logWarnWithTag(TAG, "Replication (" + (replication.isPull() ? "Pull" : "Push") + ") error: " +
                        pushPullErrorCause.getClass().getSimpleName() + " - " + pushPullErrorCause.getMessage());
                if (replication.isPull()) {
                    pullError = pushPullErrorCause;
                    lastPullErrorTime = System.currentTimeMillis();
                } else {
                    pushError = pushPullErrorCause;
                    lastPushErrorTime = System.currentTimeMillis();
                }
                // The same 401 handling covers both exception types the replicator can report;
                // while a cookie request is already running, the 401 is dropped so one expired
                // session does not start several cookie fetches.
                if (pushPullErrorCause instanceof HttpResponseException) {
                    HttpResponseException httpResponseException = (HttpResponseException) pushPullErrorCause;
                    if (httpResponseException.getStatusCode() == 401) {
                        if (cookieRequestInProgress) {
                            AppLog.logDebugWithTag(TAG, "A cookie request is already in progress..ignoring this 401");
                        } else {
                            AppLog.logDebugWithTag(TAG, "Received 401..resetting cookie");
                            resetCookie();
                        }
                    }
                } else if (pushPullErrorCause instanceof RemoteRequestResponseException) {
                    RemoteRequestResponseException ex = (RemoteRequestResponseException) pushPullErrorCause;
                    int code = ex.getCode();
                    if (code == 401) {
                        if (cookieRequestInProgress) {
                            AppLog.logDebugWithTag(TAG, "A cookie request is already in progress..ignoring this 401");
                        } else {
                            AppLog.logDebugWithTag(TAG, "Received 401..resetting cookie");
                            resetCookie();
                        }
                    }
                } else if (pushPullErrorCause instanceof UnknownHostException) {
                    // An unknown host with a live network is treated as transient and answered
                    // with a restart; with no network, replication is stopped and the exponential
                    // backoff is scheduled instead.
                    if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                        restartReplications();
                    } else {
                        stopAndBackoffOnMainThread();
                    }
                } else {
                    String msg = "Class: " + pushPullErrorCause.getClass().toString() + "\n" +
                            "Message: " + pushPullErrorCause.getMessage() + "\n";
                    AppLog.logErrorWithTag(TAG, msg);
                }
            }
        }
    };

    /**
     * Only a crash report acts on replication; recovery is just logged and does not restart
     * anything.
     */
    private final ServerStatusListener serverStatusListener = new ServerStatusListener() {
        @Override
        public void onRecovered() {
            AppLog.logDebugWithTag(TAG, "mServerStatusObserver: Server has recovered. Continuous Replication running? " + isReplicationRunning());
        }

        @Override
        public void onCrashed() {
            AppLog.logDebugWithTag(TAG, "mServerStatusObserver: Server has crashed.");
            // The main-thread variant is used because this callback may run on another thread
            // while the replicator fields are touched from the main looper.
            stopAndBackoffOnMainThread();
        }
    };

    /**
     * startingSync is set in initReplications and cleared by startWithoutSync or at the end of
     * startContinuousReplication; while set, further init calls do not begin a second cookie
     * fetch.
     */
    private boolean startingSync = false;
    private boolean syncStarted = false;
    private boolean forceRestart = false;

    private Handler handler;

    /**
     * Returns null whenever the service is not created or onCreate stopped early.
     */
    public static SyncService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O the service must enter the foreground promptly after being started, so
        // this is done before any early exit below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(this));
        }


        ServerStatusMonitor serverStatusMonitor = CouchManager.getInstance().getCache();
        // Without the monitor no crash notifications can arrive, so the service stops itself
        // before any field, receiver or observer is set up.
        if (serverStatusMonitor == null) {
            AppLog.logWarnWithTag(TAG, "CouchManager's server status monitor is not available. Maybe CouchManager is not started. Stopping SyncService.");
            stopForeground(true);
            stopSelf();
            return;
        }

        cookiePreferences = getSharedPreferences("CookiePreferences", MODE_PRIVATE);

        instance = this;

        // The handler must exist before initReplicationsOnMainThread, because every main-thread
        // helper may post to it.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        initReplicationsOnMainThread();

        // Registered here and unregistered in onDestroy; the catch there covers the early-exit
        // path where this line never ran.
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        serverStatusMonitor.addObserver(serverStatusListener);
    }

    /**
     * A restart happens when no start is pending and replication is not fully running, or when
     * forceRestart is set. If a start is already pending, or everything runs, it only falls back
     * to the no-sync path when replication is in fact not running.
     */
    public void initReplications() {
        AppLog.logInfo(TAG, "Trying to init replications");
        try {
            if (startingSync || (isReplicationRunning() && !forceRestart)) {
                if (!isReplicationRunning()) {
                    startWithoutSync();
                }
            } else {
                // Marked before the stop and cookie fetch so a second call arriving meanwhile
                // takes the first branch instead of starting another fetch.
                startingSync = true;
                stopContinuousReplicationsOnMainThread();
                forceRestart = false;
                // The replicators are started only later, from the cookie task's result, so this
                // call returns before sync is running.
                retrieveCookie();
            }
        } finally {
            // Cleared in every case, including the branch that skips the restart, so
            // restartReplications is never left blocked.
            restartInProgress = false;
        }
    }

    /**
     * Runs the init directly when already on the main thread, as in onCreate, and otherwise posts
     * it so replicator state is only changed from the main looper.
     */
    private void initReplicationsOnMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            initReplications();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initReplications();
                }
            });
        }
    }

    /**
     * Unlike initReplications, this reuses the stored cookie and does not fetch a new one.
     */
    public void restart() {
        AppLog.logDebugWithTag(TAG, "Restarting on the main thread");
        if (Looper.getMainLooper() == Looper.myLooper()) {
            stopContinuousReplications();
            startContinuousReplication();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopContinuousReplications();
                    startContinuousReplication();
                }
            });
        }
    }

    /**
     * Connectivity change actions.
     */
    public enum NetworkInterfaceChange {
        MOBILE_DATA_CONNECTED,
        MOBILE_DATA_DISCONNECTED,
        WIFI_CONNECTED,
        WIFI_DISCONNECTED
    }

    /**
     * Connectivity change broadcast receiver.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        // These fields live in the receiver object, so they remember the previous network change
        // across broadcasts for the lifetime of the service.
        NetworkInfo networkInfo = null;
        long lastChangeTime = 0L;
        boolean mobileDataActive = false;
        NetworkInterfaceChange lastChange = null;
        ConnectivityManager connectivityManager = null;

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                AppLog.logWarnWithTag(TAG, "Intent can't be null!");
                return;
            }

            // Each broadcast is reduced to one of the four NetworkInterfaceChange values; states
            // other than CONNECTED or DISCONNECTED, and network types other than mobile and Wi-Fi,
            // are dropped below before any field changes.
            networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null) {
                AppLog.logWarnWithTag(TAG, "Network Info can't be null!");
                return;
            }

            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInterfaceChange networkInterfaceChange;

            // Kept so the time since the previous accepted change can be computed; on the first
            // change lastChangeTime is 0, so the gap equals the current epoch time and is far
            // above any 5000 ms window.
            long tmpLastChangeTime = lastChangeTime;

            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                        networkInterfaceChange = NetworkInterfaceChange.MOBILE_DATA_DISCONNECTED;
                    } else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        networkInterfaceChange = NetworkInterfaceChange.MOBILE_DATA_CONNECTED;
                    } else {
                        return;
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                        networkInterfaceChange = NetworkInterfaceChange.WIFI_DISCONNECTED;
                    } else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        networkInterfaceChange = NetworkInterfaceChange.WIFI_CONNECTED;
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }

            // The timestamp is updated before the duplicate check, so a repeated state still
            // restarts the 5 second window.
            lastChangeTime = System.currentTimeMillis();
            long since = lastChangeTime - tmpLastChangeTime;
            if (lastChange != null) {
                AppLog.logDebugWithTag("Sync Connectivity", "[" + lastChange.name() + ", " + networkInterfaceChange.name() + "]");
            } else {
                AppLog.logDebugWithTag("Sync Connectivity", "[" + networkInterfaceChange.name() + "]");
            }

            // A repeat of the same change, for example two WIFI_CONNECTED broadcasts in a row, is
            // logged above but then ignored without updating lastChange.
            if (lastChange == networkInterfaceChange) {
                return;
            }

            switch (networkInterfaceChange) {
                case MOBILE_DATA_CONNECTED:
                    // Example: Wi-Fi drops at t=0 and mobile data connects at t=3000 while not
                    // already active, so since is 3000 < 5000 and it is logged as a switch from
                    // Wi-Fi to mobile data.
                    if (lastChange == NetworkInterfaceChange.WIFI_DISCONNECTED
                            && since < 5000
                            && !mobileDataActive) {
                        AppLog.logDebugWithTag("Sync Connectivity", "Sync Connectivity action: changed from wifi to mobile data");
                    } else {
                        AppLog.logDebugWithTag("Sync Connectivity", "Sync Connectivity action: mobile data connected");
                    }
                    mobileDataActive = true;

                    break;
                case MOBILE_DATA_DISCONNECTED:
                    // When Wi-Fi had just connected, the mobile drop is logged as a handover only
                    // if it came within 5000 ms; otherwise nothing is logged for this case.
                    if (lastChange == NetworkInterfaceChange.WIFI_CONNECTED) {
                        if (since < 5000) {
                            AppLog.logDebugWithTag("Sync Connectivity", "Sync Connectivity action: changed from mobile data to wifi");
                        }
                    } else {
                        AppLog.logDebugWithTag("Sync Connectivity", "Sync Connectivity action: mobile data interface just disconnected");
                    }
                    mobileDataActive = false;

                    break;
                case WIFI_CONNECTED:
                    // Logged only when more than 5000 ms passed since the previous change and the
                    // previous change was neither a recent mobile disconnect nor a mobile connect;
                    // for example, a mobile connect 8000 ms earlier still suppresses the message.
                    if (!((lastChange == NetworkInterfaceChange.MOBILE_DATA_DISCONNECTED && since < 5000)
                            || lastChange == NetworkInterfaceChange.MOBILE_DATA_CONNECTED)
                            && since > 5000) {
                        AppLog.logDebugWithTag("Sync Connectivity", "Sync Connectivity action: wifi connected");
                    }
                    break;
                case WIFI_DISCONNECTED:
                    // When the connectivity service has no mobile network info, the mobile state
                    // is treated as DISCONNECTED.
                    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo.DetailedState mobileDataState = mobileInfo != null ? mobileInfo.getDetailedState() : NetworkInfo.DetailedState.DISCONNECTED;
                    if (mobileDataState == NetworkInfo.DetailedState.CONNECTING
                            || mobileDataState == NetworkInfo.DetailedState.CONNECTED) {
                        AppLog.logDebugWithTag("Sync Connectivity", "Sync Connectivity action: wifi off but mobile data is connecting...");
                    } else {
                        AppLog.logDebugWithTag("Sync Connectivity", "Sync Connectivity action: wifi disconnected. - " + mobileDataState.name());
                    }
            }

            // Only changes that passed the filters above become the reference for the next
            // broadcast.
            lastChange = networkInterfaceChange;
        }
    };

    /**
     * At most one cookie task runs at a time; a second request returns early, and the running
     * task's result then drives startSync or startWithoutSync.
     */
    private void retrieveCookie() {
        if (cookieTask != null) {
            AppLog.logWarnWithTag(TAG, "A previous retrieve cookie async task is already running...waiting for it to finish");
            return;
        }
        AppLog.logInfo(TAG, "Retrieving auth cookie..");
        cookieTask = new CookieRetrieveTask(cookieRequestInProgress);
        AsyncExecutor.execute(cookieTask);
    }

    /**
     * Fetches a Google token and exchanges it for a server session cookie off the main thread,
     * stores the cookie in preferences and, in onPostExecute, chooses between starting sync and
     * backing off.
     */
    private class CookieRetrieveTask extends AsyncTask<Object, Object, String> {
        /**
         * The flag passed in is cookieRequestInProgress, which resetCookie sets, so a forced reset
         * clears the stored cookie before the new fetch.
         */
        public CookieRetrieveTask(boolean isForceSessionReset) {
            if (isForceSessionReset) {
                /* remove the stored cookie before fetching a new one */
                cookiePreferences.edit().putString("Glp_Cookie", null).apply();
            }
        }

        @Override
        protected String doInBackground(Object... objects) {
            return fetchCookie(objects);
        }

        /**
         * The provider is asked for a cookie even when the token is null, and the returned value
         * decides the result.
         */
        protected String fetchCookie(Object... objects) {
            String token = GoogleAuthHelper.getToken(SmartCompanionApplication.getAppContext(),
                    SubscriptionDefaults.SubscriptionFeatures.getScope());

            AuthCookieProvider authCookieProvider = getAuthCookieProvider();
            String cookieValue = authCookieProvider.getAuthCookie(token, TAG);

            // The cookie is written to preferences only when a token was obtained;
            // startContinuousReplication later reads it back from there.
            if (token != null) {
                cookiePreferences.edit().putString("Glp_Cookie", cookieValue).apply();
            } else {
                AppLog.logWarnWithTag(TAG, "Unable to retrieve google token (no valid google account found on device or network error?)");
            }
            return cookieValue;
        }

        @Override
        protected void onPostExecute(String response) {
            handleCookieResult(response);
        }

        /**
         * A null cookie falls back to the no-sync path with backoff; any other value starts
         * replication.
         */
        protected void handleCookieResult(String cookieValue) {
            try {
                if (cookieValue == null) {
                    Log.e(TAG, "Server returned a null cookie! Synchronization disabled..");
                    startWithoutSync();
                } else {
                    AppLog.logDebugWithTag(TAG, "Cookie value received");
                    startSync();
                }
            } finally {
                // Clearing both fields in finally makes retrieveCookie and resetCookie usable
                // again even if starting the replicators throws.
                cookieRequestInProgress = false;
                cookieTask = null;
            }
        }

        @Override
        protected void onCancelled() {
            AppLog.logWarnWithTag(TAG, "Retrieve cookie async task: cancelled.");
            // Cancellation clears the same state as completion but starts neither sync nor
            // backoff.
            cookieRequestInProgress = false;
            cookieTask = null;
        }
    }

    /**
     * syncStarted is set only when the flavor enables sync, so isContinuousSyncEnabled stays false
     * for flavors without it.
     */
    private void startSync() {
        AppLog.logDebugWithTag(TAG, "Starting with sync.");
        if (FlavorSettings.CONFIGS.isSyncEnabled()) {
            startContinuousReplication();
            syncStarted = true;
        } else {
            AppLog.logWarnWithTag(TAG, "WARN: No sync feature available.");
        }
    }

    /**
     * The cookie is marked secure and HTTP-only only when the configured protocol is exactly
     * "https"; with "http" both flags are false.
     */
    private void setAuthCookie(Replication replication, String cookieValue) {
        boolean secure = ProjectProperties.couchServerProtocol.equals("https");
        boolean httpOnly = secure;
        replication.setCookie("AuthSession", cookieValue, "/", CookieManager.DEFAULT_COOKIE_VALIDITY_MS, secure, httpOnly);
    }

    /**
     * Besides arming the backoff retry, this asks the one-shot tracker to sync when possible and
     * clears startingSync so later init calls can try again.
     */
    private void startWithoutSync() {
        AppLog.logDebugWithTag(TAG, "Starting without sync..");
        OneShotSyncTracker.scheduleToSyncWhenPossible();
        scheduleBackoff();
        startingSync = false;
    }

    /**
     * ExponentialBackoffRetry.retrying prevents a second alarm chain; only the first failure
     * schedules the initial delay.
     */
    private void scheduleBackoff() {
        if (!ExponentialBackoffRetry.retrying) {
            AlarmScheduler.scheduleBackoffRetry(ExponentialBackoffRetry.INITIAL_DELAY);
            AppLog.logInfo(TAG, "Scheduled exponential backoff");
        } else {
            AppLog.logDebugWithTag(TAG, "Exponential backoff is already running..letting it continue");
        }
    }

    /**
     * Both replicators use the same URL and cookie; the pull side adds a server filter that
     * receives the device id in its parameters.
     */
    private void startContinuousReplication() {
        URL url;
        try {
            url = getUrl();
        } catch (MalformedURLException e) {
            AppLog.logErrorWithTag(TAG, "Could not start continuous replication- can't create the default URL and alternative URL not provided.");
            e.printStackTrace();
            return;
        }


        // The map is refilled on every start so the filter always gets the current device id.
        filterParams.put("AndroidId", DeviceInfo.getAndroidId());
        filterParams.put("style", "main_only");

        // Existing replicators are only reported here, not stopped; their references are
        // overwritten below, so callers stop them first.
        if (pullReplication != null || pushReplication != null) {
            AppLog.logWarnWithTag(TAG, "Previous replications (continuous) and async tasks are still being held!");
        }

        // Create replications for pulling from the server
        pullReplication = database.createPullReplication(url);
        pullReplication.setContinuous(true);
        pullReplication.setFilter("Replicator/filterDeviceDocs");
        pullReplication.setFilterParams(filterParams);

        pushReplication = database.createPushReplication(url);
        pushReplication.setContinuous(true);

        // Listeners are attached before start so errors raised while starting still reach
        // changeListener.
        pullReplication.addChangeListener(changeListener);
        pushReplication.addChangeListener(changeListener);

        // Set authentication cookie for each replication
        String cookieValue = cookiePreferences.getString("Glp_Cookie", null);
        AppLog.logInfo(TAG, "Setting cookie: " + (cookieValue != null ? "<redacted>" : "null"));
        // The cookie must be set before start, since the replicators authenticate with it on their
        // first request; a null stored cookie is passed through as is.
        setAuthCookie(pullReplication, cookieValue);
        setAuthCookie(pushReplication, cookieValue);


        // Observers are told about the new replicator objects before they start;
        // stopContinuousReplications sends the same broadcast when they are removed.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(SyncConstants.ACTION_REPLICATORS_UPDATED));

        AppLog.logInfo(TAG, "Starting continuous pull replication..");
        // Start times are recorded just before each start, next to the error times set in
        // changeListener.
        lastPullStartTime = System.currentTimeMillis();
        pullReplication.start();

        AppLog.logInfo(TAG, "Starting continuous push replication..");
        lastPushStartTime = System.currentTimeMillis();
        pushReplication.start();

        // Cleared only after both replicators are started, ending the window in which
        // initReplications skips a new fetch.
        startingSync = false;

        // After a successful start, the periodic health check that calls checkReplications and the
        // next one-shot sync are scheduled, and the ping is updated.
        AlarmScheduler.scheduleContinuousCheck();
        OneShotSyncTracker.scheduleNextOneShotSync();
        PingObject.updatePingObject(SyncConstants.DEFAULT_PUSH_INTERVAL);
    }

    /**
     * Synchronized and guarded by cookieRequestInProgress so concurrent 401s or failed health
     * checks start only one reset. Setting the flag before init makes the new CookieRetrieveTask
     * clear the stored cookie.
     */
    private synchronized void resetCookie() {
        if (!cookieRequestInProgress) {
            AppLog.logDebugWithTag(TAG, "Reset cookie: Restarting replications");
            cancelCookieTask();
            // A running cookie task is cancelled first so retrieveCookie does not return early on
            // the old task.
            cookieRequestInProgress = true;
            stopContinuousReplicationsOnMainThread();
            initReplicationsOnMainThread();
        } else {
            AppLog.logDebugWithTag(TAG, "Reset cookie: A cookie reset is already in progress..ignoring");
        }
    }

    /**
     * Cancelling with interruption and dropping the reference lets the next retrieveCookie create
     * a fresh task.
     */
    private void cancelCookieTask() {
        if (cookieTask != null) {
            cookieTask.cancel(true);
            cookieTask = null;
        }
    }

    /**
     * restart replications
     */
    private void restartReplications() {
        // Skipped while a cookie reset runs, because that reset already stops and re-inits the
        // replicators.
        if (!restartInProgress && !cookieRequestInProgress) {
            restartInProgress = true;
            stopContinuousReplicationsOnMainThread();
            initReplicationsOnMainThread();
        } else {
            if (cookieRequestInProgress) {
                AppLog.logDebugWithTag(TAG, "Restart Replications: A replication restart is already in progress due to a cookie reset request..ignoring");
            } else {
                AppLog.logDebugWithTag(TAG, "Restart Replications: A replication restart is already in progress..ignoring");
            }
        }
    }

    /**
     * Stops replication and falls back to the backoff path, used when the network is gone or the
     * server monitor reports a crash.
     */
    private void stopAndBackoffOnMainThread() {
        Log.d(TAG, "stopAndBackoffOnMainThread() called");
        if (Looper.getMainLooper() == Looper.myLooper()) {
            stopContinuousReplications();
            startWithoutSync();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopContinuousReplications();
                    startWithoutSync();
                }
            });
        }
    }

    /**
     * When called off the main thread the stop is posted, so it runs after the caller returns and
     * before any init posted later by the same caller.
     */
    private void stopContinuousReplicationsOnMainThread() {
        Log.d(TAG, "stopContinuousReplicationsOnMainThread() called");
        if (Looper.getMainLooper() == Looper.myLooper()) {
            stopContinuousReplications();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopContinuousReplications();
                }
            });
        }
    }

    /**
     * Each replicator is detached from changeListener before stop so the stopping replicator does
     * not feed errors back into the recovery logic.
     */
    public void stopContinuousReplications() {
        if (pullReplication != null || pushReplication != null) {
            AppLog.logInfo(TAG, "Stopping continuous replications");
        }

        try {
            if (pullReplication != null) {
                try {
                    AppLog.logVerbose(TAG, "Removing pull unauthorized change listener from dying replication");
                    pullReplication.removeChangeListener(changeListener);
                    pullReplication.stop();
                } catch (Exception e) {
                    AppLog.logWarnWithTag(TAG, "Failed to stop pull replication cleanly due to: " + e);
                    e.printStackTrace();
                } finally {
                    // The field is cleared even when stop throws, so a later start never reuses a
                    // half-stopped replicator.
                    pullReplication = null;
                }
            }

            if (pushReplication != null) {
                try {
                    AppLog.logVerbose(TAG, "Removing push unauthorized change listener from dying replication");
                    pushReplication.removeChangeListener(changeListener);
                    pushReplication.stop();
                } catch (Exception e) {
                    AppLog.logWarnWithTag(TAG, "Failed to stop push replication cleanly due to: " + e);
                    e.printStackTrace();
                } finally {
                    pushReplication = null;
                }
            }
        } finally {
            // Sent even when both replicators were already null or stopping failed, so observers
            // always see the latest state.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(SyncConstants.ACTION_REPLICATORS_UPDATED));
        }
    }

    private boolean isPullReplicatorRunning() {
        if (pullReplication != null) {
            return pullReplication.isRunning();
        }
        return false;
    }

    private boolean isPushReplicatorRunning() {
        if (pushReplication != null) {
            AppLog.logDebugWithTag(TAG, "isPushReplicatorRunning: " + pushReplication.isRunning());
            return pushReplication.isRunning();
        }
        return false;
    }

    /**
     * True only when both replicators report running and ReplicationState also says replicating;
     * any single false makes checkReplications treat replication as unhealthy.
     */
    public boolean isReplicationRunning() {
        return isPushReplicatorRunning() && isPullReplicatorRunning() && ReplicationState.isReplicating();
    }

    /**
     * Synchronized so concurrent checks do not both reset the cookie. A healthy state refreshes
     * the ping and the last successful sync time. An unhealthy one records the current time as
     * last sync when not replicating, then forces a new cookie and a full restart. It returns
     * false in that case.
     */
    public synchronized boolean checkReplications() {
        if (isReplicationRunning()) {
            AppLog.logDebugWithTag(TAG, "Continuous replications are running..updating ping");
            PingObject.updatePingObject();
            OneShotSyncTracker.updateLastSyncTimestamp();
            return true;
        }

        if (!ReplicationState.isReplicating()) {
            CouchManager.getInstance().getStore().setLastSyncTimes(System.currentTimeMillis());
        }

        resetCookie();

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The catch covers the case where onCreate returned before registering the receiver.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            AppLog.logWarnWithTag(TAG, e.getMessage());
            AppLog.logWarnWithTag(TAG, "a SyncService broadcast receiver was not registered. Ignoring this.");
        }

        cancelCookieTask();

        // Pending posted init, restart or stop work is removed before the direct stop below, so
        // nothing restarts replication after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        AlarmScheduler.cancelRetry();
        stopContinuousReplicationsOnMainThread();

        // Cleared before the monitor and tracker cleanup so getInstance returns null during the
        // rest of teardown.
        instance = null;

        ServerStatusMonitor serverStatusMonitor = CouchManager.getInstance().getCache();
        if (serverStatusMonitor != null) {
            serverStatusMonitor.removeObserver(serverStatusListener);
        }

        // The sync time tracker is reset only when CouchManager still provides one.
        SyncTimeTracker syncTimeTracker = CouchManager.getInstance().getStore();
        if (syncTimeTracker != null) {
            syncTimeTracker.reset();
        }
    }

    public boolean isContinuousSyncEnabled() {
        return syncStarted;
    }

    public static Database getDatabase() {
        return database;
    }

    public static String getSyncUrl() {
        return syncUrl;
    }

    public static void setSyncUrl(String syncUrl) {
        SyncService.syncUrl = syncUrl;
    }

    public static void setDatabase(Database database) {
        SyncService.database = database;
    }

    public static void setHttpClient(HttpClient httpClient) {
        SyncService.httpClient = httpClient;
    }

    /**
     * The URL is built once from the static sync URL and cached; a later setSyncUrl does not
     * change the URL this instance already built.
     */
    public URL getUrl() throws MalformedURLException {
        if (cachedUrl == null) {
            cachedUrl = new URL(DocumentUtils.buildCouchUrl(syncUrl));
        }
        return cachedUrl;
    }

    /**
     * Lazily takes the shared CookieFetcher instance the first time a cookie is fetched.
     */
    public AuthCookieProvider getAuthCookieProvider() {
        if (authCookieProvider == null) {
            authCookieProvider = CookieFetcher.getInstance();
        }
        return authCookieProvider;
    }
}
