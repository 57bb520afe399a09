package pt.fraunhofer.guide_me.location.core;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.fraunhofer.components.locationlib.location.events.LocationUpdate;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.location.requester.LastLocationCallback;
import pt.fraunhofer.components.locationlib.location.requester.single.highrate.HighRateSingleRequester;
import pt.fraunhofer.components.locationlib.location.requester.single.mediumrate.MediumRateSingleRequester;
import pt.fraunhofer.components.locationlib.location.requester.single.lowrate.LowRateInterval;
import pt.fraunhofer.components.locationlib.location.requester.single.lowrate.LowRateSingleRequester;
import pt.fraunhofer.guide_me.location.core.GuideMeState.LockStatus;
import pt.fraunhofer.guide_me.location.core.GuideMeState.ProviderStatus;
import pt.fraunhofer.guide_me.location.core.GuideMeState.Status;
import pt.fraunhofer.guide_me.location.utils.AlarmHelper;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.StateService;
import pt.fraunhofer.homesmartcompanion.receivers.BroadcastReceiverTooLongWithoutLocations;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Helper to ease requests of location to the different sources, and intercept the locations when they start to arrive.
 * <p>
 * It also checks the status (activated/deactivated) of the GPS, and informs the caller if that status
 * has changed (GPS disabled, GPS enabled)
 */
public class LocationRequester implements ProvidersChangedListener {
    private static final String TAG = "h";

    private final Context context;
    private final EventBus eventBus;

    /**
     * True while this object is subscribed on the EventBus. It is cleared only when the gps,
     * network and passive flags are all false.
     */
    protected boolean registeredForUpdates;
    protected boolean gpsListening = false;
    protected boolean networkListening = false;
    protected boolean passiveListening = false;

    /* State of the GPS receiver: activated/deactivated. */
    private boolean gpsEnabled = false;

    protected final HighRateSingleRequester gpsSource;
    protected final MediumRateSingleRequester networkSource;
    protected final LowRateSingleRequester passiveSource;
    private final ProviderChangeReceiver providerReceiver;
    private final pt.fraunhofer.guide_me.location.core.GuideMeState guideMeState;

    /**
     * Receives the cached network location asked for in startListening. Normal listening resumes
     * only when that fix is rejected.
     */
    private LastLocationCallback locationListener = new LastLocationCallback() {
        @Override
        public void onLastLocation(LocationFhp location) {
            final LocationFhp oldLocation = guideMeState.getCurrentLocation();

            // When the cache is usable, isCacheUsable has already processed the location, so
            // nothing more happens here.
            if (!isCacheUsable(oldLocation, location)) {
                // Something went wrong retrieving the location from cache
                resumeListening();
            }
        }
    };

    public LocationRequester(EventBus eventHandler, GuideMeState guideMeState) {
        AppLog.logDebugWithTag(TAG, "Creating LocationRequesterHelper");

        this.context = SmartCompanionApplication.getAppContext();
        this.guideMeState = guideMeState;

        providerReceiver = new ProviderChangeReceiver(context);
        providerReceiver.setListener(this);
        // Registered here for the object's lifetime. Callers must call unregisterReceivers to
        // release it.
        providerReceiver.register();

        this.eventBus = eventHandler;

        // Initial snapshot. onProvidersChanged compares against it so that only on/off transitions
        // trigger handling.
        gpsEnabled = isProviderEnabled("gps");

        gpsSource = new HighRateSingleRequester(context);
        networkSource = new MediumRateSingleRequester(context);
        passiveSource = new LowRateSingleRequester(context);
    }

