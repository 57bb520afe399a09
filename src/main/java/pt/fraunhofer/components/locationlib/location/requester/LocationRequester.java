package pt.fraunhofer.components.locationlib.location.requester;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

import pt.fraunhofer.components.locationlib.location.helpers.AlarmHelper;
import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationFilter;
import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.algorithms.location_filters.NoFilter;
import pt.fraunhofer.components.locationlib.location.algorithms.location_judges.BalancedLocationJudge;
import pt.fraunhofer.components.locationlib.location.algorithms.location_judges.NoLocationJudge;
import pt.fraunhofer.components.locationlib.location.broadcasts.receivers.RemovePendingIntentLocationRequestsReceiver;
import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.util.ScLog;
import pt.fraunhofer.components.locationlib.util.TimeConverter;

/**
 * Base for one location client: it owns one single-request intent, one continuous intent and one
 * timeout intent, all tied to this instance's uuid and requesterId.
 */
@SuppressWarnings("WeakerAccess")
public abstract class LocationRequester {

    protected final int requesterId;
    /**
     * The location of this requester last request, could've came from any provider
     */
    protected LocationFhp lastLocation;
    protected final Context appContext;
    protected final FusedLocationProviderClient fusedLocationClient;
    protected final String logTag;
    protected final UUID uuid;
    /**
     * The minimum duration interval, in ms
     */
    protected long minTime = 0;
    /**
     * The minimum distance, in meters
     */
    protected long minDistance = 0;
    /**
     * Used by requestSingleLocationUpdate whenever a negative listen time is passed.
     */
    protected long defaultListenTime = RequesterConstants.DEFAULT_SINGLE_LISTEN_TIME;
    /**
     * In ms. -1 by default
     */
    protected long singleRequestStartTime = -1;
    /**
     * Is continuous updates in progress?
     */
    protected boolean continuousActive = false;
    /**
     * Is single location request in progress?
     */
    protected boolean singleActive = false;
    /**
     * Both defaults are assigned again in the constructor.
     */
    ILocationFilter filter = new NoFilter();
    ILocationJudge judge = new BalancedLocationJudge();
    boolean backgroundMode = false;
    protected PendingIntent continuousPendingIntent, singlePendingIntent;
    protected final PendingIntent timeoutPendingIntent;
    private final Class singleReceiverClass;
    private final Class continuousReceiverClass;
    /**
     * @param tag         Simply a 'tag' to identify this class instance; useful for debugging
     * @throws IllegalArgumentException minTime or minDistance are invalid (< 0)
     */
    public LocationRequester(String tag, Context context, long minTime, long minDistance, Class singleReceiverClass, Class continuousReceiverClass) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if ((minTime < 0) || (minDistance < 0)) {
            throw new IllegalArgumentException("minTime and minDistance must be >= 0");
        }

        // Only the application context is kept, so the caller's context is not held for the life
        // of this requester.
        this.appContext = context.getApplicationContext();
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        if (TextUtils.isEmpty(tag)) {
            this.logTag = LocationRequester.class.getSimpleName();
        } else {
            this.logTag = tag;
        }

        //create random unique identifier too
        this.uuid = UUID.randomUUID();
        // hashCode gives any int, including negatives. It becomes both the request code and the
        // data of the timeout intent, so LocationUpdatesRemover must rebuild it the same way.
        this.requesterId = uuid.hashCode();

        this.minTime = minTime;
        this.minDistance = minDistance;
        this.filter = new NoFilter();
        this.judge = new BalancedLocationJudge();
        // createPendingIntent calls getReceiverClass and getPriority while the subclass
        // constructor has not run yet, so those overrides must not read subclass fields. The store
        // also receives this half-built object at the end of the constructor.
        this.singleReceiverClass = singleReceiverClass;
        this.continuousReceiverClass = continuousReceiverClass;

