package pt.fraunhofer.guide_me.ui.navigation;

/**
 * Names of the extras that start {@link NavigationActivity}: the mode of travel as
 * ModeOfTravel.toString(), and the destination and current coordinates as doubles.
 */
public class NavigationExtras {
    public static final String MODE_OF_TRAVEL = "navigation_mode_of_travel";
    public static final String DESTINATION_LATITUDE = "navigation_destination_latitude";
    public static final String DESTINATION_LONGITUDE = "navigation_destination_longitude";
    public static final String CURRENT_LATITUDE = "navigation_current_latitude";
    public static final String CURRENT_LONGITUDE = "navigation_current_longitude";
}
