package pt.fraunhofer.golivewear;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.pandlets.service.BleConfig;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Helper to manage the Glw scans. States:
 * <ul>
 *     <li>0 FREQUENT</li>
 *     <li>1 IDLE</li>
 *     <li>2 EXPONENTIAL</li>
 * </ul>
 * Logic gates:
 * <ul>
 *     <li>LinkLoss: * -> FREQUENT </li>
 *     <li>Device List Update: * -> FREQUENT </li>
 *     <li>Device List Update Dismiss: FREQUENT -> EXPONENTIAL </li>
 *     <li>Device Connected: * -> IDLE</li>
 *     <li>Device Disconnected: IDLE -> EXPONENTIAL</li>
 *     <li>Device Connection Attempt: * -> IDLE</li>
 * </ul>
 *
 */
public class ScanScheduler {

    /** Logging tag. */
    private static final String logTag = "h";

    /** Custom scan period to be used when we are not connected, but lost link or requested list from user.
     * (1s)
     */
    private static final int SHORT_SCAN_PERIOD_MS = (int) TimeUnit.SECONDS.toMillis(1);

    /** Custom scan period to be used when connected. (1h) */
    private static final int LONG_SCAN_PERIOD_MS = (int) TimeUnit.HOURS.toMillis(1);

    /**
     * Starts at FREQUENT, so a dismiss before any other event moves to exponential backoff.
     */
    private int scanState = FREQUENT;
    private static final int FREQUENT = 0;
    private static final int IDLE = 1;
    private static final int EXPONENTIAL = 2;

    /** Scan period last set by the exponential backoff. */
    private int backoffPeriodMs = SHORT_SCAN_PERIOD_MS;

    /** Represents a Device Connected state. Forces a Long scanPeriod. */
    public void onDeviceConnected(SensorListenerBase manager) {
        AppLog.logDebugWithTag(logTag, "onDeviceConnected");
        scanState = IDLE;
        manager.setScanPeriod(BleConfig.scanIntervalMs, LONG_SCAN_PERIOD_MS);
    }

    public void onConnectionAttempt(SensorListenerBase manager) {
        AppLog.logDebugWithTag(logTag, "onConnectionAttempt");
        // Same as a connection: IDLE with the one-hour period, so a failed attempt that then
        // disconnects goes into backoff.
        scanState = IDLE;
        manager.setScanPeriod(BleConfig.scanIntervalMs, LONG_SCAN_PERIOD_MS);
    }

    public void onDeviceDisconnect(SensorListenerBase manager) {
        AppLog.logDebugWithTag(logTag, "onDeviceDisconnect");
        // Only IDLE starts the backoff. A disconnect during FREQUENT or EXPONENTIAL leaves the
        // schedule as it is.
        if (scanState == IDLE) {
            startExponentialBackoff(manager);
        } else {
            AppLog.logDebugWithTag(logTag, "onDeviceDisconnect ignored");
        }
    }

    /** Represents a Link Loss state. Forces a short scanPeriod. */
    public void onLinkLoss(SensorListenerBase manager) {
        AppLog.logDebugWithTag(logTag, "onLinkLoss");
        scanState = FREQUENT;
        manager.setScanPeriod(BleConfig.scanIntervalMs, SHORT_SCAN_PERIOD_MS);
    }

    /** Represents a request to issue frequent scans. */
    public void onDeviceListUpdateRequest(SensorListenerBase manager) {
        AppLog.logDebugWithTag(logTag, "onDeviceListUpdateRequest");
        scanState = FREQUENT;
        manager.setScanPeriod(BleConfig.scanIntervalMs, SHORT_SCAN_PERIOD_MS);
    }

    /***
     * Represents a request to stop frequent scans. Forces an exponential backoff.
     *
     * @param manager hardware manager in use by the call back.
     */
    public void onDeviceListUpdateDismiss(SensorListenerBase manager) {
        if (scanState == FREQUENT) {
            AppLog.logDebugWithTag(logTag, "onDeviceListUpdateDismiss going exponential");
            startExponentialBackoff(manager);
        } else {
            AppLog.logDebugWithTag(logTag, "onDeviceListUpdateDismiss ignored, we are not in FREQUENT_SCANS");
        }
    }

    /** Starts the exponential backoff of the scan period from the short period.
     *
     * @param manager hardware manager in use by the call back.
     */
    public void startExponentialBackoff(SensorListenerBase manager) {
        AppLog.logDebugWithTag(logTag, "startExponential");
        scanState = EXPONENTIAL;
        backoffPeriodMs = SHORT_SCAN_PERIOD_MS;
        manager.setScanPeriod(BleConfig.scanIntervalMs, SHORT_SCAN_PERIOD_MS); // Doubled after each scan, up to the long period
    }

    /** Represents a state that partially replicates the functionality of the SDK's when using
     * the frequent scan mode. It simply sets the timeout period to double at each new call.
     *
     * @param manager hardware manager in use by the call back.
     */
    public void updateScanFrequency(SensorListenerBase manager) {
        // Runs only in EXPONENTIAL. Other states keep their fixed period.
        if (scanState != EXPONENTIAL) {
            return;
        }

        // Twice the period set before.
        int newPeriod = backoffPeriodMs * 2;

        // If it is above our max period, revert to standby
        if (newPeriod > LONG_SCAN_PERIOD_MS) {
            manager.setScanPeriod(BleConfig.scanIntervalMs, LONG_SCAN_PERIOD_MS);
            scanState = IDLE;
            AppLog.logDebugWithTag(logTag, "update scan frequency: reached max period " + TimeUtils.formatDuration((long) LONG_SCAN_PERIOD_MS));
        } else {
            // Increase
            backoffPeriodMs = newPeriod;
            manager.setScanPeriod(BleConfig.scanIntervalMs, newPeriod);
            AppLog.logDebugWithTag(logTag, "update scan frequency:  " + TimeUtils.formatDuration((long) newPeriod));
        }
    }

}
