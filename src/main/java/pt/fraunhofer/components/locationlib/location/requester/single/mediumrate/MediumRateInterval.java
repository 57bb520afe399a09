package pt.fraunhofer.components.locationlib.location.requester.single.mediumrate;

import pt.fraunhofer.components.locationlib.util.TimeConverter;

/**
 * Provides a default interval for medium rate location requests (5 seconds).
 */
public final class MediumRateInterval {

    /**
     * Interval to be used in this requester in milliseconds
     */
    public static final long INTERVAL = TimeConverter.secondsToMillis(5);
}
