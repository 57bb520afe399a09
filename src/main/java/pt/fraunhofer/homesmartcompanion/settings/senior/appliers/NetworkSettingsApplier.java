/*
 * Pushes stored network settings onto the device: on each database loading change it reads the
 * repository's network settings and hands the mobile data flag, then the Wi-Fi flag, to
 * NetworkUtils.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.appliers;

import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.INetworkSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.NetworkUtils;

public class NetworkSettingsApplier implements DatabaseObserver {

    @Override
    public void onLoadingChanged(boolean finishedLoading) {
        // Applies the settings on every notification, whatever the value of finishedLoading.
        applyNetworkSettings();
    }

    public void applyNetworkSettings() {
        INetworkSettings networkSettings = SettingsManager.getInstance().getRepository().getNetworkSettings();
        NetworkUtils.setMobileDataEnabled(networkSettings.isMobileDataEnabled());
        NetworkUtils.setWifiState(networkSettings.isWifiEnabled());
    }
    @Override
    public boolean isLoading() {
        return true;
    }
}
