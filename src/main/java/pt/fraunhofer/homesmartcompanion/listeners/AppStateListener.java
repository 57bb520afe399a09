package pt.fraunhofer.homesmartcompanion.listeners;

import pt.fraunhofer.homesmartcompanion.apps.AppFacade;

/**
 * Implementations are told which app changed and its new state flag.
 */
public interface AppStateListener {

    /**
     * Called when the app state changes.
     *
     * @param app   The app.
     * @param state The state flag.
     */
    void onAppStateChanged(AppFacade app, boolean state);


}
