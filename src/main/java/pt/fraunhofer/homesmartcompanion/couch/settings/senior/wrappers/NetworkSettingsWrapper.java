/*
 * Adapts a NetworkSettings document to INetworkSettings by forwarding every call to
 * mCurrentDocument, so all behaviour, including system calls and saves, happens in the document.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.senior.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo.NetworkSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.INetworkSettings;

public class NetworkSettingsWrapper extends DocumentInstanceWrapper<NetworkSettings> implements INetworkSettings {
    public NetworkSettingsWrapper(NetworkSettings currentDocument) {
        super(currentDocument);
    }

    @Override
    public void setShuttingDown(boolean shutdown) {
        this.mCurrentDocument.setShuttingDown(shutdown);
    }

    @Override
    public boolean isMobileDataEnabled() {
        return this.mCurrentDocument.isMobileDataEnabled();
    }

    @Override
    public boolean isWifiEnabled() {
        return this.mCurrentDocument.isWifiEnabled();
    }

    @Override
    public void setMobileDataEnabled(boolean mobileDataEnabled) {
        this.mCurrentDocument.setMobileDataEnabled(mobileDataEnabled);
    }

    @Override
    public void setWifiEnabled(boolean wifiEnabled) {
        // Goes through the document setter, which also switches the radio through NetworkUtils.
        this.mCurrentDocument.setWifiEnabled(wifiEnabled);
    }

    @Override
    public void updateWiFiSettings(boolean enabled) {
        // Records the reported state and saves only when it differs and shutdown has not been
        // flagged; the radio itself is not touched.
        this.mCurrentDocument.updateWiFiSettings(enabled);
    }

    @Override
    public void updateMobileDataSettings(boolean mobileDataEnabled) {
        this.mCurrentDocument.updateMobileDataSettings(mobileDataEnabled);
    }

    @Override
    public void loadSettingsFromAndroidSystem() {
        // Overwrites both fields with the live system state, saving once if either changed.
        this.mCurrentDocument.loadSettingsFromAndroidSystem();
    }
}
