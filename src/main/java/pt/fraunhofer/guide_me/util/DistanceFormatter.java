/*
 * Turns a distance in meters into a display string in the unit that the user's settings choose for
 * that magnitude. format asks UnitConverter for the unit twice, once for the label and once inside
 * formatValue for the conversion, so both lookups must give the same unit for number and label to
 * match.
 */
package pt.fraunhofer.guide_me.util;

import java.text.DecimalFormat;

import pt.fraunhofer.homesmartcompanion.util.units.DistanceUnit;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;

public class DistanceFormatter {

    private static final DecimalFormat decimalFormat = new DecimalFormat("0.##");

    private static String formatValue(double distanceInMeters) {
        float valueInMeters = (float) distanceInMeters;
        DistanceUnit finalUnit = UnitConverter.forUserSettings().getDistanceUnitForValue(valueInMeters);
        float convertedValue = finalUnit.convert(valueInMeters, DistanceUnit.METER);

        // Miles and kilometers keep up to two decimals through "0.##", so 1.5 stays "1.5"; other
        // units are truncated, so 12.9 shows as "12".
        if (finalUnit == DistanceUnit.MILE || finalUnit == DistanceUnit.KILOMETER) {
            return decimalFormat.format(convertedValue);
        } else {
            return String.valueOf((int) convertedValue);
        }
    }

    /** The distance should be given in meters. */
    public static String format(double distance) {
        String unitAbbrev = UnitConverter.forUserSettings().getDistanceUnitForValue((float) distance).getAbbrev();
        return formatValue(distance) + " " + unitAbbrev;
    }
}