        //pending intent for receiveing continuous (passive) updates
        // when requesting a continuous influx of locations
        continuousPendingIntent = createPendingIntent(appContext, true, continuousReceiverClass);
        //pending intent for receiving single location notifications
        singlePendingIntent = createPendingIntent(appContext, false, singleReceiverClass);
        //pending intent that will be sent on timeout
        timeoutPendingIntent = createTimeoutPendingIntent(appContext, singlePendingIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        //By default always add implementation to the system
        LocationSystem.getInstance().getLocationStore().register(this);
    }


    public int getRequesterId() {
        return requesterId;
    }

    /**
     * In ms. -1 by default
     */
    public long getSingleRequestStartTime() {
        return singleRequestStartTime;
    }

    protected abstract int getPriority();

    public void setFilter(ILocationFilter filter) {
        if (null != filter) {
            this.filter = filter;
        } else {
            this.filter = new NoFilter();
        }
        // The intents are rebuilt after every setter so their data reflects the current state of
        // this requester.
        resetPendingIntents(this.singleReceiverClass, this.continuousReceiverClass);
    }

    public void setJudge(ILocationJudge judge) {
        if (null != judge) {
            this.judge = judge;
        } else {
            // A null judge becomes NoLocationJudge, not the BalancedLocationJudge used by default.
            this.judge = new NoLocationJudge();
        }
        resetPendingIntents(this.singleReceiverClass, this.continuousReceiverClass);
    }

    private void resetPendingIntents(Class singleReceiverClass, Class continuousReceiverClass) {
        //pending intent for receiveing continuous (passive) updates
        // when requesting a continuous influx of locations
        continuousPendingIntent = createPendingIntent(appContext, true, continuousReceiverClass);
        //pending intent for receiving single location notifications
        singlePendingIntent = createPendingIntent(appContext, false, singleReceiverClass);
    }

    public void setBackgroundMode(boolean mode) {
        try {
            // The store is touched only on a real transition, so repeating the same mode never
            // adds or removes twice.
            if ((!backgroundMode) && mode) {//add to system
                LocationSystem.getInstance().getLocationStore().addActiveRequester(this);
            } else if ((backgroundMode) && (!mode)) {//remover from system
                LocationSystem.getInstance().getLocationStore().removeActiveRequester(this);
            }
            // This is assigned before the intents are rebuilt, so their data carries the new
            // background flag.
            backgroundMode = mode;

            //re-create pending intents for the new mode
            resetPendingIntents(this.singleReceiverClass, this.continuousReceiverClass);

        } catch (IllegalStateException ex) {
            ScLog.logWtf(logTag, "LocationSystem instance isn't init! failed to set background mode");
            // The exception is rethrown after logging, so the mode and intents stay unchanged when
            // LocationSystem is not initialised.
            throw ex;
        }
    }

    public boolean getBackgroundMode() {
        return backgroundMode;
    }

