/*
 * Receives one callback per gauge kind, WiFi or mobile-data signal, network state and battery
 * level, each carrying that sensor's latest reading.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges;

import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.BatteryLevel;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.NetworkState;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.WifiSignal;

public interface GaugeObserver {
    void onWifiChanged(WifiSignal wifiData);

    void onNetworkChanged(NetworkState networkState);

    void onBatteryChanged(BatteryLevel level);
}
