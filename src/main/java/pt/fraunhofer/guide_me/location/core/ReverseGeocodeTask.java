/*
 * Reverse-geocodes one location and publishes the result into GuideMeState. The caller fills the
 * fields through the setters before run. run stops early when there is no network or no location.
 * Otherwise it tries the geocoder held by GuideMeState, then the web geocoder, and stores the
 * first address together with the current location. It then picks the pending location, may send a
 * safe-zone alert, clears the first-fix flag and refreshes the status.
 */
package pt.fraunhofer.guide_me.location.core;

import android.content.Context;
import android.location.Address;

import java.util.List;

import pt.fraunhofer.components.locationlib.location.geocoding.WebGeocoder;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GuideMeState.LockStatus;
import pt.fraunhofer.guide_me.location.core.GuideMeState.ProviderStatus;
import pt.fraunhofer.guide_me.location.utils.AddressUtils;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.util.NetworkUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

class ReverseGeocodeTask implements Runnable {

    private static final String TAG = "i";

    private final GuideMeState guideMeState;

    /**
     * Must be set before run; if it is null, run logs an error and returns without touching state.
     */
    private LocationFhp location;

    /**
     * Passed on to setNewLocation; when true it also prevents locking to the best provider.
     */
    private boolean fixed = false;
    private boolean notifySafeZone = false;
    private boolean exiting = false;
    private String zoneName = null;

    public ReverseGeocodeTask(GuideMeState guideMeState) {
        this.guideMeState = guideMeState;
    }

    public void setLocation(LocationFhp location) {
        this.location = location;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setNotifySafeZone(boolean notifySafeZone) {
        this.notifySafeZone = notifySafeZone;
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    @Override
    public void run() {
        Context context = SmartCompanionApplication.getAppContext();

        // Without a network connection the task returns silently, and updateStatus is not called
        // either.
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }

        List<Address> addresses = null;

        if (location == null) {
            AppLog.logErrorWithTag(TAG, "No location to reverse geo code!");
            return;
        }

        // At most one address is requested. Any exception from the device geocoder switches to the
        // web API. If both fail, addresses stays null.
        try {
            addresses = guideMeState.getGeocoder().getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            AppLog.logWarnWithTag(TAG, "Reverse Geocoder (native): " + e.getMessage() + "; invoking web API...");

            // Fall back to Web reverse geocoding
            try {
                addresses = WebGeocoder.reverseGeocodeWeb(location, 1);
            } catch (Exception e2) {
                AppLog.logWarnWithTag(TAG, "Reverse Geocoder (web API): " + e2.getMessage() + "; no more options..");
            }
        }

        // get a single address
        guideMeState.setNewLocation(guideMeState.getCurrentLocation(), AddressUtils.firstAddress(addresses), fixed);
        // if there were no addresses
        if (addresses == null || addresses.isEmpty()) {
            // keep previous location
            guideMeState.setPendingLocation(guideMeState.getPreviousLocation());
        }
        // if there was an address use it
        else {
            // otherwise, use the new location
            guideMeState.setPendingLocation(location);
        }

        // notify safe zone entry or exit
        if (notifySafeZone && !GuideMeFacade.getInstance().isInitialized()) {
            // Sends an alert only when notifySafeZone is set and the facade is not initialized.
            // zoneName stays null if it was never set.
            if (!exiting) {
                SmartCompanionApplication.caregivers.sendAlert("ENTER_SAFEZONE", zoneName);
            } else {
                SmartCompanionApplication.caregivers.sendAlert("EXIT_SAFEZONE", zoneName);
            }
        }

        // On the first fix, locking to BEST_PROVIDER/LOCKED needs a non-fixed location from the
        // best provider. The flag is cleared in every case.
        if (guideMeState.isAddressAllowed()) {
            if (!fixed && GuideMeState.areEqual(location.getProvider(), guideMeState.getBestProvider())) {
                guideMeState.setProviderAndLock(ProviderStatus.BEST_PROVIDER, LockStatus.LOCKED);
            }

            guideMeState.setAddressAllowed(false);
        }

        guideMeState.updateStatus();
    }
}