    @SuppressWarnings("MissingPermission")
    public void requestSingleLocationUpdate(long maxListenTimeMs) {
        // A negative value means "use the default". Zero is accepted and arms the timeout for
        // right now. Values above 15 minutes are rejected.
        if (maxListenTimeMs < 0) {
            maxListenTimeMs = this.defaultListenTime;
        } else if (maxListenTimeMs > RequesterConstants.MAX_SINGLE_LISTEN_TIME) {
            throw new IllegalArgumentException(
                    "maxListenTimeMs is greater than LocationRequesterConstants.MAX_SINGLE_LOCATION_UPDATE_WAITING_TIME"
                            + "..consider using continuous updates instead.");
        }

        //cancel again, just to be sure
        AlarmHelper.cancelAlarm(appContext, timeoutPendingIntent);

        // Point the timeout at the single intent that is about to be requested
        createTimeoutPendingIntent(appContext, singlePendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //First clear-up any "left-over" location from this requester id in the database so it can't be re-used anywhere
        writeCleanUpLocation();

        // Create the location request
        LocationRequest locationRequest = LocationRequest.create()
                        .setPriority(getPriority())
                        .setInterval(0)//disabled
                        .setFastestInterval(0)
                        .setSmallestDisplacement(0)
                        .setNumUpdates(1)//only want one update
                ;

        // Request the single (accurate) location update
        fusedLocationClient.requestLocationUpdates(locationRequest, singlePendingIntent);

        // Set timeout alarm
        singleRequestStartTime = SystemClock.elapsedRealtime();

        ScLog.logDebug(logTag, "Requested " + priorityToString(getPriority()) + " single location update..timeout: " + TimeConverter.millisToSeconds(maxListenTimeMs) + " secs");
        // The alarm runs on the elapsedRealtime clock, the same one as the start time. For
        // example, a start of 100000 ms with a 60000 ms listen time fires at 160000 ms, unaffected
        // by wall-clock changes.
        AlarmHelper.setExactRealtimeAlarm(appContext, timeoutPendingIntent, singleRequestStartTime + maxListenTimeMs);
        // This is set only once both the request and the alarm are in place.
        singleActive = true;
    }


    /**
     * Cancels the single location request by cancelling its timeout alarm and sending the timeout intent right away.
     */
    public void cancelSingleLocationRequest(){
        try {
            //Simulate an alarm timeout, flagged as a cancellation
            Intent timeoutIntent = (new Intent()).putExtra(RemovePendingIntentLocationRequestsReceiver.EXTRA_SINGLE_REQUEST_CANCELLED, true);
            // The alarm is cancelled before the intent is sent, so the timeout is not delivered a
            // second time later.
            AlarmHelper.cancelAlarm(appContext, timeoutPendingIntent);
            timeoutPendingIntent.send(appContext, requesterId, timeoutIntent);

            ScLog.logDebug(logTag, "Cancelling single location request.");
        } catch (PendingIntent.CanceledException ex) {
            ScLog.logError(logTag, "cancelSingleLocationRequest: the timeout/stop pending intent is already cancelled. You should never directly call .cancel() on this intent! did you?");
            ex.printStackTrace();
        }
        // This is cleared even when sending failed.
        singleActive = false;
    }

    public void startContinuousUpdates() {
        requestContinuousUpdates(minTime, minDistance);
    }

    @SuppressWarnings("MissingPermission")
    public void requestContinuousUpdates(long minTime, long minDistance) {
        // The values are stored so that a later startContinuousUpdates repeats them.
        this.minTime = minTime;
        this.minDistance = minDistance;

        // The clean-up runs only on the first start. Calling again with new parameters while
        // active keeps the stored location.
        if (!continuousActive) {
            //we're about to re-register for providers
            writeCleanUpLocation();
        }

        // Create the location request
        int mLocationProvider = getPriority();
        LocationRequest locationRequest = LocationRequest.create()
                        .setPriority(mLocationProvider)
                        .setInterval(minTime) // Set the desired interval for active location updates, in milliseconds.
                        .setSmallestDisplacement(minDistance) ;// Set the smallest displacement in meters you want to trigger or cause location updates.

        ScLog.logDebug(logTag, "Requesting with priority " + priorityToString(mLocationProvider) + " updates ->min_time: " + minTime + " ms, min_distance: " + minDistance + "m");

        // Request the location update
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.requestLocationUpdates(locationRequest, continuousPendingIntent);
            continuousActive = true;
        }
    }

    public boolean stopContinuousUpdates() {
        try {
            fusedLocationClient.removeLocationUpdates(continuousPendingIntent);
            ScLog.logDebug(logTag, "Stopped listening to providers");
        } catch(IllegalArgumentException ex) {
            // Failure counts only while updates were believed active. Otherwise it is treated as
            // already stopped.
            if (continuousActive) {
                ScLog.logError(logTag, "Could not stop location updates:");
                ex.printStackTrace();
                return false;
            } else {
                ScLog.logWarn(logTag, "Updates were already stopped..ignoring request");
            }
        } finally {
            // This is cleared in every path, including the false return.
            continuousActive = false;
        }
        return true;
    }

