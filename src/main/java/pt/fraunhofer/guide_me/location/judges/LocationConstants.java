package pt.fraunhofer.guide_me.location.judges;

import pt.fraunhofer.guide_me.util.Utils;

/**
 * Location constants.
 */
public class LocationConstants {

    /**
     * Two minutes, in milliseconds.
     */
    public static final long DEFAULT_TIMEOUT_MILLIS = Utils.minutesToMillis(2.0);

}
