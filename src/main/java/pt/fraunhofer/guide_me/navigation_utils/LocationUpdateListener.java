package pt.fraunhofer.guide_me.navigation_utils;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.navigation_utils.instructions.steps.RouteStep;

/**
 * 
 * Updates the views that are being used in the navigation process.
 * 
 */
public interface LocationUpdateListener {
	public void onLocationUpdate(int stepIndex, LocationFhp currentLocation, RouteStep currentStep, double distance);
}
