/*
 * Maps a network's connected flag, security value and RSSI to a drawable resource id, in a large
 * size and a scan-list size. Both methods first bucket the RSSI into four bars with
 * WifiManager.calculateSignalLevel and then pick an icon family. Being connected takes precedence,
 * then securityLevel 1 (protected or locked), then -1 (no access); any other value uses the open
 * family. Each family has one drawable per bar, from 0 to 3.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi.ui;

import android.net.wifi.WifiManager;

import pt.fraunhofer.homesmartcompanion.R;

public class WifiIconResolver {

    public static int getLargeIcon(boolean isConnectedTo, int securityLevel, int rssi) {
        // Yields 0 for the weakest RSSI up to 3 for the strongest. E.g. not connected,
        // securityLevel 1 and a result of 2 returns ic_wifi_protected_large_2.
        final int signalLevel = WifiManager.calculateSignalLevel(rssi, 4);
        if (isConnectedTo) {
            switch (signalLevel) {
                case 1:
                    return R.drawable.ic_wifi_connected_large_1;
                case 2:
                    return R.drawable.ic_wifi_connected_large_2;
                case 3:
                    return R.drawable.ic_wifi_connected_large_3;
                // default shares case 0, so any bar outside 1 to 3 gets the zero-bar icon.
                default:
                case 0:
                    return R.drawable.ic_wifi_connected_large_0;
            }
        } else if (securityLevel == 1) {
            switch (signalLevel) {
                case 1:
                    return R.drawable.ic_wifi_protected_large_1;
                case 2:
                    return R.drawable.ic_wifi_protected_large_2;
                case 3:
                    return R.drawable.ic_wifi_protected_large_3;
                default:
                case 0:
                    return R.drawable.ic_wifi_protected_large_0;
            }
        } else {
            // Any securityLevel other than 1 or -1, including 0, falls through to the open icons.
            if (securityLevel == -1) {
                switch (signalLevel) {
                    case 1:
                        return R.drawable.ic_wifi_no_access_large_1;
                    case 2:
                        return R.drawable.ic_wifi_no_access_large_2;
                    case 3:
                        return R.drawable.ic_wifi_no_access_large_3;
                    default:
                    case 0:
                        return R.drawable.ic_wifi_no_access_large_0;
                }
            } else {
                switch (signalLevel) {
                    case 1:
                        return R.drawable.ic_wifi_open_large_1;
                    case 2:
                        return R.drawable.ic_wifi_open_large_2;
                    case 3:
                        return R.drawable.ic_wifi_open_large_3;
                    default:
                    case 0:
                        return R.drawable.ic_wifi_open_large_0;
                }
            }
        }
    }

    /**
     * Same selection order and bar mapping as getLargeIcon, using the smaller scan-list drawables:
     * connected, locked, no access, or free.
     */
    public static int getScanIcon(boolean isConnectedTo, int securityLevel, int rssi) {
        final int signalLevel = WifiManager.calculateSignalLevel(rssi, 4);
        if (isConnectedTo) {
            switch (signalLevel) {
                case 1:
                    return R.drawable.ic_wifiscan_connected_1;
                case 2:
                    return R.drawable.ic_wifiscan_connected_2;
                case 3:
                    return R.drawable.ic_wifiscan_connected_3;
                default:
                case 0:
                    return R.drawable.ic_wifiscan_connected_0;
            }
        } else if (securityLevel == 1) {
            switch (signalLevel) {
                case 1:
                    return R.drawable.ic_wifiscan_locked_1;
                case 2:
                    return R.drawable.ic_wifiscan_locked_2;
                case 3:
                    return R.drawable.ic_wifiscan_locked_3;
                default:
                case 0:
                    return R.drawable.ic_wifiscan_locked_0;
            }
        } else {
            // -1 picks the no-access set, whose resources are named ic_wifi_no_access_ rather than
            // ic_wifiscan_.
            if (securityLevel == -1) {
                switch (signalLevel) {
                    case 1:
                        return R.drawable.ic_wifi_no_access_1;
                    case 2:
                        return R.drawable.ic_wifi_no_access_2;
                    case 3:
                        return R.drawable.ic_wifi_no_access_3;
                    default:
                    case 0:
                        return R.drawable.ic_wifi_no_access_0;
                }
            } else {
                // Free icons cover every remaining security value when not connected.
                switch (signalLevel) {
                    case 1:
                        return R.drawable.ic_wifiscan_free_1;
                    case 2:
                        return R.drawable.ic_wifiscan_free_2;
                    case 3:
                        return R.drawable.ic_wifiscan_free_3;
                    default:
                    case 0:
                        return R.drawable.ic_wifiscan_free_0;
                }
            }
        }
    }
}
