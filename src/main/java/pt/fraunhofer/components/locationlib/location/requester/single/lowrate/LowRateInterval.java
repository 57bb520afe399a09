package pt.fraunhofer.components.locationlib.location.requester.single.lowrate;

import pt.fraunhofer.components.locationlib.util.TimeConverter;

/**
 * Provides a default interval for low rate location requests (10 minutes).
 */
public final class LowRateInterval {

    /**
     * Low rate interval in milliseconds
     */
    public static final long INTERVAL = TimeConverter.minutesToMillis(10);
}
