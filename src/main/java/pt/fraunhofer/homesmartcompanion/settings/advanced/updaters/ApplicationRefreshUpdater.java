/*
 * Acts on every database notification by toggling the launcher through LauncherHelper with the
 * application context, and reports isLoading as true.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.updaters;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;

/**
 * Class responsible for refreshing the application after receiving a document.
 */

public class ApplicationRefreshUpdater implements DatabaseObserver {

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // The isLoading argument is ignored, so the toggle runs on every notification.
        LauncherHelper.toggleLauncher(SmartCompanionApplication.getAppContext());
    }
}
