/*
 * Shared delay and interval values in milliseconds: 30 seconds for the wait and network interval,
 * 1.5 minutes for the others.
 */
package pt.fraunhofer.guide_me.location.timing;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.guide_me.util.Utils;

public final class LocationTimings {
    public static final long WAIT_30S_MS = TimeUnit.SECONDS.toMillis(30L);
    public static final long WAIT_1_5_MIN_MS = Utils.minutesToMillis(1.5);
    public static final long NETWORK_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30L);
    public static final long PASSIVE_DELAY_MS = Utils.minutesToMillis(1.5);
}
