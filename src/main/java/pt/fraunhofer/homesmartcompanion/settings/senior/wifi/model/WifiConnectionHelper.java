/*
 * Drives periodic Wi-Fi scanning and attaches connection-state listening once scanning has
 * produced results. start() begins the WifiScanManager timer and registers a ScanResultsReceiver.
 * The first results broadcast after that hands the results to the ScanListener and, when a
 * ConnectionListener was given, registers a shared WifiConnectionReceiver for connectivity and
 * network-state broadcasts. stop() cancels the timer, detaches the listener and unregisters the
 * scan receiver, while unregisterReceivers() removes the connection receiver separately.
 * setTargetSsid, isConnected and getLastConnectedSsid dereference connectionReceiver, so they need
 * that first broadcast to have happened; the other methods delegate to WifiScanManager.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiConnectionHelper {

    private final WifiScanManager scanManager;
    private final Context context;
    /**
     * Created lazily in registerReceivers and reused across start/stop cycles; null until the
     * first scan-results broadcast after a start with a non-null connection listener, and set back
     * to null when unregistering throws.
     */
    private WifiConnectionReceiver connectionReceiver;
    private ScanResultsReceiver scanReceiver;

    private class ScanResultsReceiver extends BroadcastReceiver {
        private final ScanListener listener;
        private final WifiConnectionReceiver.ConnectionListener connectionListener;
        /**
         * Kept per receiver instance, and start() builds a new ScanResultsReceiver each time, so
         * each start registers the connection receiver again on its first results broadcast.
         */
        private boolean connectionRegistered;

        private ScanResultsReceiver(ScanListener listener, WifiConnectionReceiver.ConnectionListener connectionListener) {
            this.listener = listener;
            this.connectionListener = connectionListener;
        }

        public void registerScanReceiver() {
            context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }

        public void unregisterScanReceiver() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // This runs on every results broadcast; registerReceivers is called only once per start.
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Results are read from WifiManager when the broadcast arrives, not from the
                // intent extras.
                listener.onScanResults(scanManager.getScanResults());
                if(connectionListener != null && !connectionRegistered){
                    registerReceivers(connectionListener);
                    connectionRegistered = true;
                }
            }
        }
    }

    public static WifiConnectionHelper create(Context context){
        return new WifiConnectionHelper(new WifiScanManager(context), context);
    }

    public WifiConnectionHelper(WifiScanManager scanManager, Context context) {
        this.scanManager = scanManager;
        this.context = context;
    }

    public void start(ScanListener scanListener, WifiConnectionReceiver.ConnectionListener connectionListener) {
        scanManager.initScan(scanListener);
        this.scanReceiver = new ScanResultsReceiver(scanListener, connectionListener);
        this.scanReceiver.registerScanReceiver();
    }

    /**
     * Needs an earlier start(), since scanReceiver is used without a null check. The connection
     * receiver stays registered here; only unregisterReceivers() removes it from the Context.
     */
    public void stop(WifiConnectionReceiver.ConnectionListener connectionListener) {
        scanManager.stopScan();
        if(connectionReceiver != null) {
            connectionReceiver.removeListener(connectionListener);
        }
        scanReceiver.unregisterScanReceiver();
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered; dropping the reference then makes the next registerReceivers build a fresh
     * WifiConnectionReceiver.
     */
    public void unregisterReceivers() {
        try {
            context.unregisterReceiver(connectionReceiver);
        } catch (IllegalArgumentException e) {
            connectionReceiver = null;
        }
    }

    /**
     * Returns the configureAuth code for the new configuration, or 0 when a saved configuration
     * for the SSID already exists.
     */
    public int addNetwork(WifiNetwork wifiNetwork) {
        return scanManager.configureNetwork(wifiNetwork);
    }

    public boolean isSavedNetwork(String ssid) {
        return scanManager.hasEnabledSavedConfig(ssid);
    }

    public int forgetNetwork(String ssid) {
        return scanManager.forgetNetwork(ssid);
    }

    public String getConnectedSsid() {
        return scanManager.getConnectedSsid();
    }

    /**
     * Requires connectionReceiver to have been created by a results broadcast, otherwise this
     * throws NullPointerException.
     */
    public void setTargetSsid(String targetSsid) {
        connectionReceiver.startConnection(targetSsid);
    }

    public boolean isConnected() {
        return connectionReceiver.hasTargetSsid();
    }

    public void connectTo(String targetSSID) {
        scanManager.connect(context, targetSSID);
    }

    public String getLastConnectedSsid() {
        return connectionReceiver.getTargetSsid();
    }

    public void connectOpen(String capabilities) {
        scanManager.configureAuth(capabilities, null);
    }

    public void connectNetwork(WifiNetwork wifiNetwork, String password, String user) {
        scanManager.connectWithConfig(wifiNetwork.getNetworkId(), wifiNetwork.getConfiguration(), password, user);
    }

    /**
     * The same receiver instance is registered for two filters, so one unregisterReceiver call
     * removes both registrations.
     */
    private void registerReceivers(WifiConnectionReceiver.ConnectionListener connectionListener) {
        if (connectionReceiver == null) {
            this.connectionReceiver = new WifiConnectionReceiver();
        }
        this.connectionReceiver.addListener(connectionListener);

        context.registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        context.registerReceiver(connectionReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    public interface ScanListener {

        void onScanStarted();

        void onScanResults(List<ScanResult> list);
    }
}
