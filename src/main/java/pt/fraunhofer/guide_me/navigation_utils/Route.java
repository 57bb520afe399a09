package pt.fraunhofer.guide_me.navigation_utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.navigation_utils.instructions.steps.RouteStep;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class Route {
    final List<RouteStep> steps;
    private int currentIndex;

    private final LatLng destination;
    /**
     * The current location based on the GPS manager.
     */
    private final Safezone currentLocation;
    private final RouteProvider.Providers provider;
    
    private static final String LOG_TAG = "f";

    public Route(JSONArray jsonDirections, LatLng destination, RouteProvider.Providers provider) {
        this.destination = destination;
        currentIndex = 0;
        steps = new ArrayList<>();
        this.provider = provider;
        currentLocation = fetchCurrentLocation();
        parseSteps(jsonDirections);
    }

    /**
     * Parses the supplied JSON data and adds the relevant {@link RouteStep} objects
     * to {@link #steps}.
     * @param jsonDirections the JSON array with the directions data 
     */
    private void parseSteps(JSONArray jsonDirections) {
        int length = jsonDirections.length();

        Safezone currentLoc = currentLocation;
        try {
            for (int i=0; i<length; i++) {
                steps.add(new RouteStep(provider, jsonDirections.getJSONObject(i)));
                if (i == length-1 && currentLoc != null && currentLoc.getLatLng().equals(destination)) {
                    steps.get(i).setEndLocation(currentLoc.getLatLng());
                }
            }

            if (provider == RouteProvider.Providers.MAPQUEST) {
                for (int i=0; i<length; i++){
                    if (i>0) steps.get(i-1).setEndLocation(steps.get(i).getStartLocation());
                    if (i==length-1) steps.get(i).setEndLocation(destination);
                }
            }
        } catch (JSONException e) {
            AppLog.logErrorWithTag(LOG_TAG,"parseDirectionsArray -> JSONException: "+ e.getMessage() );
            steps.clear();
        }
    }

    public LatLng getDestination() {
        return destination;
    }

    /**
     * Fetch the {@link RouteStep} from the current index within the list of route steps.
     * @return the current {@link RouteStep} if any; null if there are no more steps
     * 
     * @see #advanceStep() 
     */
    public RouteStep getCurrentStep() {
        if (currentIndex < steps.size()) {
            return steps.get(currentIndex);
        }
        return null;
    }

    /**
     * Advance to the next {@link RouteStep} within the list of route steps and fetch it.
     * @return the next {@link RouteStep}; null if there are no more steps
     */
    public RouteStep advanceStep() {
        currentIndex++;
        if (currentIndex < steps.size()) {
            return steps.get(currentIndex);
        }
        return null;
    }

    /**
     * Retrieve the nth step of the route - it is safe to be beyond the list capacity.
     * @param n the index of the step to retrieve
     * @return the requested step; null if n exceeds the list capacity
     */
    public RouteStep getStep(int n) {
        if (n < steps.size()) {
            return steps.get(n);
        }
        return null;
    }
    
    public void finalizeSteps(){
        for (RouteStep stp:steps) {
            stp.logStep();
        }
    }

    /**
     * Retrieves the current location from the GPS manager.
     * @return the current location as specified by the GPS manager; null if it is unavailable
     */
    private Safezone fetchCurrentLocation(){
        try {
            return GuideMeFacade.getInstance().getGpsManager().getGuideMeState().getSafeZone();
        }catch (NullPointerException e){
            return null;
        }
    }
}
