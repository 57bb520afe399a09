/*
 * Decodes an encoded polyline string into LatLng points, reading latitude and longitude as
 * alternating variable-length deltas that are summed and scaled by ten to the power of minus
 * precision.
 */
package pt.fraunhofer.guide_me.navigation_utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Decodes a polyline string into a list of LatLng.
 */
public class PolylineDecoder {

    private static final String LOG_TAG = "g";

    public static ArrayList<LatLng> decodePolyline(String encoded, int precision) {
        final double coordinateShift = Math.pow(10, -precision);
        ArrayList<LatLng> polyline = new ArrayList<>();
        int encLen = encoded.length();
        int cIdx=0, coordIdx=0;
        int shift, rawCoord, cLat=0, cLng=0;
        double lat, lng;
        try {
            while(cIdx < encLen) {
                for (coordIdx = 0; coordIdx < 2; coordIdx++) {
                    shift = rawCoord = 0;
                    while (true) {
                        // Each character minus 63 holds 5 data bits. If its 0x20 bit is set, more
                        // chunks follow, so the chunks are ORed in at growing shifts until a value
                        // below 0x20 ends the number.
                        int b = encoded.charAt(cIdx++) - 63;
                        rawCoord |= (b & 0x1f) << shift;
                        shift += 5;
                        if (b < 0x20) {
                            // here lat (coordIdx=0) or lng (coordIdx=1) is completely decoded
                            if (coordIdx == 0) {
                                // The lowest bit is the sign. For example, raw 4 gives +2 and raw
                                // 3 gives ~1 = -2. The result is a delta added to the running
                                // total.
                                cLat += ((rawCoord & 1) == 1) ? ~(rawCoord>>1) : (rawCoord>>1);
                            } else {
                                cLng += ((rawCoord & 1) == 1) ? ~(rawCoord>>1) : (rawCoord>>1);
                            }
                            break;
                        }
                    }
                }
                // Example: at precision 6, a running total of 38716000 gives 38.716.
                lat = cLat * coordinateShift;
                lng = cLng * coordinateShift;
                polyline.add(new LatLng(lat,lng));
            }
            AppLog.logDebugWithTag(LOG_TAG, "Received Shape: " + polyline.toString());
            return polyline;
        } catch (RuntimeException e) {
            // A truncated string makes charAt throw, and that exception propagates. Any other
            // exception is logged and gives null.
            throw e;
        } catch (Exception e) {
            AppLog.logWarnWithTag(LOG_TAG, "Error while decoding route shape: wrong encoding?");
            return null;
        }
    }
}
