/*
 * Holds shared time limits and the string keys under which requesters and receivers exchange
 * intent extras, bundle entries and data query parameters.
 */
package pt.fraunhofer.components.locationlib.location.requester;

import pt.fraunhofer.components.locationlib.util.TimeConverter;

public final class RequesterConstants {

    public static final long DEFAULT_MIN_INTERVAL = TimeConverter.secondsToMillis(5);
    public static final long DEFAULT_SINGLE_LISTEN_TIME = TimeConverter.minutesToMillis(1);
    /**
     * Upper bound checked by requestSingleLocationUpdate; a longer wait throws
     * IllegalArgumentException that points to continuous updates instead.
     */
    public static final long MAX_SINGLE_LISTEN_TIME = TimeConverter.minutesToMillis(15);

    /**
     * Every key below starts with this prefix, which keeps them apart from other extras in the
     * same intent.
     */
    private static final String CLASS_KEY_PREFIX = "pt.fraunhofer.components.locationlib.location.f.c";
    public static final String KEY_IS_SINGLE_REQUEST = CLASS_KEY_PREFIX + ".key_is_single_request" ;
    public static final String KEY_IS_BACKGROUND_REQUEST = CLASS_KEY_PREFIX + ".key_is_background_request" ;
    public static final String KEY_USING_PASSIVE_PROVIDER_ONLY = CLASS_KEY_PREFIX + ".key_using_passive_provider_only" ;
    public static final String KEY_SINGLE_UPDATE_REQUEST_CODE = CLASS_KEY_PREFIX + ".key_single_update_request_code" ;
    public static final String KEY_PARCELABLES_BUNDLE = CLASS_KEY_PREFIX + ".key_parcelables_bundle" ;
    public static final String KEY_PARCELABLES_BUNDLE_LOCATION_JUDGE = CLASS_KEY_PREFIX + ".key_parcelables_bundle_location_judge" ;
    public static final String KEY_LOCATION_FILTER = CLASS_KEY_PREFIX + ".key_location_filter" ;


    public static final long MEDIUM_TIMEOUT = TimeConverter.minutesToMillis(3);


    /**
     * The private constructor prevents instances, since the class only holds constants.
     */
    private RequesterConstants(){}
}