    public boolean isRegistered() {
        return registeredForUpdates;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    /**
     * @param provider    String provider: "gps", "network" or "passive".
     * @param minTime     long milliseconds. Minimum time interval between updates.
     * @param minDistance long meters. Minimum distance interval between location updates.
     */
    public void requestUpdates(String provider, long minTime, long minDistance) {
        // Registration is guarded because EventBus rejects registering the same subscriber twice.
        if (!isRegistered()) {
            registeredForUpdates = true;
            eventBus.register(this);
            AppLog.logDebugWithTag(TAG, "Registered to location updates");
        }

        AppLog.logDebugWithTag(TAG, "Requesting " + provider + " locations with update interval of " + ((double) minTime / 1000) + " and distance of " + minDistance + "(BR is registered)");

        switch (provider) {
            case "passive":
                requestPassiveUpdates(minTime, minDistance);
                break;

            case "network":
                requestNetworkUpdates(minTime, minDistance);
                break;

            case "gps":
                requestGpsUpdates(minTime, minDistance);
                break;

            default:
                AppLog.logError("Provider " + provider + "can not be used here.");
        }
    }

    protected void requestPassiveUpdates(long minTime, long minDistance) {
        passiveListening = true;

        passiveSource.stopAllUpdates();
        passiveSource.requestContinuousUpdates(minTime, minDistance);
    }

    protected void requestNetworkUpdates(long minTime, long minDistance) {
        networkListening = true;

        networkSource.stopAllUpdates();
        networkSource.requestContinuousUpdates(minTime, minDistance);
    }

    protected void requestGpsUpdates(long minTime, long minDistance) {
        gpsListening = true;

        gpsSource.stopAllUpdates();
        gpsSource.requestContinuousUpdates(minTime, minDistance);
    }

    public void stopUpdates(String provider) {
        AppLog.logDebugWithTag(TAG, "Stopping " + provider + " updates");

        switch (provider) {
            case "passive":
                passiveSource.stopAllUpdates();
                passiveListening = false;
                break;
            case "network":
                networkSource.stopAllUpdates();
                networkListening = false;
                break;
            case "gps":
                gpsSource.stopAllUpdates();
                gpsListening = false;
                break;
            default:
                AppLog.logError("Provider " + provider + "can not be used here.");
        }

        // Unregisters only when no provider flag is left set. Stopping one provider keeps the
        // subscription while others run.
        if (!gpsListening && !networkListening && !passiveListening) {
            registeredForUpdates = false;
            eventBus.unregister(this);
            AppLog.logDebugWithTag(TAG, "Unregistered to location updates");
        }
    }

    private void requestLastKnownLocation(String provider, LastLocationCallback listener) {
        switch (provider) {
            case "passive":
                passiveSource.requestLastKnownLocation(listener);
                break;
            case "network":
                networkSource.requestLastKnownLocation(listener);
                break;
            case "gps":
                gpsSource.requestLastKnownLocation(listener);
                break;
            default:
                // Unlike requestUpdates and stopUpdates, which only log an unknown provider, this
                // throws.
                throw new IllegalArgumentException("Provider " + provider + " can not be used to get a last known location");
        }
    }

    private List<String> getProviders(boolean enabledOnly) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getProviders(enabledOnly);
    }

