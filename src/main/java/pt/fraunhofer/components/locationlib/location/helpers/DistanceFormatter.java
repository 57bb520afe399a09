package pt.fraunhofer.components.locationlib.location.helpers;

import java.text.DecimalFormat;

/**
 * Distance formatting
 */
public class DistanceFormatter {

    /**
     * "0.##" keeps at most two decimals and drops trailing zeros. For example, 2500 m becomes
     * "2.5" and 1234 m becomes "1.23".
     */
    public static final DecimalFormat DISTANCE_FORMAT = new DecimalFormat("0.##");

    /**
     * If metersDistance is less than 1000, returns the distance in whole meters.
     * If not, returns it in kilometers with up to two decimals. The unit is not included.
     * ex:
     *      - 500 meters returns "500",
     *      - 2000 meters returns "2"
     * @param metersDistance meters
     * @return formatted value
     */
    public static String formatValue(double metersDistance){
        // The cast truncates toward zero, so 999.9 m gives "999" and negative values stay in
        // meters.
        int intDistance = (int) metersDistance;

        if (intDistance < 1000) {
            return String.valueOf(intDistance);
        } else {
            double rounded = metersDistance / 1000;
            return DISTANCE_FORMAT.format(rounded);
        }
    }

    /**
     * Formats distance value with unit
     * @param metersDistance meters
     * @return value and unit string
     */
    public static String formatWithUnit(double metersDistance){
        return formatValue(metersDistance) + " " + getUnit(metersDistance);
    }

    /**
     * Provides the unit for the distance, km or m
     * @param meters
     * @return unit string
     */
    public static String getUnit(double meters){
        // The same 1000 threshold as formatValue, so the value and the unit always agree.
        if (meters < 1000) {
            return "m";
        } else {
            return "km";
        }
    }
}
