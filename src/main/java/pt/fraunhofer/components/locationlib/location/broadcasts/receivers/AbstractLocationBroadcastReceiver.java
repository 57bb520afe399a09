package pt.fraunhofer.components.locationlib.location.broadcasts.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.location.LocationResult;

import java.util.UUID;

import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationFilter;
import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.events.LocationUpdate;
import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.fused.FusedLocationBroadcastReceiver;
import pt.fraunhofer.components.locationlib.location.requester.LocationUpdatesRemover;
import pt.fraunhofer.components.locationlib.location.requester.RequesterConstants;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.location.storage.callback.RowIdCallback;
import pt.fraunhofer.components.locationlib.util.LocationUtils;
import pt.fraunhofer.components.locationlib.util.ScLog;

/**
 * A BroadcastReceiver that is able to extract and process {@link LocationFhp} instances extracted from an
 * {@link android.content.Intent}.
 */
public abstract class AbstractLocationBroadcastReceiver extends BroadcastReceiver {

    public final String logTag = getClass().getSimpleName();

    /**
     * Set to true by a single-request intent and never set back to false in this class, so it
     * stays true for the rest of this receiver instance's life.
     */
    private boolean explicitRequest = false;

    /**
     * True for FusedLocationBroadcastReceiver and its subclasses. This decides whether the judge
     * also runs on single requests and which single-request cleanup is used.
     */
    private boolean isFused = FusedLocationBroadcastReceiver.class.isAssignableFrom(getClass());

    /**
     * Replaced only when an intent carries a filter. Otherwise the previous value is kept.
     */
    ILocationFilter filter;

    /**
     * Replaced only when an intent carries a judge. Otherwise the previous value is kept.
     */
    ILocationJudge judge;

    /// assessments need to be made atomic to avoid letting several intents through on frequent updates
    static final Object assessmentLock = new Object();

    /**
     * When false, the single-request cleanup in the finally block is skipped.
     */
    protected boolean continuousEnabled = true;