    public boolean isProviderEnabled(String provider) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(provider);
    }

    /**
     * Unregister the receivers
     */
    public void unregisterReceivers() {
        providerReceiver.unregister();
    }

    @Override
    public void onProvidersChanged() {
        boolean newState = isProviderEnabled("gps");
        // gpsEnabled is updated inside onGpsDisabled and onGpsEnabled, not here.
        onGpsStateChanged(gpsEnabled, newState);
    }

    /**
     * Equal states do nothing, so repeated broadcasts with an unchanged GPS state are ignored.
     */
    public void onGpsStateChanged(boolean oldState, boolean newState) {
        if (oldState && !newState) {
            onGpsDisabled();
        } else if (!oldState && newState) {
            onGpsEnabled();
        }
    }

    /**
     * Called when a new {@link LocationUpdate} is received.
     *
     * @param update event with location received and id of the requester that wants it
     */
    @Subscribe
    public void onLocationChanged(LocationUpdate update) {
        final LocationFhp location = update.location;

        AppLog.logInfo(TAG, "Location update with id ( " + update.requesterId + ") received (utc=" + location.getCorrectedTime() + "): " + location);

        // The location is queued to LocationProcessorIntentService rather than processed on the
        // EventBus delivery thread.
        Intent carefulButIntelligentService = new Intent(context, LocationProcessorIntentService.class);
        carefulButIntelligentService.putExtra(LocationProcessorIntentService.LOCATION_KEY, location);
        carefulButIntelligentService.putExtra(LocationProcessorIntentService.REQUEST_ID_KEY, update.requesterId);

        LocationProcessorIntentService.launch(context, carefulButIntelligentService);
    }

    /**
     * Displays a dialog indicating that the GPS is disabled;
     * intented to be called when there is a transition from ON to OFF on the GPS state.
     */
    private void onGpsDisabled() {
        AppLog.logDebugWithTag(TAG, "change in GPS provider; status: disabled");

        Status status = guideMeState.getStatus();

        // NOT_LISTENING and NAVIGATION keep running untouched. Any other status is re-applied with
        // the second argument true.
        if (status != Status.NOT_LISTENING && status != Status.NAVIGATION) {
            guideMeState.changeStatus(status, true);
        }

        gpsEnabled = false;

        Context context = this.context;
        context.startService(new Intent(context, GpsOffAlertDialogService.class));
    }

    /**
     * Refreshes the current status when the GPS has been enabled; to be called when transition from OFF to ON.
     */
    private void onGpsEnabled() {
        AppLog.logDebugWithTag(TAG, "change in GPS provider; status: enabled");

        guideMeState.changeStatus(guideMeState.getStatus(), true);
        gpsEnabled = true;
    }


    /**
     * Stops listening to all providers except the current one and starts listening again
     */
    public void restartListening(boolean useCache) {
        AppLog.logDebugWithTag(TAG, "Restarting to listen. Use cache? " + useCache);

        // Passive keeps running because stopListeningProvider ignores it.
        stopAllExcept(guideMeState.getCurrentProvider());
        startListening(useCache);
    }

    /**
     * Stops listening on all but one providers
     *
     * @param providerToKeep provider that keeps being listened to
     */
    public void stopAllExcept(String providerToKeep) {
        AppLog.logDebugWithTag(TAG, "stopping all but passive and " + providerToKeep);

        // Passing false includes disabled providers, so they are stopped as well.
        List<String> providers = getProviders(false);
        providers.remove(providerToKeep);
        for (String provider : providers) {
            stopListeningProvider(provider);
        }
    }

    /**
     * Stops gps and network location updates and requests passive ones
     */
    public void cancelAllUpdates() {
        try {
            AlarmHelper.cancelAlarm(context, BroadcastReceiverTooLongWithoutLocations.class, 0);

            AppLog.logDebugWithTag(TAG, "GpsManager: cancelling update requests from gps and network");
            stopUpdates("gps");
            stopUpdates("network");

            // Passive stays on at the low-rate interval with a 300 m minimum distance.
            requestUpdates("passive", LowRateInterval.INTERVAL, 300L);
        } catch (IllegalArgumentException ex) {
            AppLog.logErrorWithTag(TAG, "## COULD NOT STOP LOCATION UPDATES ##");
        }
    }

    /**
     * Stop listening to the given provider; "none", passive and fused are ignored
     *
     * @param provider which provider to stop listening to
     */
    public void stopListeningProvider(String provider) {
        // "none" is matched case-sensitively, while passive and fused ignore case.
        if (provider.equals("none") || provider.equalsIgnoreCase("passive") || provider.equalsIgnoreCase("fused")) {
            return;
        }

        AppLog.logDebugWithTag(TAG, "Stopped listening to provider -> " + provider);
        stopUpdates(provider);
    }

    /**
     * Updates the minimum time between location updates for a provider
     *
     * @param provider provider to update
     * @param minTime  minimum time between updates in milliseconds
     */
    public void updateMinTime(String provider, long minTime) {
        if (provider.equals("none")) {
            return;
        }

        AppLog.logDebugWithTag(TAG, "GpsManager: updated min_update_time for provider -> " + provider + " to " + minTime);

        // Goes through requestUpdates, so this also subscribes to the EventBus if not yet
        // subscribed.
        requestUpdates(provider, minTime, guideMeState.getMinUpdateDistance());
    }

    /**
     * Sets to listen to the given provider.
     *
     * @param provider provider to listen to
     */
    public void startListeningProvider(String provider) {
        AppLog.logDebugWithTag(TAG, "Listening to provider: " + provider);

        if (provider == null || provider.equals("none") || provider.equals("fused")) {
            return;
        }

        if (GuideMeState.areEqual(provider, "gps")) {
            requestUpdates(provider, guideMeState.getGpsMinUpdateInterval(), guideMeState.getMinUpdateDistance());
        } else {
            requestUpdates(provider, guideMeState.getNetworkMinUpdateInterval(), guideMeState.getMinUpdateDistance());
        }
    }

    /**
     * Start listening to location event
     *
     * @param useLastCachedLocation if true and there is a safe zone, a fresh current location is kept or the last
     *                              known network location is requested before listening to the providers
     */
    public void startListening(boolean useLastCachedLocation) {
        AppLog.logDebugWithTag(TAG, "startListening. Cache? " + useLastCachedLocation);

        Status status = guideMeState.getStatus();

        // Returns before anything is requested, including passive.
        if (status == Status.NOT_LISTENING) {
            AppLog.logWarnWithTag(TAG, "Status == not listening");
            return;
        }

        guideMeState.applyStatusSettings(status);

        // the best provider for the new status
        guideMeState.setBestProvider(guideMeState.providerForStatus(status));

        //ALWAYS listen to passive
        requestUpdates("passive", 5000, 0);

        // Start listening to network or GPS specific locations depending on status
        String bestProvider = guideMeState.getBestProvider();
        if (bestProvider != null) {
            AppLog.logInfo(TAG, "#### New Status: " + status.toString() + " ####: best provider: " + bestProvider + "; current provider: " + guideMeState.getCurrentProvider());

            AppLog.logInfo(TAG, "Update Intervals: " + guideMeState.getNetworkMinUpdateInterval() / 60000 + " mins (Network)/" + (guideMeState.getGpsMinUpdateInterval() / 60000) + " mins (GPS); Min distance: " + guideMeState.getMinUpdateDistance() + "m ; Geocoder looseness: " + guideMeState.getGeocoderLooseness());

            final LocationFhp currentLocation = guideMeState.getCurrentLocation();

            // The cache is only used when asked for and a safe zone is set. Otherwise providers
            // start right away.
            if (!useLastCachedLocation || guideMeState.getSafeZone() == null) {
                resumeListening();
            } else {
                long startCacheTime = System.currentTimeMillis();
                // When the current location is kept, no provider besides passive is started here.
                boolean keptCurrentLocation = keepFreshCachedLocation(currentLocation, startCacheTime);
                if (keptCurrentLocation) {
                    return;
                } else {
                    // The answer arrives in locationListener, which resumes listening only if the
                    // cached fix is rejected.
                    requestLastKnownLocation("network", locationListener);
                }
            }
        }
        // no best provider, don't request a location from cache
        else {
            resumeListening();
        }
    }

    private void resumeListening() {
        String bestProvider = guideMeState.getBestProvider();
        Status status = guideMeState.getStatus();

        // First fix starts every enabled provider. After that, only the current provider is
        // checked and started.
        if (guideMeState.isAddressAllowed()) {
            AppLog.logDebugWithTag(TAG, "first fix -> listening to all providers. Best provider: " + bestProvider + " status = " + status);
            listenToProviders(bestProvider, guideMeState.getCurrentLocation());
        } else {
            AppLog.logDebugWithTag(TAG, "not first fix");
            checkCurrentProvider(status, bestProvider);
        }
    }

    private boolean keepFreshCachedLocation(LocationFhp currentLocation, long startCacheTime) {
        if (currentLocation == null)
            return false;

        boolean keepLocation = (startCacheTime - currentLocation.getTime()) <= GuideMeState.DEFAULT_MIN_DISTANCE;
        if (keepLocation) {
            AppLog.logDebugWithTag(TAG, "Kept previous cached location (still fresh): " + currentLocation);
            boolean needsUpdate = true;
            guideMeState.processLocation(currentLocation, needsUpdate);
            return true;
        } else
            return false;
    }

    private boolean isCacheUsable(LocationFhp oldLocation, LocationFhp locationFromCache) {
        if (locationFromCache == null)
            return false;

        boolean isUsable = guideMeState.isRecentLocation(locationFromCache, GuideMeState.DEFAULT_MIN_DISTANCE)/* Cache is recent enough */;
        if (isUsable) {
            AppLog.logDebugWithTag(TAG, "cache is usable");
            // The cached fix is processed only when it is both recent and accepted against the old
            // location. Otherwise false makes the caller resume listening.
            if (guideMeState.isLocationAccepted(locationFromCache, oldLocation)) {
                guideMeState.processLocation(locationFromCache, true);
                return true;
            }
        }

        return false;
    }

    /**
     * Listens to providers other than PASSIVE (which is already beeing listened to)
     *
     * @param bestProvider the best provider for the current status
     * @param location     the current location, may be null
     */
    protected void listenToProviders(String bestProvider, LocationFhp location) {
        //if listen to all providers, get list of enabled providers;
        List<String> enabledProviders = getProviders(true);
        // remove passive from list because it should already be listened to at
        // the moment
        enabledProviders.remove("passive");
        // listen to all provider updates
        for (String provider : enabledProviders) {
            startListeningProvider(provider);
        }
        AppLog.logDebugWithTag(TAG, "best provider: " + bestProvider + ", status: " + guideMeState.getStatus() + ", first fix: " + guideMeState.isAddressAllowed());

        // start a timer to see how long we need to wait for a location
        // from the best provider.
        guideMeState.startListeningTimer(guideMeState.getBestProviderWaitTime(), bestProvider);

        // GPS may have been started in the loop above, so it gets its own timer when it is not the
        // best provider.
        if (!"gps".equals(bestProvider)) {
            AppLog.logDebugWithTag(TAG, "Setting timer to GPS provider to avoid it getting on forever");
            guideMeState.startListeningTimer(guideMeState.getBestProviderWaitTime(), "gps");
        }

        // if we have a location to update the address with
        if (location != null) {
            // if we have a location
            if (GuideMeState.areEqual(location.getProvider(), bestProvider)) {
                guideMeState.setProviderAndLock(ProviderStatus.BEST_PROVIDER, LockStatus.WAITING_FOR_ANY_PROVIDER);
            } else {
                guideMeState.setProviderAndLock(ProviderStatus.ALT_PROVIDER, LockStatus.WAITING_FOR_ANY_PROVIDER);
            }
        }
        // if no location
        else {
            guideMeState.setProviderAndLock(ProviderStatus.NO_PROVIDER, LockStatus.WAITING_FOR_ANY_PROVIDER);
        }
    }

    protected void checkCurrentProvider(Status status, String bestProvider) {

        //check if there are providers enabled
        List<String> enabledProviders = getProviders(true);
        if (enabledProviders.size() == 0) {
            //there are no providers
            AppLog.logDebugWithTag(TAG, "There are no providers enabled");
            guideMeState.setProviderAndLock(ProviderStatus.NO_PROVIDER, LockStatus.WAITING_FOR_ANY_PROVIDER);
        }

        // start listening to the current provider
        String currentProvider = guideMeState.getCurrentProvider();
        startListeningProvider(currentProvider);

        // special case for GPS to avoid the timeout timer from enabling it all the time
        if (currentProvider.equals("gps")) {
            guideMeState.startListeningTimer(guideMeState.getBestProviderWaitTime(), currentProvider);
        }

        // with no providers enabled, keep the no-provider state set above
        if (enabledProviders.size() == 0) {
            return;
        }

        // if there is a best provider and the current provider is not the best provider
        if ((bestProvider != null) && !GuideMeState.areEqual(currentProvider, bestProvider)) {
            AppLog.logDebugWithTag(TAG, "bestProvider != null and currentProvider != best provider");
            switchToBestProvider(status, bestProvider);

        }
        // if we are on GPS and there is no fix
        else if (GuideMeState.areEqual(guideMeState.getCurrentProvider(), "gps") && !guideMeState.hasGpsFix()) {
            AppLog.logDebugWithTag(TAG, "currentProvider is GPS and not fixed");
            fallBackFromGps(status, bestProvider);
        } else if (GuideMeState.areEqual(guideMeState.getCurrentProvider(), "network") && !StateService.isDataConnected()) {
            AppLog.logDebugWithTag(TAG, "currentProvider is NETWORK but no data connection is available");
            fallBackFromNetwork(status, bestProvider);
        }
        // otherwise, all is well, lock to the provider
        else {
            AppLog.logDebugWithTag(TAG, "all is OK for receiving updates from the best provider...LOCKED");
            guideMeState.setProviderAndLock(ProviderStatus.BEST_PROVIDER, LockStatus.LOCKED);
        }
    }

    protected void switchToBestProvider(Status status, String bestProvider) {
        // if the best provider is GPS and we have WiFi and the network provider is enabled
        if (GuideMeState.areEqual(bestProvider, "gps") && (status != Status.NAVIGATION) && StateService.isWifiConnected() && !guideMeState.isAlertActive() && !guideMeState.hasGpsFix() && isProviderEnabled("network")) {
            AppLog.logVerbose(TAG, "Not listening to GPS because we have WiFi and the Network provider is connected");
            stopListeningProvider("gps");
            startListeningProvider("network");
            return;
        }

        //otherwise, start listening to the best provider
        startListeningProvider(bestProvider);
        // start a timer to check in a bit if we have went over to the new provider
        guideMeState.startListeningTimer(guideMeState.getBestProviderWaitTime(), bestProvider);
        // for now, go to the alt provider
        guideMeState.setProviderAndLock(ProviderStatus.ALT_PROVIDER, LockStatus.WAITING_FOR_BEST_PROVIDER);

    }

    protected void fallBackFromGps(Status status, String bestProvider) {
        // if the alt provider is enabled
        if (isProviderEnabled(guideMeState.getAlternativeProvider(bestProvider))) {
            // start listening to the alt provider
            startListeningProvider(guideMeState.getAlternativeProvider(bestProvider));
            // set a timeout
            if (status != Status.NAVIGATION) {
                //check if we can listen to WiFi - if we do, no need for GPS
                if (GuideMeState.areEqual(bestProvider, "gps") && StateService.isWifiConnected() && !guideMeState.isAlertActive() && !guideMeState.hasGpsFix() && isProviderEnabled("network")) {
                    AppLog.logVerbose(TAG, "Stopped listening to GPS because we have WiFi, and the network provider is connected");
                    stopListeningProvider("gps");
                    startListeningProvider("network");
                } else {
                    guideMeState.startListeningTimer(guideMeState.getBestProviderWaitTime(), "gps");
                }
            }
            // make sure we are locked to the alt provider
            guideMeState.setProviderAndLock(ProviderStatus.ALT_PROVIDER, LockStatus.WAITING_FOR_BEST_PROVIDER);
        }
    }

    // if the network provider has no data connection
    protected void fallBackFromNetwork(Status status, String bestProvider) {
        // if the alt provider is enabled
        if (isProviderEnabled(guideMeState.getAlternativeProvider(bestProvider))) {
            // start listening to the alt provider
            startListeningProvider(guideMeState.getAlternativeProvider(bestProvider));
            // set a timer unless navigating
            if (status != Status.NAVIGATION) {
                // Here the timer runs on the alternative provider, whereas the GPS fallback times
                // "gps".
                guideMeState.startListeningTimer(guideMeState.getBestProviderWaitTime(), guideMeState.getAlternativeProvider(bestProvider));
            }

            // we are locked to the alt provider
            guideMeState.setProviderAndLock(ProviderStatus.ALT_PROVIDER, LockStatus.WAITING_FOR_BEST_PROVIDER);
        }
        // if no alt provider
        else {
            // we have no provider
            guideMeState.setProviderAndLock(ProviderStatus.NO_PROVIDER, LockStatus.WAITING_FOR_ANY_PROVIDER);
        }
    }
}
