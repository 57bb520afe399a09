/*
 * Process-wide BLE scanning, connection and polling settings, held in static fields that are read
 * and written directly with no synchronization. All times are in milliseconds.
 */
package pt.fraunhofer.pandlets.service;

import android.os.Build;

public final class BleConfig {
    /**
     * The scan filter cap depends on the Android API level: 15 above level 19, otherwise 7.
     */
    public final static int scanFilterLimit = Build.VERSION.SDK_INT > 19 ? 15 : 7;

    public static boolean debugLogging = false;
    public static boolean autoDiscover;
    public static boolean backgroundScan = false;
    public static boolean autoReconnect;
    public static boolean stackCleanupEnabled;

    public static int scanIntervalMs = 2000;
    public static int connectTimeoutMs = 30000;
    public static int discoveryTimeoutMs = 30000;
    public static int readTimeoutMs = 30000;
    public static int linkLossTimeoutMs = 60000;
    public static int rssiIntervalMs = 30000;
    public static int batteryIntervalMs = 30000;
    public static int retryDelayMs = 3000;
}
