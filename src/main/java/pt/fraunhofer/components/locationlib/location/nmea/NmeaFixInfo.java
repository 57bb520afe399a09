package pt.fraunhofer.components.locationlib.location.nmea;

public final class NmeaFixInfo {
    /**
     * Every key below is built from this prefix, so changing it changes all of them.
     */
    private static final String keyPrefix = "pt.fraunhofer.components.locationlib.location.nmea.b";

    public static final String fixQualityKey = keyPrefix + ".nmea_fix_quality";
    public static final String fixTypeKey = keyPrefix + ".nmea_fix_type";
    public static final String dopKey = keyPrefix + ".nmea_dop";
    public static final String hdopKey = keyPrefix + ".nmea_hdop";
    public static final String hdopUpdateTimeKey = keyPrefix + ".nmea_hdop_update_time";
    public static final String isLocationReliableKey = keyPrefix + ".nmea_is_location_reliable";
    public static final String descStringKey = keyPrefix + ".nmea_desc_string";

    /**
     * Holds only constants and static helpers.
     */
    private NmeaFixInfo() { }

    /**  Returns a string describing the fix quality, when possible, based on codes available in NMEA sentences.
     * @param fixQuality the fix quality code
     * @return Correspondent string
     */
    public static String describeFixQuality(int fixQuality) {
        // Codes are those of the GGA fix-quality field. Anything outside 0 to 8 reads as "None".
        switch (fixQuality) {
            case 0:
                return "Invalid";

            case 1:
                return "GPS Fix (SPS)";

            case 2:
                return "DGPS Fix";

            case 3:
                return "PPS Fix";

            case 4:
                return "Real Time Kinematic";

            case 5:
                return "Float RTK";

            case 6:
                return "Estimated (dead reckoning)";

            case 7:
                return "Manual Input";

            case 8:
                return "Simulation Mode";

            default:
                return "None";
        }
    }

    /**
     * Returns a string describing the fix type
     * @param fixType the fix type code
     * @return string describing the fix type
     */
    public static String describeFixType(int fixType) {
        // Codes are those of the GSA fix-mode field, where 1 means no fix. Other values read as
        // "Unknown".
        switch (fixType) {
            case 1:
                return "No Fix";

            case 2:
                return "2D Fix";

            case 3:
                return "3D Fix";

            default:
                return "Unknown";
        }
    }
}
