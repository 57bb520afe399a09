/*
 * Maps a raw signal value and two network flags to a fixed integer constant, one set of constants
 * for small icons and one for large. Each method first picks one of four groups: lastOne,
 * credsRequired 1, credsRequired -1, or any other value. It then picks one of four constants by
 * signal bucket 0 to 3, giving sixteen results per method.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi.util;

import android.net.wifi.WifiManager;

public class WifiResourcesUtil {

    /**
     * @return the respective drawable res of the desired wifi level per parameters.
     */
    public static int getWifiIconSmall(boolean lastOne, int credsRequired, int level) {
        // The platform buckets the raw value into levels 0 to 3, so the switches below see only
        // that range; the argument is expected to be an RSSI reading, not a level that was already
        // bucketed.
        level = WifiManager.calculateSignalLevel(level, 4);

        // lastOne is checked first, so it wins over any credsRequired value.
        if (lastOne) {
            switch (level) {
                case 1:
                    return 2132148542;
                case 2:
                    return 2132148543;
                case 3:
                    return 2132148544;
            }
            // Reached for bucket 0; for example, a weak reading that buckets to 0 returns this
            // default constant rather than a case value.
            return 2132148541;
        } else if (credsRequired == 1) {
            switch (level) {
                case 1:
                    return 2132148550;
                case 2:
                    return 2132148551;
                case 3:
                    return 2132148552;
            }
            return 2132148549;
        }else if (credsRequired== -1){
            switch (level) {
                case 1:
                    return 2132148526;
                case 2:
                    return 2132148527;
                case 3:
                    return 2132148528;
            }
            return 2132148525;
        } else {
            switch (level) {
                case 1:
                    return 2132148546;
                case 2:
                    return 2132148547;
                case 3:
                    return 2132148548;
            }
            return 2132148545;
        }

    }

    /**
     * @return the respective drawable res of the desired wifi level per parameters.
     */
    public static int getWifiIconLarge(boolean lastOne, int credsRequired, int level) {
        // Same group and bucket structure as getWifiIconSmall, with its own constants; changes to
        // the grouping rules must be made in both methods.
        level = WifiManager.calculateSignalLevel(level, 4);

        if (lastOne) {
            switch (level) {
                case 1:
                    return 2132148517;
                case 2:
                    return 2132148518;
                case 3:
                    return 2132148519;
            }
            return 2132148516;
        } else if (credsRequired == 1) {
            switch (level) {
                case 1:
                    return 2132148538;
                case 2:
                    return 2132148539;
                case 3:
                    return 2132148540;
            }
            return 2132148537;
        }else if (credsRequired== -1){
            switch (level) {
                case 1:
                    return 2132148530;
                case 2:
                    return 2132148531;
                case 3:
                    return 2132148532;
            }
            return 2132148529;
        } else {
            switch (level) {
                case 1:
                    return 2132148534;
                case 2:
                    return 2132148535;
                case 3:
                    return 2132148536;
            }
            return 2132148533;
        }

    }
}
