/*
 * Static helper for traffic statistics whose fields are shared class-wide, with lastSnapshot
 * starting at -1 before anything else is assigned.
 */
package pt.fraunhofer.homesmartcompanion.device.statistics;

/**
 * Helper for the traffic statistics
 */

public class TrafficStatsHelper {

    private static final String TAG = "b";

    private static long lastSnapshot = -1;
    private static long previousBytes;
    private static long currentBytes;

    public static void reset() {
    }

    public static void track(final String tag) {
    }
}
