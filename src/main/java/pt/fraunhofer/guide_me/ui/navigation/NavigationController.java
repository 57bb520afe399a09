/*
 * Drives turn-by-turn guidance from local location broadcasts. Each update goes to processLocation
 * until getNextStep is called. processLocation first waits for a fix accurate enough, then fetches
 * a route on a background task, and afterwards tracks the distance to the current step's end
 * waypoint. Progress checks advance steps, request a new route when the user drifts away, and
 * report to registered LocationUpdateListener objects. Each report carries an integer event code
 * plus the location, step and distance. Route, waypoints, reference distance and milestones are
 * shared by the receiver, the handler-posted accuracy loosener and the task callbacks; only
 * doInBackground runs off the main thread.
 */
package pt.fraunhofer.guide_me.ui.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.utils.LocationUpdatesManager;
import pt.fraunhofer.guide_me.navigation_utils.GetRouteException;
import pt.fraunhofer.guide_me.navigation_utils.LocationUpdateListener;
import pt.fraunhofer.guide_me.navigation_utils.MapQuestRouteProvider;
import pt.fraunhofer.guide_me.navigation_utils.Route;
import pt.fraunhofer.guide_me.navigation_utils.RouteProvider;
import pt.fraunhofer.guide_me.navigation_utils.instructions.steps.RouteStep;
import pt.fraunhofer.guide_me.util.GeoUtils;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class NavigationController
{
    private final static String TAG = NavigationController.class.getSimpleName();
    // min accuracy of at least this value to run query the first time
    private static final int ACCURACY_LIMIT = 10;
    // accuracy allowed at most to keep querying getDirections the very first time
    private static final int FINAL_ACCURACY_LIMIT = 20;
    // incremental value to loosen the accuracy requirements -
    // only available when providers report loss in accuracy
    private static final int ACCURACY_LOOSENER_STEP = 5;
    // distance in meters within the following intermediate routes are considered not beaded by the GPS
    // used to assess if alternate routes are valid or not
    private static final int ERROR_MARGIN = 30;
    /**
     * Accuracy boundary in meters used by updateAccuracyThresholds; added to ERROR_MARGIN it also
     * sets both thresholds to 45 for coarse fixes.
     */
    private static final int NINETY_METER_THRESHOLD = 15;
    /**
     * Static, so the key given to the most recent constructor is the one every RouteFetchTask
     * uses.
     */
    private static String routeProviderKey = null;

    /**
     * These three are static, so a value changed by one controller is seen by any other.
     * accuracyRequirement returns to ACCURACY_LIMIT only when a route loads.
     */
    private static int rerouteDistance = ERROR_MARGIN;
    private static int accuracyRequirement = ACCURACY_LIMIT;
    private static int locationAccuracyLimit = 35;

    private final Handler handler;
    private final LocationUpdatesManager locationUpdater;

    // class members
    private GuideMeFacade.ModeOfTravel modeOfTravel;

    /**
     * Step last announced to listeners; it is set when a route loads or a step advances, and it is
     * sent with event 1008.
     */
    private RouteStep currentStep;

    /**
     * Task from the latest fetchRoute call. Its cancelled flag stays true until that task loads a
     * route, so progress checks pause during every fetch, reroutes included.
     */
    private RouteFetchTask routeTask;

    private List<LocationUpdateListener> listeners;
    private GpsManager locationProvider;
    /**
     * True until the first fix that meets accuracyRequirement. While true, updates go to
     * handleInitialFix and the loosener keeps rescheduling.
     */
    private boolean awaitingFix = true;
    /**
     * Ensures the loosener is scheduled at most once, on the first update from the fused provider.
     */
    private boolean fusedRequested = false;
    /**
     * Smallest distance to the next waypoint seen in the current step, or -1 until set;
     * shouldReroute and checkMilestones measure against it.
     */
    private double referenceDistance = -1d;

    private boolean runSerially = false;
    /**
     * Set by getNextStep; once true, the receiver still stores locations but no longer processes
     * them.
     */
    private boolean queried = false;

    // whether the notification for the current step's approaching phase is still pending
    private boolean approachPending = true;


    private Locale locale;
    /**
     * Hundred-meter marks not yet announced for the current step; rebuilt whenever a route loads
     * or a step advances.
     */
    private List<Integer> milestones;
    private boolean finished;
    private LatLng nextWaypoint = null;
    private LatLng previousWaypoint = null;
    private LocationFhp currentLocation = null;
    private PointOfInterest destination = null;
    private Route route = null;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cached by checkNavigationProgress and advanceToNextStep, and passed with the distance
     * events; -1 before the first check.
     */
    private double distanceToWaypoint = -1;
    private double distanceToStepEnd = -1;


    private final BroadcastReceiver locationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // In the test environment broadcasts are ignored, so currentLocation changes only
            // through the constructor or setCurrentLocation.
            if (!DeviceInfo.isTestEnvironment())
            {
                // The intent's extras are not read; the location is pulled from the provider's
                // state when the broadcast arrives.
                currentLocation = locationProvider.getGuideMeState().getCurrentLocation();
                AppLog.logDebugWithTag(TAG+"BroadReceiver", "mCurrentLoc is: " + currentLocation);
                if (!queried)
                {
                    processLocation();
                }
            }
        }
    };

    private final Runnable accuracyLoosener = new Runnable()
    {
        @Override
        public void run()
        {
            // Stops once a fix is accepted. Example: the first run raises 10 to 15 and
            // reschedules; the second raises it to 20 and stops, since 20 is not below the final
            // limit.
            if (awaitingFix)
            {
                if (accuracyRequirement + ACCURACY_LOOSENER_STEP <= FINAL_ACCURACY_LIMIT)
                {
                    accuracyRequirement += ACCURACY_LOOSENER_STEP;
                    // Only refreshes the cached location; the looser limit is applied when the
                    // next broadcast reaches handleInitialFix.
                    currentLocation = locationProvider.getGuideMeState().getCurrentLocation();
                    AppLog.logVerbose(TAG, "Accuracy req. was loosen to: " + accuracyRequirement + " meters");
                }
                // reschedule itself until the final limit is reached
                if (accuracyRequirement < FINAL_ACCURACY_LIMIT)
                    handler.postDelayed(this, 10000);
            }
        }
    };

    public NavigationController(Context context,
            GpsManager locationProvider,
            String routeProviderKey,
            GuideMeFacade.ModeOfTravel modeOfTravel,
            Locale locale)
    {
        NavigationController.routeProviderKey = routeProviderKey;
        this.modeOfTravel = modeOfTravel;
        this.listeners = new ArrayList<>();
        this.handler = new Handler();
        this.locationProvider = locationProvider;
        this.locale = locale;
        this.finished = false;

        this.currentLocation = this.locationProvider.getGuideMeState().getCurrentLocation();
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        // Updates can arrive as soon as construction ends, even before setDestination; the
        // receiver stays registered until stop() is called.
        this.broadcastManager.registerReceiver(locationReceiver,
                new IntentFilter("pt.fraunhofer.guide_me.GuideMeFacade.LOCATION_UPDATE"));

        locationUpdater = new LocationUpdatesManager(context);
    }

    public void stop()
    {
        this.broadcastManager.unregisterReceiver(this.locationReceiver);
        locationUpdater.stopListening();
    }

    public void addListener(LocationUpdateListener listener)
    {
        // $todo always keep only one listener
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
        // Location updates are started on every call, even when the listener was already
        // registered.
        locationUpdater.startListening(0, 0);
    }

    public void removeListener(LocationUpdateListener listener)
    {
        if (listeners != null) listeners.remove(listener);
    }

    public void setCurrentLocation(LocationFhp currentLocation)
    {
        this.currentLocation = currentLocation;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void setDestination(PointOfInterest destination)
    {
        this.destination = destination;
    }

    public BitmapDrawable getDestinationIcon()
    {
        return destination.getStreetViewDrawable();
    }

    public GuideMeFacade.ModeOfTravel getModeOfTravel()
    {
        return modeOfTravel;
    }

    /**
     * Calculates the distance in meters between the current location and the next waypoint,
     * minus a 4m error margin.
     *
     * @return distance to next waypoint in meters.
     */
    public double computeDistanceToWaypoint()
    {
        double distance =  GeoUtils.haversineDistance(
                currentLocation.getLatitude(),
                currentLocation.getLongitude(),
                nextWaypoint.latitude,
                nextWaypoint.longitude);

        // The result can be negative close to the waypoint: for example 2.5 m becomes -1.5, which
        // still passes the 25 m approach test.
        return distance - 4;
    }

    /**
     * Gets the distance in meters from location to the beginning
     * of the current step.
     * @return distance in meters.
     */
    private double computeDistanceToStepEnd()
    {
        // Measures to the start location of the route's current step. This is why the 28 m tests
        // in isApproachingWaypoint and isMovingTowardWaypoint concern leaving the step's start.
        LatLng latLng = this.route.getCurrentStep().getStartLocation();

        return GeoUtils.haversineDistance(
                currentLocation.getLatitude(),
                currentLocation.getLongitude(),
                latLng.latitude,
                latLng.longitude);
    }

    private RouteStep getCurrentStep()
    {
        return this.route.getCurrentStep();
    }

    public String getDestinationName()
    {
        return this.destination.getDisplayName();
    }

    public int getCurrentTurnCode()
    {
        return this.route.getCurrentStep().getTurnCode();
    }

    private float getCurrentAccuracy()
    {
        return this.currentLocation.getAccuracy();
    }

    public boolean needsRoute()
    {
        // Unlike isIncomplete, this checks previousWaypoint and the route's current step instead
        // of nextWaypoint.
        return  this.currentLocation == null
                || this.previousWaypoint == null
                || this.route == null
                || this.route.getCurrentStep() == null;
    }

    public boolean isIncomplete()
    {
        return  currentLocation == null
                || nextWaypoint == null
                || route == null;
    }

    public boolean isReady()
    {
        return this.destination != null
                && this.modeOfTravel != null
                && this.currentLocation != null;
    }

    public boolean isLastWaypoint()
    {
        // Returns false rather than throwing while the waypoint, destination or route is still
        // null.
        if (nextWaypoint != null && destination != null && route != null)
        {
            return nextWaypoint.equals(route.getDestination());
        }
        else
        {
            AppLog.logErrorWithTag(TAG, "isWptheLast: null");
            return false;
        }
    }

    public boolean isFirstWaypoint()
    {
        // In contrast to isLastWaypoint, the null case reports true.
        if (nextWaypoint != null && route != null)
        {
            return nextWaypoint.equals(route.getStep(0).getEndLocation());
        }
        else
        {
            AppLog.logErrorWithTag(TAG, "isWaypointTheFirst: null");
            return true;
        }
    }

    public float getBearingToWaypoint(LatLng latLng)
    {
        LatLng currentLatLng = GeoUtils.toLatLng(currentLocation);
        double bearing = GeoUtils.bearingBetween(currentLatLng, latLng);
        return Double.valueOf(bearing).floatValue();
    }

    public float getBearingToWaypoint()
    {
        LatLng currentLatLng = GeoUtils.toLatLng(currentLocation);
        // Returns 0 degrees when no waypoint is known yet.
        if (nextWaypoint == null) return 0;
        double bearing = GeoUtils.bearingBetween(currentLatLng, nextWaypoint);
        return (float) bearing;
    }

    public void fetchRoute()
    {
        routeTask = new RouteFetchTask(locale);
        // runSerially is never set to true in this class, so fetches go to THREAD_POOL_EXECUTOR
        // and do not queue behind other AsyncTasks on the serial executor.
        if (runSerially)
        {
            routeTask.execute();
        } else
        {
            routeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void cancelFetch()
    {
        if (routeTask != null)
        {
            // cancel(true) interrupts the worker thread, and AsyncTask then skips onPostExecute,
            // so a cancelled fetch never replaces route.
            routeTask.cancel(true);
        }
    }

    private void updateAccuracyThresholds()
    {
        // The float accuracy is truncated, so 14.9 counts as 14. Accuracy 3 gives reroute 33 and
        // limit 35; accuracy 10 gives 40 for both; accuracy 15 or more gives 45 for both.
        int accuracy = (int) getCurrentAccuracy();
        rerouteDistance = accuracy + ERROR_MARGIN;
        if (accuracy <= 5)
        {
            locationAccuracyLimit = 35;
        }
        else if (accuracy < NINETY_METER_THRESHOLD)
        {
            locationAccuracyLimit = rerouteDistance;
        }
        else
        {
            locationAccuracyLimit = ERROR_MARGIN + NINETY_METER_THRESHOLD;
            rerouteDistance = locationAccuracyLimit;
        }
    }


    // main ~ step 2 of processing flow
    private void processLocation()
    {
        // Thresholds are refreshed from the newest accuracy on every update, before either phase
        // runs.
        updateAccuracyThresholds();
        if(awaitingFix)
        {
            handleInitialFix(); // boolean value changed after running
        }
        else
        {
            checkNavigationProgress();
        }
    }

    private void handleInitialFix()
    {
        // Only the first fused-provider update schedules the loosener; fixes from other providers
        // face an unchanged requirement.
        if (!fusedRequested
                && currentLocation.getProvider().equals("fused"))
        {
            fusedRequested = true;
            // with the fused provider, loosen the accuracy requirement after 10 seconds
            handler.postDelayed(accuracyLoosener, 10000);
        }
        // Example: with the requirement at 10, a 14 m fix is ignored. Once the loosener raises it
        // to 15, the next such fix is accepted, sends 1002 and starts a fetch.
        if (currentLocation.getAccuracy() <= accuracyRequirement)
        {
            awaitingFix = false;
            notifyListeners(1002, null, 0);
            fetchRoute();
        }
    }

    private void checkNavigationProgress()  // step 3 ~ main ~ notifications
    {
        // Returns early until a route, next waypoint and location exist, after arrival, and while
        // the latest task has not yet loaded a route.
        if (isIncomplete() || finished || routeTask.cancelled)
        {
            return;
        }

        distanceToWaypoint = computeDistanceToWaypoint();
        distanceToStepEnd = computeDistanceToStepEnd();
        // Evaluated before the branches, so referenceDistance is updated on every pass even when
        // another branch wins.
        boolean rerouted = shouldReroute();

        // The branches are tried in this order: within 18 m of the destination, step advance,
        // reroute, milestone. Only one of them runs per update.
        if (!finished && getDistanceToDestination() <= 18)
        {
            notifyListeners(1005, null, distanceToWaypoint);
            finished = true;
        }
        else if (isApproachingWaypoint())
        {
            advanceToNextStep();
        }
        else if (rerouted)
        {
            notifyListeners(1004, null, distanceToWaypoint);
            // The new task starts with cancelled true, so later checks return early until its
            // route loads.
            fetchRoute();
        }
        else if (checkMilestones())
        {
            notifyListeners(1006, null, distanceToWaypoint);
        }

        // Runs after the branches, so a step advance that re-armed approachPending can send 1008
        // in the same update.
        if (approachPending && isMovingTowardWaypoint())
        {
            approachPending = false;
            notifyListeners(1008, currentStep, distanceToWaypoint);
        }

        // Sent last on every update that passed the early return, unless this update marked
        // arrival.
        notifyDistanceUpdate();
    }

    private boolean checkMilestones()
    {
        // Example: the milestones for 347 m are 100, 200 and 300. At reference 347 the floor is
        // 300 and none is larger, so false. At 280 the floor is 200, so 300 is removed and true is
        // returned. A later 280 finds none above 200.
        int distance = (int) referenceDistance;
        int lastDigits = distance % 100;
        int mileStoneDistance = distance - lastDigits;
        for (int i = 0; i < milestones.size(); i++)
        {
            if (milestones.get(i) > mileStoneDistance)
            {
                // Returns at once after removing, so at most one milestone is consumed per update.
                milestones.remove(i);
                return true;
            }
        }
        return false;
    }

    private void notifyDistanceUpdate()
    {
        if (!finished && !routeTask.cancelled)
        {
            notifyListeners(1007, null, distanceToWaypoint);
        }
    }

    private boolean shouldReroute()
    {
        // The reference only follows the user closer. Example: reference 200 m, rerouteDistance
        // 40. At 245 m the gap is 45 > 40, so reroute; at 230 m the gap is 30, so no reroute.
        if (referenceDistance == -1 || distanceToWaypoint < referenceDistance)
        {
            referenceDistance = computeDistanceToWaypoint();
            return false;
        }
        else // check current location is beyond reroute threshold
        {
            return Math.abs(referenceDistance - distanceToWaypoint) > rerouteDistance;
        }
    }

    private boolean isApproachingWaypoint()
    {
        // Both values are meters. The second condition prevents any advance while the user is
        // within 28 m of the current step's start.
        return distanceToWaypoint <= 25
                && distanceToStepEnd >= 28;
    }

    private void advanceToNextStep()
    {
        previousWaypoint = nextWaypoint;
        // Re-armed so that event 1008 can fire once for the new step.
        approachPending = true;

        RouteStep nextStep = route.advanceStep();
        // A null step is treated as the end of the route and reported as arrival.
        if (nextStep != null)
        {
            nextWaypoint = nextStep.getEndLocation();
            distanceToWaypoint = computeDistanceToWaypoint();
            distanceToStepEnd = computeDistanceToStepEnd();
            // The reference restarts at the new waypoint's distance, so reroute and milestone
            // checks measure progress within this step only.
            referenceDistance = computeDistanceToWaypoint();

            buildMilestones(referenceDistance);
            currentStep = getCurrentStep();
            notifyListeners(1003, currentStep, distanceToWaypoint);
        }
        else
        {

            notifyListeners(1005, null, distanceToWaypoint);
            finished = true;
        }
    }
    private double getDistanceToDestination()
    {
        return  GeoUtils.haversineDistance(
                currentLocation.getLatitude(),
                currentLocation.getLongitude(),
                destination.getLatitude(),
                destination.getLongitude());
    }

    /**
     * The parameters shadow the fields of the same names; each listener gets the currentLocation
     * field plus the values passed here.
     */
    private void notifyListeners(int evt, RouteStep currentStep, double distanceToWaypoint)
    {
        if (listeners != null)
        {
            for (LocationUpdateListener listener : listeners)
            {
                listener.onLocationUpdate(evt, currentLocation, currentStep, distanceToWaypoint);
            }
        }
    }

    private void buildMilestones(double dist)
    {
        milestones = new ArrayList<>();

        // Short steps get no milestones. Otherwise there is one per whole 100 m: 347 m gives 100,
        // 200, 300, and 150 m gives only 100.
        if (dist < 150) return;

        int num = (int) (dist / 100);
        for (int i = 1; i <= num; i++)
        {
            milestones.add(i * 100);
        }
    }

    public RouteStep getNextStep()
    {
        // Setting queried makes the receiver stop processing updates. It also advances the route
        // without updating the waypoints, milestones or currentStep.
        queried = true;
        return this.route.advanceStep();
    }

    public boolean isMovingTowardWaypoint()
    {
        if (!finished)
        {
            // True only when the user is over 28 m from the step's start and nearer to the next
            // waypoint than the straight length from the previous waypoint to the next.
            double totalDistance = GeoUtils.distanceBetween(previousWaypoint, nextWaypoint);
            return computeDistanceToStepEnd() > 28 && computeDistanceToWaypoint() < totalDistance;
        }
        return false;
    }

    private class RouteFetchTask extends AsyncTask<Void, Void, Void>
    {
        private RouteProvider routeProvider;

        private boolean notifiedStart = false;
        private Route fetchedRoute = null;
        /**
         * Starts true and becomes false only after this task loads a route, which lets
         * checkNavigationProgress proceed.
         */
        private boolean cancelled = true;

        public RouteFetchTask(Locale locale)
        {
            // Each task builds its own provider from the locale and the shared static key.
            routeProvider = new MapQuestRouteProvider(locale, routeProviderKey);
        }

        @Override
        protected void onPreExecute()
        {
            if (notifiedStart)
            {
                notifyListeners(1004, null, 0);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Runs on a worker thread and reads destination, currentLocation and modeOfTravel
                // as they are at that moment.
                if (destination == null)
                {
                    throw new GetRouteException("Unable to get route without destination");
                }
                // Each specific exception is logged and rethrown into the outer catch, so every
                // failure ends with fetchedRoute null and nothing propagates.
                try
                {
                    LatLng currentLatLng = GeoUtils.toLatLng(currentLocation);
                    // The result is handed to route on the main thread in onPostExecute.
                    fetchedRoute = routeProvider.getRoute(currentLatLng, destination.getLatLng(), modeOfTravel);
                }
                catch (IllegalStateException ise)
                {
                    AppLog.logDebugWithTag(TAG, "Illegal State Exception: " + ise.getMessage());
                    throw ise;
                }
                catch (JSONException je)
                {
                    AppLog.logDebugWithTag(TAG, "JSON Exception: " + je.getMessage());
                    throw je;
                }
                catch (GetRouteException gre)
                {
                    AppLog.logDebugWithTag(TAG, "GetRouteException Exception: " + gre.getMessage());
                    throw gre;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                //$todo show error to inform the user
                AppLog.logWarnWithTag(TAG, "Failed to get directions: " + e.getMessage());
                fetchedRoute = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the main thread. A failed fetch sets route to null, which stops progress
            // checks until a later fetch succeeds.
            route = fetchedRoute;
            onRouteLoaded(result);
        }

        protected void onRouteLoaded(Void result)
        {
            if (route != null)
            {
                // The first step's start and end become the previous and next waypoints; the
                // reference distance and milestones restart from the current position.
                currentStep = route.getCurrentStep();

                nextWaypoint = currentStep.getEndLocation();
                previousWaypoint = currentStep.getStartLocation();

                referenceDistance = computeDistanceToWaypoint();
                // Undoes any loosening, so the next initial fix, in this or another controller,
                // must again meet the strict limit.
                accuracyRequirement = ACCURACY_LIMIT;   // 10 meters
                // As for every later step. It also ensures milestones is non-null before
                // checkMilestones runs.
                buildMilestones(referenceDistance);

                if (!notifiedStart)
                {
                    notifyListeners(1001, null, 0);
                    notifiedStart = true;
                }

                // Cleared just before 1003 is sent, so progress checks resume only once a route
                // and waypoints are in place.
                cancelled = false;
                notifyListeners(1003, currentStep, 0);
            }
        }
    }

}
