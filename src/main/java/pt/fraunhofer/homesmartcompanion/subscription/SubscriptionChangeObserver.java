package pt.fraunhofer.homesmartcompanion.subscription;

import pt.fraunhofer.license_manager.LicenseManager;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

// this is a DatabaseObserver that is associated to the SubscriptionChange model.
// When the model stops loading, a license update is requested.
public class SubscriptionChangeObserver implements pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver {

    private static final String TAG = "c";

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Logged on every call, but the license update runs only when loading has finished.
        AppLog.logDebugWithTag(TAG, "Subscription changed. Requesting license update now!");
        if (!isLoading) {
            // update license now
            LicenseManager.getInstance().runWorkersNow();
        }
    }

    /**
     * This observer never reports itself as loading.
     */
    @Override
    public boolean isLoading() {
        return false;
    }
}