    /**
     * Extracts location updates from the received intents and passes them on to the abstract
     * {@link #handleLocation(android.content.Context, LocationFhp, Intent)} method.
     * <p/>
     * Before that, the location is checked against the injected filter and may be assessed
     * by the injected judge against the last cached location of the requester.
     * Locations not handled by {@link #handleLocation(Context, LocationFhp, Intent)} are posted on the event bus.
     *
     * @param context The {@link Context} with which method was called
     * @param receivedIntent An {@link Intent} containing location information
     */
    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        ScLog.logDebug(logTag, "AbstractLocationBroadcastReceiver#onReceive");
        // request cleanup only runs once a location result was found in the intent
        boolean handleRequestCleanup = false;
        // The requester key is the hashCode of the UUID in the URI path. The same key is used for
        // the store, the database and the leak check below.
        UUID requestUuid = getRequestId(receivedIntent);
        int requestHashCode = requestUuid != null ? requestUuid.hashCode() : 0;
        try {
            // LocationSystem is recreated before anything below uses it. An IllegalStateException
            // from a concurrent init is only logged.
            if (!LocationSystem.isInitialized()) {
                // LocationSystem died, so try to recreate it
                try {
                    ScLog.logWarn(logTag, "LocationSystem had died..rebooting");
                    LocationSystem.initInstance(context);
                } catch (IllegalStateException ex) {
                    ScLog.logWtf(logTag, "Uninitialized instance is already initialized?");
                }
            }

            if (isSingleRequest(receivedIntent)) {
                explicitRequest = true;
            }
            // Cleanup is armed only here, so intents that carry just provider status extras never
            // trigger it.
            if (LocationResult.hasResult(receivedIntent)) {
                handleRequestCleanup = true;
                LocationResult locationResult = LocationResult.extractResult(receivedIntent);

                // This can be null. Then nothing is filtered, judged or posted, but cleanup still
                // runs.
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    LocationFhp loc = new LocationFhp(location, hasFusedFlag(receivedIntent));
                    extractFilter(receivedIntent);
                    // The filter runs before the judge. Filtered locations are never cached, saved
                    // or posted.
                    if (isFilteredOut(loc)) {
                        onLocationFiltered(context, loc, explicitRequest);
                        return;
                    }
                    // The judge applies to continuous requests, and to every request when this
                    // receiver is fused.
                    if (!explicitRequest || isFused) {
                        extractJudge(receivedIntent);
                        if (judge != null) {
                            // clients with judges have an additional check on the LocationLib implementation
                            // other clients are assumed to know what they are doing

                            synchronized (assessmentLock) {
                                // The load, assess and cache steps share one lock, so the next
                                // update is compared against this accepted location and not
                                // against a stale one.
                                final LocAssessment assessment = assess(loc, loadLocation(context, requestHashCode));
                                if (!assessment.isPassed()) {
                                    onLocationDiscarded(context, loc, assessment);
                                    return;
                                } else {
                                    /*location is only cached after passing in the judge*/
                                    cacheLocation(context, loc, requestHashCode);
                                    saveLocation(context, loc, requestHashCode);
                                }
                            }
                        }
                    }
                    // Returning false from handleLocation sends the location to the event bus
                    // instead.
                    if (!handleLocation(context, loc, receivedIntent)) {
                        // Not handled by the concrete receiver, so just post the location on the event bus
                        postLocationUpdate(context, loc, receivedIntent);
                    }
                }
            } else {
                ScLog.logVerbose(logTag, "Location update broadcast received without com.google.android.gms.location" +
                        ".EXTRA_LOCATION_RESULT");
            }
            if (receivedIntent.hasExtra(LocationManager.KEY_STATUS_CHANGED)) {
                // -1 stands for an absent status and is not logged.
                int status = receivedIntent.getIntExtra(LocationManager.KEY_STATUS_CHANGED, -1);
                if (status != -1) {
                    ScLog.logDebug(logTag, "New provider status: " + LocationUtils.statusToString(status));
                }
            }
            if (receivedIntent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {
                boolean enabled = receivedIntent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, false);
                ScLog.logDebug(logTag, "Provider change -> enabled: " + enabled);
            }
        } finally {
            // This runs on every exit path above, including the filtered and discarded early
            // returns.
            if (handleRequestCleanup) {
                if (explicitRequest && continuousEnabled) {
                    /*handle single Location */
                    if (isFused) {
                        handleFusedSingleRequest(context, receivedIntent);
                    } else {
                        handleSingleRequest(context, receivedIntent);
                    }
                } else if (!explicitRequest && !isStopRequest(receivedIntent) && !LocationSystem.getOrCreateInstance
                        (context).getLocationStore().isRequesterKnown(requestHashCode)) {
                    // if the intent has leaked from a previous session stop it
                    ScLog.logWarn(logTag, "Received location from a requester that leaked from previous instance..stopping it");
                    stopContinuousUpdates(context, receivedIntent);
                }
            }
        }
    }

    /**
     * Called after a location was received and filtered out.
     */
    protected void onLocationFiltered(Context context, LocationFhp location, boolean isResolvingIntent) {
        // filter is non-null here, because isFilteredOut returns false when no filter is set.
        ScLog.logVerbose(logTag, "Location filtered by '" + filter.getClass().getSimpleName() + "': "
                + location);
    }

    /**
     * Called after a location was received and discarded.
     */
    protected void onLocationDiscarded(Context context, LocationFhp location, LocAssessment assessment) {
        // judge is non-null here, because this is only called inside the judge != null branch.
        ScLog.logVerbose(logTag, "Location discarded by '" + judge.getClass().getSimpleName() + "': "
                + assessment.getMessage() + " (" + location + ")");
    }

    private void saveLocation(final Context context, final LocationFhp location, final int hashCode) {
        // The insert reports through a callback. A rowId of -1 means the write failed, which is
        // only logged and does not undo the cache.
        LocationSystem.getOrCreateInstance(context).getDatabase().insertLocation(location, hashCode, new RowIdCallback() {
            @Override
            public void onRowId(long rowId) {
                if (rowId == -1) {
                    ScLog.logWarn(logTag, "Failed to write location to DB");
                }
            }
        });
    }

    private LocationFhp loadLocation(Context context, int requestHashcode) {
        final LocationFhp lastLocation = LocationSystem.getOrCreateInstance(context).getLocationStore()
                .getLocation(requestHashcode);
        return lastLocation;
    }

    private void cacheLocation(final Context context, final LocationFhp location, final int requestHashcode) {
        LocationSystem.getOrCreateInstance(context).getLocationStore()
                .deliverLocation(location, requestHashcode);
    }

    /**
     * Subclasses may override this. The default requires judge to be non-null.
     */
    protected LocAssessment assess(LocationFhp newLocation, LocationFhp lastLocation) {
        return judge.assess(newLocation, lastLocation);
    }

    /**
     * Uses the event bus to notify the arrival of a new location.
     * Other components are then responsible for its processing.
     */
    protected void postLocationUpdate(Context context, LocationFhp location, Intent receivedIntent) {
        // Without a requester id nothing is posted.
        UUID requestId = getRequestId(receivedIntent);
        if (requestId != null) {
            LocationSystem.getOrCreateInstance(context).getEventBus().post(new
                    LocationUpdate(requestId.toString(), location));
            ScLog.logVerbose(logTag, "Location update: posted new location for uri: " + receivedIntent.getDataString());
        }
    }

    /**
     * @return true if the intent's URI flags it as a single location request
     */
    protected boolean isSingleRequest(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            // A missing parameter counts as false.
            return uri.getBooleanQueryParameter(RequesterConstants.KEY_IS_SINGLE_REQUEST, false);
        }
        return false;
    }

    private boolean isStopRequest(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            return uri.getBooleanQueryParameter(RequesterConstants.KEY_IS_BACKGROUND_REQUEST, false);
        }
        return false;
    }

    /**
     * Extracts the injected location filter (if any) from an {@link Intent}
     *
     * @param receivedIntent The intent to extract the filter from
     * @return true if successful, false otherwise
     */
    protected boolean extractFilter(Intent receivedIntent) {
        // Returns false and keeps any previous filter when the bundle or the entry is absent.
        if (receivedIntent.hasExtra(RequesterConstants.KEY_PARCELABLES_BUNDLE)) {
            Bundle bundleExtra = receivedIntent.getBundleExtra(RequesterConstants.KEY_PARCELABLES_BUNDLE);
            if (bundleExtra == null) {
                return false;
            }
            ILocationFilter filter =
                    bundleExtra.getParcelable(RequesterConstants.KEY_LOCATION_FILTER);
            if (filter != null) {
                this.filter = filter;
                return true;
            }
        }
        return false;
    }

    /**
     * Extracts the injected location judge (if any) from an {@link Intent}
     *
     * @param receivedIntent The intent to extract the judge from
     * @return true if successful, false otherwise
     */
    protected boolean extractJudge(Intent receivedIntent) {
        // Returns false and keeps any previous judge when the bundle or the entry is absent.
        if (receivedIntent.hasExtra(RequesterConstants.KEY_PARCELABLES_BUNDLE)) {
            Bundle bundleExtra = receivedIntent.getBundleExtra(RequesterConstants
                    .KEY_PARCELABLES_BUNDLE);
            if (bundleExtra == null) {
                return false;
            }
            ILocationJudge judge =
                    bundleExtra.getParcelable(RequesterConstants.KEY_PARCELABLES_BUNDLE_LOCATION_JUDGE);
            if (judge != null) {
                this.judge = judge;
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the flag passed on to {@link LocationFhp} from the intent's URI
     *
     * @param receivedIntent The intent to extract the flag from
     * @return the flag's value, false if absent
     */
    protected boolean hasFusedFlag(Intent receivedIntent) {
        Uri uri = receivedIntent.getData();
        if (uri != null) {
            // The flag given to LocationFhp is read from KEY_USING_PASSIVE_PROVIDER_ONLY. A
            // missing parameter gives false.
            return uri.getBooleanQueryParameter(RequesterConstants.KEY_USING_PASSIVE_PROVIDER_ONLY, false);
        }
        return false;
    }

    /**
     * Determines if a loaded location can be ignored
     *
     * @param location The {@link LocationFhp} to filter
     * @return true if location is not to be accepted, false otherwise
     */
    protected boolean isFilteredOut(LocationFhp location) {
        if (filter == null) {
            return false;
        }
        return !filter.accept(location);
    }

    /**
     * Handles the stop of single update location requests.
     * Logs an error for location requests that are not flagged as being single.
     */
    protected void handleSingleRequest(Context context, Intent intent) {
        if (isSingleRequest(intent)) {
            UUID requesterId = getRequestId(intent);
            if (requesterId != null) {
                // Non-fused single requests only cancel their timeout, keyed by the requester UUID
                // hashCode.
                LocationUpdatesRemover.cancelSingleTimeout(context, requesterId.hashCode());
            } else {
                ScLog.logError(logTag, "Single location request intent is missing the Location Requester's " +
                        "unique request code!");
            }
        } else {
            ScLog.logError(logTag, "Single location request intent is missing the Location Requester's " +
                    "unique request code!");
        }
    }

    /**
     * Handles the stop of single update location requests.
     * Logs an error for location requests that are not flagged as being single.
     */
    protected void handleFusedSingleRequest(Context context, Intent intent) {
        if (isSingleRequest(intent)) {
            UUID requesterId = getRequestId(intent);
            if (requesterId != null) {
                // Fused single requests stop the update itself, keyed by this class and the
                // requester UUID hashCode.
                LocationUpdatesRemover.stopSingleUpdate(context, getClass(), requesterId.hashCode());
            } else {
                ScLog.logError(logTag, "Single location request intent is missing the Location Requester's " +
                        "unique request code!");
            }
        } else {
            ScLog.logError(logTag, "Single location request intent is missing the Location Requester's " +
                    "unique request code!");
        }
    }

    protected void stopContinuousUpdates(final Context context, final Intent intent) {
        final boolean isSingleRequest = isSingleRequest(intent);
        // Single requests are never stopped here. They go through the single-request handlers.
        if (isSingleRequest) {
            return;
        }

        final UUID requestId = getRequestId(intent);
        if (requestId != null) {
            // The URI is the decimal form of the same UUID hashCode used in onReceive. For
            // example, a hash of -12345 gives the URI "-12345".
            final Uri requesterUri = Uri.parse(String.valueOf(requestId.hashCode()));
            LocationUpdatesRemover.stopContinuousUpdatesByUri(context, getClass(), requesterUri);
            ScLog.logDebug(logTag, "Stopped continuous location updates for requester with code: " + requesterUri.toString());
        }
    }

    private UUID getRequestId(final Intent intent) {
        if (intent.getData() == null) {
            return null;
        }
        // The whole URI path is parsed as a UUID. A malformed path throws
        // IllegalArgumentException.
        return UUID.fromString(intent.getData().getPath());
    }

    /**
     * Handles a received location; implemented by the concrete receivers.
     *
     * @return true if the location was handled, false to have it posted on the event bus
     */
    protected abstract boolean handleLocation(Context receivedContext, LocationFhp location, Intent
            receivedIntent);
}
