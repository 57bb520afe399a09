/*
 * Continuous update periods in milliseconds that GeofenceService gives its LOW_POWER and
 * HIGH_ACCURACY requesters.
 */
package pt.fraunhofer.components.locationlib.location.geofences.manager;

import pt.fraunhofer.components.locationlib.util.TimeConverter;

/**
 * GeofenceService continuous intervals
 *
 */
public final class LocationIntervals {
    public static final long LOW_POWER_INTERVAL = TimeConverter.secondsToMillis(20);
    public static final long HIGH_ACCURACY_INTERVAL = TimeConverter.minutesToMillis(1);
}
