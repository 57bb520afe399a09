/*
 * Declares the stored network settings model: Wi-Fi and mobile data flags with setters, a separate
 * update method for each, a reload of both from the Android system, and a shutting-down flag.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface INetworkSettings extends IDatabaseModel {

    void loadSettingsFromAndroidSystem();

    boolean isWifiEnabled();
    void setWifiEnabled(boolean wifiEnabled);

    boolean isMobileDataEnabled();
    void setMobileDataEnabled(boolean mobileDataEnabled);

    void updateMobileDataSettings(boolean isMobileDataEnable);

    void updateWiFiSettings(boolean isWifiEnabled);

    void setShuttingDown(boolean isShuttingDown);
}
