/*
 * Shared sync timing values in milliseconds, plus the broadcast action names used to signal cookie
 * updates, sync restarts and replicator changes.
 */
package pt.fraunhofer.homesmartcompanion.couch.configs;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.guide_me.util.Utils;

public final class SyncConstants {

    private static final String TAG = "pt.fraunhofer.homesmartcompanion.couch.configs.b";

    /**
     * Five minutes each: 5 × 60,000 = 300,000 ms.
     */
    public static final long DEFAULT_PUSH_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    public static final long DEFAULT_PULL_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    public static final long LONG_INTERVAL = TimeUnit.MINUTES.toMillis(10);
    public static final long SHORT_INTERVAL = TimeUnit.SECONDS.toMillis(5);
    /**
     * BACKOFF_INITIAL and BACKOFF_MAX come from the same Utils call with the same argument, so
     * they hold the same value.
     */
    public static final long BACKOFF_INITIAL = Utils.minutesToMillis(2.0);
    public static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(2);
    public static final long BACKOFF_MAX = Utils.minutesToMillis(2.0);
    public static final long ONE_MINUTE = TimeUnit.MINUTES.toMillis(1);
    /**
     * Each action name is TAG plus a distinct suffix, so all three share one prefix and differ
     * only in the suffix.
     */
    public static final String ACTION_COOKIE_UPDATE = TAG + ".broadcast_action_backoff_cookie_update";
    public static final String ACTION_RESTART_SYNC = TAG + ".broadcast_action_backoff_restart_sync";
    public static final String ACTION_REPLICATORS_UPDATED = TAG + ".broadcast_action_replicators_updated";

    public static final class Intervals {
        public static final class Daily {
            public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
        }
    }
}
