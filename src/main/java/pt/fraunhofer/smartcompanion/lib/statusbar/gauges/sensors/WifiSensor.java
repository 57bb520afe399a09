/*
 * Drives the WiFi/mobile-data gauge from three broadcasts: WiFi on/off state, WiFi signal strength
 * and connectivity changes. Each receiver maps its event to one int, either a signal level from 0
 * to 3 or one of WifiSignal's negative codes, and hands it to publish, which keeps a single
 * WifiSignal and notifies the observer only when the value differs from the last one sent. start
 * and stop register and unregister the three receivers; start sends nothing itself. reportTo
 * instead computes the current value on demand from the active network and sends it in a new
 * WifiSignal, without touching the cached one.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.GaugeObserver;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.GaugeSensor;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class WifiSensor implements GaugeSensor {

    private static final String TAG = "e";

    private static final IntentFilter CONNECTIVITY_FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private static final IntentFilter RSSI_FILTER = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
    private static final IntentFilter WIFI_STATE_FILTER = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);

    private final Context context;

    private BroadcastReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;

    private BroadcastReceiver rssiReceiver;
    private IntentFilter rssiFilter;

    private BroadcastReceiver stateReceiver;
    private IntentFilter stateFilter;

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    private GaugeObserver observer;
    /**
     * Last value sent through publish; null until the first publish, then reused and changed in
     * place.
     */
    private WifiSignal data;

    public WifiSensor(Context context, GaugeObserver observer) {

        this.context = context;
        this.observer = observer;

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        createStateReceiver();
        createRssiReceiver();
        createConnectivityReceiver();

    }

    @Override
    public void start() {

        // Each registration has its own try, so a failure in one still lets the other two
        // register.
        try {
            registerState();
        } catch (IllegalArgumentException e) {
            // happens for some reason
            e.printStackTrace();
        }

        try {
            registerRssi();
        } catch (IllegalArgumentException e) {
            // happens for some reason
            e.printStackTrace();
        }

        try {
            registerConnectivity();
        } catch (IllegalArgumentException e) {
            // happens for some reason
            e.printStackTrace();
        }

        AppLog.logDebugWithTag(TAG, "Wifi start listening");

    }

    @Override
    public void stop() {

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each of the three is caught separately and the rest still get
        // unregistered.
        try {
            unregisterState();
        } catch (IllegalArgumentException e) {
            // happens for some reason
            e.printStackTrace();
        }

        try {
            unregisterRssi();
        } catch (IllegalArgumentException e) {
            // happens for some reason
            e.printStackTrace();
        }

        try {
            unregisterConnectivity();
        } catch (IllegalArgumentException e) {
            // happens for some reason
            e.printStackTrace();
        }

        AppLog.logDebugWithTag(TAG, "Wifi stop listening");
    }

    /**
     * Bypasses publish, so the cached value is not updated; a later broadcast equal to the cached
     * value is still skipped even if this sent something different.
     */
    @Override
    public void reportTo(GaugeObserver observer) {

        int type = currentType();

        observer.onWifiChanged(new WifiSignal(type));
    }

    private void createRssiReceiver() {
        rssiReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                AppLog.logDebugWithTag(TAG, "RSSI_CHANGED_INTENT_FILTER");

                if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {

                    refreshRssi();

                }
            }
        };

        rssiFilter = RSSI_FILTER;
    }

    private void refreshRssi() {

        publish(readRssi());

    }

    private int readRssi() {

        // calculateSignalLevel with 4 buckets yields 0 to 3, weakest to strongest, so these levels
        // cannot collide with WifiSignal's negative codes.
        int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 4);

        AppLog.logDebugWithTag(TAG, "Wifi rssi state " + level);

        return level;
    }

    private void createStateReceiver() {

        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                AppLog.logDebugWithTag(TAG, "WIFI_STATE_CHANGED_ACTION");

                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                    // A missing extra defaults to WIFI_STATE_UNKNOWN, which handleWifiState
                    // ignores.
                    handleWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));

                }
            }
        };


        stateFilter = WIFI_STATE_FILTER;

    }

    /**
     * Disabling and disabled both publish WIFI_OFF, and enabling publishes WIFI_ON; enabled,
     * unknown and any other value publish nothing, so after enabling the next value comes from the
     * RSSI or connectivity receiver.
     */
    private void handleWifiState(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING :
            case WifiManager.WIFI_STATE_DISABLED :
                reportDisconnected();
                break;

            case WifiManager.WIFI_STATE_ENABLING :
                AppLog.logDebugWithTag(TAG, "wifi turn on");
                reportWifiOn();
                break;

            case WifiManager.WIFI_STATE_ENABLED :
            case WifiManager.WIFI_STATE_UNKNOWN :
            default :
                break;
        }
    }

    private void createConnectivityReceiver() {

        connectivityReceiver =  new  BroadcastReceiver() {

            @Override
            public  void  onReceive(Context context, Intent intent) {

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    AppLog.logDebugWithTag(TAG, "CONNECTIVITY_ACTION");
                    handleConnectivity();
                }
            }
        };

        connectivityFilter = CONNECTIVITY_FILTER;
    }

    /**
     * Connected LTE publishes WIFI_4G, any other connected mobile subtype WIFI_3G, and a
     * disconnected mobile network WIFI_OFF. An active WiFi or other non-mobile network publishes
     * nothing, while no active network at all publishes WIFI_OFF.
     */
    private void handleConnectivity() {

        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        if (netInfo != null) {

            // only mobile connections are handled here
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // Mobile

                if (netInfo.isConnected()) {

                    if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
                        report4G();
                    } else {
                        report3G();
                    }

                } else {
                    reportDisconnected();
                }

            }

        } else { // no netInfo means that we are disconnected
            reportDisconnected();
        }

    }

    private void report3G() {

        AppLog.logDebugWithTag(TAG, "3G connected");

        publish(WifiSignal.WIFI_3G);

    }

    private void report4G() {

        AppLog.logDebugWithTag(TAG, "4G connected");

        publish(WifiSignal.WIFI_4G);

    }

    private void reportDisconnected() {

        AppLog.logDebugWithTag(TAG, "Wireless disconnected");

        publish(WifiSignal.WIFI_OFF);

    }

    private void reportWifiOn() {

        publish(WifiSignal.WIFI_ON);

    }

    private void registerRssi() { this.context.registerReceiver(rssiReceiver, rssiFilter); }
    private void unregisterRssi() { this.context.unregisterReceiver(rssiReceiver); }

    private void registerState() { this.context.registerReceiver(stateReceiver, stateFilter); }
    private void unregisterState() { this.context.unregisterReceiver(stateReceiver); }

    private void registerConnectivity() { this.context.registerReceiver(connectivityReceiver, connectivityFilter); }
    private void unregisterConnectivity() { this.context.unregisterReceiver(connectivityReceiver); }

    /**
     * Uses the same mobile mapping as handleConnectivity, and a connected WiFi network returns its
     * 0 to 3 RSSI level; no active network, a disconnected one or any other type returns WIFI_OFF.
     * Example: connected WiFi at level 2 returns 2, while a connected non-LTE mobile network
     * returns WIFI_3G, which is -3.
     */
    private int currentType() {

        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        if (netInfo == null) {
            return WifiSignal.WIFI_OFF;
        }

        int type = netInfo.getType();

        if (type == ConnectivityManager.TYPE_WIFI) { // WiFi
            if (netInfo.isConnected()) {
                return readRssi();
            }
            return WifiSignal.WIFI_OFF;
        } else if (type == ConnectivityManager.TYPE_MOBILE) { // Mobile
            if (netInfo.isConnected()) {
                if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
                    return WifiSignal.WIFI_4G;
                } else {
                    return WifiSignal.WIFI_3G;
                }
            } else {
                return WifiSignal.WIFI_OFF;
            }
        }

        return WifiSignal.WIFI_OFF;

    }

    // sends out wifi state change, only if wifi state is different
    private void publish(int wifiDate) {

        // The first call always publishes because data is null. Example: publish(2) right after
        // publish(2) logs and sends nothing, while a following publish(-1) changes the level and
        // notifies. The same WifiSignal instance is passed every time, so an observer that keeps
        // it sees its level change on later publishes.
        if (data == null || data.getLevel() != wifiDate) {

            if (data == null) {
                data = new WifiSignal();
            }

            data.setLevel(wifiDate);

            GaugeObserver current = this.observer;
            if (current != null) {
                current.onWifiChanged(data);
            }
        } else {
            AppLog.logDebugWithTag(TAG, "Already wifiDate=" + wifiDate);
        }

    }

}
