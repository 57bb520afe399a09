/*
 * Converts between milliseconds and whole seconds, minutes or hours.
 */
package pt.fraunhofer.components.locationlib.util;

public class TimeConverter {

    public static int millisToSeconds(long millis) {
        // Rounds to the nearest second, so 1499 ms gives 1 and 1500 ms gives 2.
        return Math.round(millis / 1000f);
    }

    public static int millisToMinutes(long millis) {
        return Math.round(millis / 60000f);
    }

    public static long hoursToMillis(int hours) {
        // The long literal makes the product a long, so large hour counts do not overflow int.
        return hours * 3600000L;
    }

    public static long minutesToMillis(int minutes) {
        return minutes * 60000L;
    }

    public static long secondsToMillis(int seconds) {
        return seconds * 1000L;
    }

}