    /**
     * Stops the continuous updates and cancels the single location request, if they are active.
     */
    public void stopAllUpdates() {
        // The flags guard each step, so a requester with nothing running does no work here.
        if (continuousActive) {
            stopContinuousUpdates();
        }

        if (singleActive) {
            cancelSingleLocationRequest();
        }
    }

    public LocationFhp getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(LocationFhp lastLocation) {
        this.lastLocation = lastLocation;
    }

    @SuppressLint("MissingPermission")
    public void requestLastKnownLocation(LastLocationCallback callback) {
        // The callback is invoked exactly once, with null both when there is no fix and when the
        // task failed.
        fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                if (task.isSuccessful()) {
                    Location location = task.getResult();
                    if (null != location) {
                        ScLog.logDebug(logTag, "Add last known location.");
                        callback.onLastLocation(new LocationFhp(location));
                    } else {
                        ScLog.logDebug(logTag, "No last known location found.");
                        callback.onLastLocation(null);
                    }
                } else {
                    ScLog.logDebug(logTag, "Unable to fetch last known location.");
                    callback.onLastLocation(null);
                }
            }
        });
    }

    protected void writeCleanUpLocation() {
        try {
            // A null location is stored for this requester id, so a stale fix cannot be read back.
            LocationSystem.getInstance().getDatabase().saveLocation(getRequesterId(), null);
        } catch (IllegalStateException ex) {
            // Both database failures are only logged, so callers always go on with their request.
            ScLog.logWtf(logTag, "LocationInstance error while trying to write clean-up location to db: " + ex.getMessage());
        } catch (SQLiteException ex) {
            ScLog.logWarn(logTag, "Couldn't write clean-up location to database: " + ex.getMessage());
        }
    }

    /**
     * Whether this requester only uses the no power (passive) priority.
     */
    protected boolean isPassiveOnly() {
        return isNoPowerPriority(getPriority());
    }

    /**
     * This builds the broadcast intent for location results. It throws when receiverClass is not a
     * subtype of getReceiverClass().
     */
    protected PendingIntent createPendingIntent(Context context, boolean single, Class receiverClass) {
        if( ! getReceiverClass().isAssignableFrom(receiverClass))  {
            throw new IllegalArgumentException("Given location update receiver class '" + receiverClass.getSimpleName()
                    + "' does not extend '" + getReceiverClass().getSimpleName() + "' as required");
        }

        if(isPendingIntentRegistered(context, single, receiverClass)) {
            ScLog.logWarn(logTag, "The given pending intent (using "
                    + receiverClass.getSimpleName()
                    + ") was already registered in the system and will be updated");
        }

        Intent intent = createLocationIntent(context, single, receiverClass);
        // The filter and the judge travel as parcelables, read back by the receiver.
        Bundle parcelables = new Bundle();
        parcelables.putParcelable(RequesterConstants.KEY_LOCATION_FILTER, filter);
        parcelables.putParcelable(RequesterConstants.KEY_PARCELABLES_BUNDLE_LOCATION_JUDGE, judge);
        intent.putExtra(RequesterConstants.KEY_PARCELABLES_BUNDLE, parcelables);

        // The code is 111 when single is true and 112 otherwise; getRegisteredPendingIntent uses
        // the same split. FLAG_UPDATE_CURRENT reuses a matching intent instead of creating a new
        // one.
        return PendingIntent.getBroadcast(context, (single ? 111 : 112), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected boolean isPendingIntentRegistered(Context context, boolean single, Class receiverClass) {
        return null != getRegisteredPendingIntent(context, single, receiverClass);
    }

    protected PendingIntent getRegisteredPendingIntent(Context context, boolean single, Class receiverClass) {
        // With FLAG_NO_CREATE, null comes back when no matching PendingIntent exists, and nothing
        // is created.
        return PendingIntent.getBroadcast(context, (single ? 111 : 112), createLocationIntent(context, single, receiverClass), PendingIntent.FLAG_NO_CREATE);
    }

    private Intent createLocationIntent(Context context, boolean single, Class receiverClass) {
        // Location receiver intent
        Intent intent = new Intent(context, receiverClass);
        intent.setAction("pt.fraunhofer.intent.action.location_fhp_changed");
        // Because the uuid is in the data, requesters sharing request code 111 or 112 still get
        // distinct PendingIntents.
        intent.setData(Uri.parse(String.valueOf(uuid)).buildUpon()
                        .appendQueryParameter(RequesterConstants.KEY_IS_SINGLE_REQUEST, Boolean.valueOf(!single).toString())
                        .appendQueryParameter(RequesterConstants.KEY_IS_BACKGROUND_REQUEST, Boolean.valueOf(backgroundMode).toString())
                        .appendQueryParameter(RequesterConstants.KEY_USING_PASSIVE_PROVIDER_ONLY, Boolean.valueOf(isPassiveOnly()).toString())
                        .build()
        );
        return intent;
    }

    protected abstract Class<?> getReceiverClass();

    /**
     * Creates the pending intent sent when the single location request times out.
     */
    private PendingIntent createTimeoutPendingIntent(Context context, PendingIntent originalPendingIntent, int flags) {
        Intent intent = new Intent(context, RemovePendingIntentLocationRequestsReceiver.class);
        intent.setAction("pt.fraunhofer.intent.action.single_location_request_timed_out");
        // The data plus the requesterId request code distinguish one requester's timeout from
        // another's.
        intent.setData(Uri.parse(String.valueOf(requesterId)));//should be unique
        // This starts with the single intent from construction time; requestSingleLocationUpdate
        // updates it. resetPendingIntents does not rebuild this timeout intent.
        intent.putExtra(RemovePendingIntentLocationRequestsReceiver.EXTRA_ORIGINAL_PENDING_INTENT, originalPendingIntent);
        intent.putExtra(RequesterConstants.KEY_SINGLE_UPDATE_REQUEST_CODE, requesterId);
        // FLAG_CANCEL_CURRENT drops any earlier matching intent, so only this instance's copy can
        // be sent; FLAG_UPDATE_CURRENT changes the extras of that copy.
        return PendingIntent.getBroadcast(context, requesterId, intent, flags);
    }

    /**
     * Sytem will trigger this method before destroying the object...note that this isn't guaranteed to be executed at all
     * @throws Throwable
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        /*
            Ensuring the locationRequest was cancelled anyway regardless of what was requested manually...only if backgroundMode != true
            */
        if (!backgroundMode) {
            //Stop continuous updates if active
            try {
                // Background requesters are skipped by the check above, so their updates outlive
                // this object.
                if (continuousActive || singleActive) {
                    ScLog.logVerbose(logTag,
                            "Stopping location updates before GC."
                                    + " Continuous? " + continuousActive + ", Single? " + singleActive);

                    stopAllUpdates();
                }
            } catch (Exception ex) {//catch any exception so the finalizer never throws
                // The error is only logged, because an exception escaping finalize would be
                // ignored by the runtime anyway.
                ScLog.logWarn(logTag, "finalizer error: " + ex.getMessage());
            }
        }
    }

    /**
     * This is used only for log messages. Unknown values map to "UNKNOWN".
     */
    private static String priorityToString(int priority){
        switch (priority){
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return "HIGH_ACCURACY";
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
                return "BALANCED_POWER_ACCURACY";
            case LocationRequest.PRIORITY_LOW_POWER:
                return "LOW_POWER";
            case LocationRequest.PRIORITY_NO_POWER:
                return "NO_POWER";
            default:
                return "UNKNOWN";
        }
    }

    protected boolean isNoPowerPriority(int priority){
        return LocationRequest.PRIORITY_NO_POWER == priority;
    }
}
