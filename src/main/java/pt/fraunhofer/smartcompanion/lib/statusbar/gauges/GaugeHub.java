/*
 * Fans out WiFi, mobile network and battery readings from three sensors to any number of
 * GaugeObservers through one shared hub. Each sensor is built with the private listener, which
 * marks the hub changed and rebroadcasts the reading to every registered observer. The sensors run
 * only while at least one observer is registered: the first registration starts them and removing
 * the last one stops them.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.BatteryLevel;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.BatterySensor;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.MobileNetworkSensor;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.NetworkState;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.WifiSensor;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.WifiSignal;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GaugeHub extends GaugeObservable {

    private static final String TAG = "c";

    private static GaugeHub instance;

    /**
     * Creates the hub on the first call only, giving the sensors the application context; later
     * calls ignore their context argument.
     */
    public static GaugeHub getInstance(Context context) {

        if (instance == null) {
            instance = new GaugeHub(context.getApplicationContext());
        }

        return instance;
    }

    private final GaugeObserver listener = new GaugeObserver() {
        @Override
        public void onWifiChanged(WifiSignal wifiData) {

            AppLog.logDebugWithTag(TAG, "Updating WiFi");

            // setChanged must come first, because the notify methods send nothing unless the
            // changed flag is set, and each delivery clears it again.
            GaugeHub.this.setChanged();
            GaugeHub.this.notifyWifi(wifiData);
        }

        @Override
        public void onNetworkChanged(NetworkState networkState) {

            AppLog.logDebugWithTag(TAG, "Updating Network");

            GaugeHub.this.setChanged();
            GaugeHub.this.notifyNetwork(networkState);

        }

        @Override
        public void onBatteryChanged(BatteryLevel level) {

            AppLog.logDebugWithTag(TAG, "Updating Battery");

            GaugeHub.this.setChanged();
            GaugeHub.this.notifyBattery(level);

        }
    };

    private List<GaugeSensor> sensors;

    private GaugeHub(Context context) {

        AppLog.logDebugWithTag(TAG, "GaugesWrapper initialized");

        this.sensors = new ArrayList<>(3);
        this.sensors.add(0, new WifiSensor(context, listener));
        this.sensors.add(1, new MobileNetworkSensor(context, listener));
        this.sensors.add(2, new BatterySensor(context, listener));
    }

    public void registerObserver(GaugeObserver observer) {

        // Checked before adding, so sensors start only on the step from zero observers to one.
        boolean wasZero = countObservers() == 0;

        addObserver(observer);

        // The observer is added before start() runs, so readings a sensor emits while starting
        // already reach it through the listener; reportTo then sends it each current reading
        // directly, even if it was already registered.
        for (GaugeSensor sensor: sensors) {
            if (wasZero) {
                sensor.start();
            }
            sensor.reportTo(observer);
        }

        AppLog.logDebugWithTag(TAG, "#1 observers count: " + countObservers());

    }

    public void unregisterObserver(GaugeObserver observer) {

        deleteObserver(observer);

        // Removing an observer that is not registered, while others remain, leaves the sensors
        // running.
        if (countObservers() == 0) {
            for (GaugeSensor sensor: sensors) {
                sensor.stop();
            }
        }

        AppLog.logDebugWithTag(TAG, "#2 observers count: " + countObservers());

    }

}
