/*
 * Reapplies the stored network settings whenever the observed database model reports a change,
 * reading them from the settings facade's repository and pushing the mobile-data flag and then the
 * Wi-Fi flag to the applier.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.observers;

import o.NetworkSettingsApplier;

import pt.fraunhofer.homesmartcompanion.settings.SettingsFacade;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.INetworkSettings;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseModelInstanceObserver;

public class NetworkSettingsObserver implements IDatabaseModelInstanceObserver {

    @Override
    public void update(boolean doFullUpload) {
        // The doFullUpload flag is ignored, so every notification triggers a full reapply.
        applySettings();
    }

    @Override
    public boolean isObservingLocalUpdates() {
        return true;
    }

    /**
     * Public, so callers can force the settings onto the device without waiting for a database
     * notification.
     */
    public void applySettings(){
        INetworkSettings settings = SettingsFacade.getInstance().getDatabaseRepository().getNetworkSettings();
        NetworkSettingsApplier.setMobileDataEnabled(settings.isMobileDataEnabled());
        NetworkSettingsApplier.setWifiEnabled(settings.isWifiEnabled());
    }
}
