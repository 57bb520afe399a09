package pt.fraunhofer.guide_me.location.judges;

import pt.fraunhofer.guide_me.util.Utils2;

/**
 * Location constants.
 */
public class LocationConstants {

    /**
     * Two minutes, in milliseconds.
     */
    public static final long DEFAULT_TIMEOUT_MILLIS = Utils2.minutesToMillis(2.0);

}
