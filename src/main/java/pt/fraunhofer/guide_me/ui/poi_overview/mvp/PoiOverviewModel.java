/*
 * Holds one point of interest, identified by its coordinates, and computes walking and biking
 * routes to it from a given location. updateRoutes asks a MapQuest route provider for each mode's
 * distance, estimates each duration locally from that distance, and caches both in fields.
 * isRouteTooLong and getRouteInfo only read those fields, so they report zeros until updateRoutes
 * has run. It also reports whether the data connection and GPS preconditions hold.
 */
package pt.fraunhofer.guide_me.ui.poi_overview.mvp;

import android.content.Context;
import android.support.v4.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.navigation_utils.GetRouteException;
import pt.fraunhofer.guide_me.navigation_utils.MapQuestRouteProvider;
import pt.fraunhofer.guide_me.navigation_utils.RouteProvider;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.StateService;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class PoiOverviewModel implements PoiOverviewContract.PoiModel {

    /**
     * Uses the view's class name, so this model logs under the same tag as the activity.
     */
    public static final String TAG = PoiOverviewView.class.getSimpleName();
    /**
     * 15 minutes in milliseconds, 900000, compared against the cached durations.
     */
    private static final int LONG_ROUTE_THRESHOLD_MS =
            (int) TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES);
    /**
     * Fixed at construction; getPoi looks the POI up by this coordinate on every call instead of
     * keeping the object.
     */
    private LatLng poiLatLng;
    private Context context;
    /**
     * Cached route results, zero until updateRoutes runs; a zero distance is read as no route.
     */
    private float walkingDistance;
    private long walkingDuration;
    private float bikingDistance;
    private long bikingDuration;

    public PoiOverviewModel(Context context, double poiLatitude, double poiLongitude) {
        this.poiLatLng = new LatLng(poiLatitude, poiLongitude);
        this.context = context;
    }

    @Override public PointOfInterest getPoi() {
        return GuideMeFacade.getInstance().getPoiHelper().getPoi(poiLatLng);
    }

    public float getWalkingDistance() {
        return walkingDistance;
    }

    public long getWalkingDuration() {
        return walkingDuration;
    }

    public float getBikingDistance() {
        return bikingDistance;
    }

    public long getBikingDuration() {
        return bikingDuration;
    }

    /**
     * Uses one provider per mode with the same start and destination, then requests the biking
     * route before the walking one. A failed request leaves that mode's distance and duration at 0
     * rather than throwing.
     */
    public void updateRoutes(LocationFhp currentLocation, PointOfInterest point) {
        RouteProvider bM = createRouteProvider(context);
        bM.setStart(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        bM.setDestination(point.getLatLng());
        String bikingDirectionURL = bM.buildDirectionsUrl(GuideMeFacade.ModeOfTravel.BIKING);

        RouteProvider wM = createRouteProvider(context);
        wM.setStart(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        wM.setDestination(point.getLatLng());
        String walkingDirectionURL = wM.buildDirectionsUrl(GuideMeFacade.ModeOfTravel.WALKING);

        Pair<Float, Float> bikingDistanceAndDuration = computeRoute(bM, bikingDirectionURL,
                GuideMeFacade.ModeOfTravel.BIKING);
        bikingDistance = bikingDistanceAndDuration.first;
        // The float duration is truncated toward zero when stored as a long.
        bikingDuration = bikingDistanceAndDuration.second.longValue();

        Pair<Float, Float> walkingDistanceAndDuration =
                computeRoute(wM, walkingDirectionURL, GuideMeFacade.ModeOfTravel.WALKING);
        walkingDistance = walkingDistanceAndDuration.first;
        walkingDuration = walkingDistanceAndDuration.second.longValue();
    }

    @Override public LocationFhp getCurrentLocation() {
        return GuideMeFacade.getInstance().getLocation();
    }

    @Override public int getPreconditionError() {
        // The data connection is checked first, so when both it and GPS are missing only the data
        // message is returned; 0 means both hold.
        if (!StateService.isDataConnected()) {
            return R.string.dataConnectionRequired2;
        } else if (!GuideMeFacade.getInstance().getGpsManager().getLocationRequester()
                .isProviderEnabled("gps")) {
            return R.string.gpsRequiredDialog;
        }
        return 0;
    }

    private RouteProvider createRouteProvider(Context context) {
        return new MapQuestRouteProvider(context.getResources().getConfiguration().locale,
                SmartCompanionApplication.getAppContext().getString(R.string.mapquest_key));
    }

    /**
     * Only the distance comes from the provider's response; the duration is derived from it. If
     * requestJson or parseDistance throws, both stay 0, which isRouteTooLong treats as no route.
     */
    private Pair<Float, Float> computeRoute(RouteProvider routeProvider, String url,
            GuideMeFacade.ModeOfTravel modeOfTravel) {
        float distance = 0;
        float duration = 0;

        try {
            distance = (float) routeProvider.parseDistance(routeProvider.requestJson(url));
            duration = estimateDuration(modeOfTravel, distance);
        } catch (JSONException e) {
            AppLog.logWarnWithTag(TAG,
                    "DirectionsLookupTask: do in background exception > " + e.getMessage());
        } catch (RuntimeException e) {
            AppLog.logWarnWithTag(TAG,
                    "DirectionsLookupTask: unable to calc route. Status code > " + e.getMessage());
        } catch (GetRouteException e) {
            e.printStackTrace();
        }

        return new Pair<>(distance, duration);
    }

    /**
     * Divides the distance by a fixed speed and passes the quotient to Utils.secondsToMillis. The
     * speed is 1.1 for walking and for any mode other than biking, and 3.2 for biking. For a
     * distance of 1100, walking gives a quotient of 1000 and biking about 344.
     */
    private float estimateDuration(GuideMeFacade.ModeOfTravel modeOfTravel, double distance) {
        float estimatedTimeSeconds;
        if (modeOfTravel.equals(GuideMeFacade.ModeOfTravel.WALKING)) {
            estimatedTimeSeconds = Utils.secondsToMillis(distance / 1.1);
        } else if (modeOfTravel.equals(GuideMeFacade.ModeOfTravel.BIKING)) {
            estimatedTimeSeconds = Utils.secondsToMillis(distance / 3.2);
        } else {
            estimatedTimeSeconds = Utils.secondsToMillis(distance / 1.1);
        }

        // Any result below 1 is raised to 1, so a very short route never yields a zero duration.
        if (estimatedTimeSeconds < 1) {
            estimatedTimeSeconds = 1;
        }

        return estimatedTimeSeconds;
    }

    /**
     * Compares only the chosen mode's cached values. A mode other than WALKING passes the distance
     * check using the biking distance, but it matches neither duration test, so it returns false.
     */
    @Override public boolean isRouteTooLong(GuideMeFacade.ModeOfTravel modeOfTravel) {
        // Check if the mode's distance is equal to 0 and there is no route. (first case covered)
        if ((modeOfTravel == GuideMeFacade.ModeOfTravel.WALKING ? walkingDistance
                : bikingDistance) <= 0) {
            return false;
        }

        if ((modeOfTravel == GuideMeFacade.ModeOfTravel.WALKING
                && walkingDuration > LONG_ROUTE_THRESHOLD_MS) || (modeOfTravel
                == GuideMeFacade.ModeOfTravel.BIKING
                && bikingDuration > LONG_ROUTE_THRESHOLD_MS)) {
            return true;
        }
        return false;
    }

    /**
     * Any mode other than WALKING gets the biking values.
     */
    @Override public Pair<Float, Long> getRouteInfo(GuideMeFacade.ModeOfTravel modeOfTravel) {
        if (modeOfTravel.equals(GuideMeFacade.ModeOfTravel.WALKING)) {
           return new Pair<>(walkingDistance, walkingDuration);
        } else {
            return new Pair<>(bikingDistance, bikingDuration);
        }
    }
}
