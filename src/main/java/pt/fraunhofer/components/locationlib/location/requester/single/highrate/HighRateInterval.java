package pt.fraunhofer.components.locationlib.location.requester.single.highrate;

import pt.fraunhofer.components.locationlib.util.TimeConverter;

/**
 * Provides a default interval for high rate location requests (1 minute)
 */
public final class HighRateInterval {

    /**
     * Interval to be used in this requester in milliseconds
     */
    public static final long INTERVAL = TimeConverter.minutesToMillis(1);
}
