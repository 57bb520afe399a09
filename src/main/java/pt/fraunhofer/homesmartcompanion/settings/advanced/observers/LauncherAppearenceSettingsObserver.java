package pt.fraunhofer.homesmartcompanion.settings.advanced.observers;

import o.AppCore;
import o.AppearanceHelper;

import pt.fraunhofer.homesmartcompanion.storage.IDatabaseModelInstanceObserver;

/**
 * This is used to listen for and act on changes to the settings.
 * Specifically, parameters regarding launcher appearance.
 */
public class LauncherAppearenceSettingsObserver implements IDatabaseModelInstanceObserver {
    @Override
    public boolean isObservingLocalUpdates() {
        return true;
    }

    @Override
    public void update(boolean isUpdateFromLocalDb) {
        // The whole appearance is reapplied on every update, local or remote, without checking
        // what changed.
        AppearanceHelper.apply(AppCore.getContext());
    }
}
