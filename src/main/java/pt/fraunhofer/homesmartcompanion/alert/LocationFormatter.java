/*
 * Static helpers that turn a location into a map search link, and a distance in meters into text
 * in the user's preferred unit.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.text.DecimalFormat;

import pt.fraunhofer.homesmartcompanion.util.units.DistanceUnit;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;

public class LocationFormatter {

    /**
     * Up to six decimals with no trailing zeros; the decimal separator follows the default locale,
     * so a comma result like 41,1579 is rewritten to 41.1579 below.
     */
    private static final DecimalFormat coordinateFormat = new DecimalFormat("###.######");
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String buildMapsUrl(Location location) {
        return String.format("https://www.google.com/maps/search/?api=1&query=%1$s,%2$s",
                String.valueOf(coordinateFormat.format(location.getLatitude())).replace(',', '.'),
                String.valueOf(coordinateFormat.format(location.getLongitude()).replace(',', '.')));
    }

    public static String formatDistance(Context context, float distanceMeters)
    {
        DistanceUnit unit = UnitConverter.forUserSettings().getDistanceUnitForValue(distanceMeters);
        StringBuilder builder = new StringBuilder();
        // The converted value is cast to int and so truncated: 1.9 units shows as 1.
        builder.append((int) unit.convert(distanceMeters, DistanceUnit.METER));
        builder.append(" ");
        builder.append(context.getString(unit.getNameStringId()));
        return builder.toString();
    }
}
