/*
 * Turns handler messages into provider-switching steps of the location state machine. Each message
 * carries a provider name in obj and a code from 1 to 5 in what. The handler first resolves the
 * GpsManager, then takes its GuideMeState and LocationRequester and calls one of four helpers.
 * Those helpers start or stop listening, set the lock status and start timers on GuideMeState. The
 * case comments pair code 4 with the end of the best-provider wait and code 5 with the end of the
 * timeout.
 */
package pt.fraunhofer.guide_me.location.core;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GuideMeState.LockStatus;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GpsManagerHandler extends Handler {
    private static final String TAG = "c";

    /**
     * Holds the GpsManager weakly, so this handler does not keep it reachable; once the reference
     * is cleared, handleMessage looks the manager up again.
     */
    private WeakReference<GpsManager> gpsManagerRef;

    public GpsManagerHandler(GpsManager anGpsManager) {
        super();
        gpsManagerRef = new WeakReference<>(anGpsManager);
    }

    @Override
    public void handleMessage(Message msg) {
        AppLog.logDebugWithTag(TAG, "Handling message for " + msg.what);

        GpsManager gpsManager = gpsManagerRef.get();
        GuideMeState guideMeState;
        LocationRequester locationRequester;

        // If the reference was cleared, the manager is taken from the GuideMeFacade singleton and
        // wrapped again. If that also yields null, the message is dropped with no change to any
        // state.
        if (gpsManager == null) {
            AppLog.logErrorWithTag(TAG, "Weak reference to GpsManager has been cleared. Force getting it now.");

            gpsManager = GuideMeFacade.getInstance().getGpsManager();

            if (gpsManager == null) {
                AppLog.logDebugWithTag(TAG, "Failed to get gpsManager through GuideMeFacade. Nothing more to do...");
                return;
            }

            gpsManagerRef = new WeakReference<GpsManager>(gpsManager);
        }

        guideMeState = gpsManager.getGuideMeState();
        locationRequester = gpsManager.getLocationRequester();
        // msg.obj must be a String or null, otherwise the cast throws before the switch. A what
        // value outside 1 to 5 matches no case, so nothing happens.
        String provider = (String)msg.obj;

        switch (msg.what) {
            // update status
            case 1:
                AppLog.logDebugWithTag(TAG, "updating status");
                updateStatus(guideMeState, locationRequester, provider);
                break;
            // wait for provider
            case 2:
                AppLog.logDebugWithTag(TAG, "wait for provider");
                waitForProvider(guideMeState, locationRequester, provider);
                break;
            // provider times out
            case 3:
                AppLog.logDebugWithTag(TAG, "provider timeout");
                handleProviderTimeout(guideMeState, locationRequester, provider);
                break;
            // finished waiting for best provider
            case 4:
                AppLog.logDebugWithTag(TAG, "Timer finished..Stopping best provider search (" + provider + ")");
                // isAddressAllowed serves as the first-fix flag here. When it is set,
                // resetFirstFix clears it and refreshes the status. Otherwise only a lock still at
                // WAITING_FOR_BEST_PROVIDER goes into the timeout path, and any other lock status
                // is left alone.
                boolean firstFix = guideMeState.isAddressAllowed();
                LockStatus lockStatus = guideMeState.getLockStatus();

                // If this event caused us to get a location to set as the first fix
                if (firstFix) {
                    AppLog.logDebugWithTag(TAG, "Timer finished WITH firstFix");
                    resetFirstFix(guideMeState, locationRequester, provider);
                }
                // If no location was obtained while waiting for the best provider
                else if (lockStatus == LockStatus.WAITING_FOR_BEST_PROVIDER) {
                    AppLog.logDebugWithTag(TAG, "Timer finished WITHOUT firstFix");
                    handleProviderTimeout(guideMeState, locationRequester, provider);
                }

                // removeMessages(4) drops every pending code-4 message whatever its provider, so
                // timers queued for other providers are discarded too.
                removeMessages(4);
                break;
            // finished waiting for timeout
            case 5:
                AppLog.logDebugWithTag(TAG, "Timeout timer finished..starting " + provider + " provider listening again");
                waitForProvider(guideMeState, locationRequester, provider);
                removeMessages(5);
                break;
        }

    }

    /**
     * With a current location, the status is recomputed by GuideMeState. With none, the missing
     * fix is handled as a provider timeout.
     */
    protected void updateStatus(GuideMeState guideMeState, LocationRequester locationRequester, String provider) {
        // we have a location
        if (guideMeState.getCurrentLocation() != null) {
            AppLog.logDebugWithTag(TAG, "calling guideMeState.updateStatus()");
            guideMeState.updateStatus();
        }
        // no location yet
        else {
            handleProviderTimeout(guideMeState, locationRequester, provider);
        }
    }

    protected void resetFirstFix(GuideMeState guideMeState, LocationRequester locationRequester, String provider) {
        AppLog.logDebugWithTag(TAG, "Setting firstFix to false and updating status");
        guideMeState.setAddressAllowed(false);
        updateStatus(guideMeState, locationRequester, provider);
    }

    /**
     * Stops listening first, then starts a timeout timer of getBestProviderTimeoutTime
     * milliseconds, then marks the lock BEST_PROVIDER_TIMEOUT. The provider must be non-null,
     * because stopListeningProvider calls equals on it. For "none", passive and fused, no updates
     * are stopped, but the timer and lock are still set.
     */
    protected void handleProviderTimeout(GuideMeState guideMeState, LocationRequester locationRequester, String provider) {
        long bestProviderTimeoutTime = guideMeState.getBestProviderTimeoutTime();

        AppLog.logDebugWithTag(TAG, "Stopping listening to provider " + provider + " and setting a timeout for " + bestProviderTimeoutTime + "ms");

        // stop listening to that provider
        locationRequester.stopListeningProvider(provider);
        // start a timeout before resuming location updates
        guideMeState.startTimeoutTimer(bestProviderTimeoutTime, provider);

        guideMeState.setLockStatus(LockStatus.BEST_PROVIDER_TIMEOUT);

    }

    /**
     * Requests updates, locks to WAITING_FOR_BEST_PROVIDER and starts a listening timer of
     * getBestProviderWaitTime milliseconds. For null, "none" or "fused", startListeningProvider
     * requests nothing, yet the lock and timer are still applied.
     */
    protected void waitForProvider(GuideMeState guideMeState, LocationRequester locationRequester, String provider) {
        long bestProviderWaitTime = guideMeState.getBestProviderWaitTime();

        AppLog.logDebugWithTag(TAG, "waiting for provider " + provider + " and setting timer for " + bestProviderWaitTime);
        // start listening to that provider
        locationRequester.startListeningProvider(provider);
        // lock until we have a location to update the status with
        guideMeState.setLockStatus(LockStatus.WAITING_FOR_BEST_PROVIDER);
        // start a timer to switch providers when time has elapsed
        guideMeState.startListeningTimer(bestProviderWaitTime, provider);
    }
}
