/*
 * Runs Wi-Fi scans and connection steps for the settings screens by pairing a WifiScanManager with
 * two broadcast receivers. startScan asks the manager to begin scanning and registers a
 * WifiScanReceiver for scan-results broadcasts. Each broadcast passes the manager's current
 * results to the Callback and, when a state callback was supplied, creates and registers the
 * shared WifiConnectionReceiver. The handshake queries read that state receiver, so they need at
 * least one such broadcast first, or mStateReceiver is still null. stopScan undoes startScan,
 * close unregisters the state receiver, and the remaining methods delegate straight to the
 * manager.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiScanModel {

    /**
     * Does the actual Wi-Fi work; every method here that does not touch a receiver delegates to
     * it.
     */
    private final WifiScanManager mWifiScanManager;
    /**
     * The mWifiScanReceiver is used to pass the scanned networks to the interface, but also to set up connection callbacks.
     */
    private WifiScanReceiver mWifiScanReceiver;
    /**
     * this mStateReceiver is in charge of propagating the wifi connection state from the OS to the respective interface.
     */
    private WifiConnectionReceiver mStateReceiver;
    /**
     * Set in setUpStateReceiver and cleared in close, so repeated scan-results broadcasts register
     * mStateReceiver with the context only once.
     */
    private boolean mStateReceiverRegistered;

    private final Context context;

    /**
     * Builds the default manager from the same context that will later register the receivers.
     */
    public static WifiScanModel build(Context context) {
        return new WifiScanModel(new WifiScanManager(context), context);
    }

    public WifiScanModel(WifiScanManager wifiScanManager, Context context) {
        this.mWifiScanManager = wifiScanManager;
        this.context = context;
    }

    public boolean configurationExists(String ssid) {
        return mWifiScanManager.configurationExists(ssid);
    }

    public int forgetAndDisconnectFrom(String ssid) {
        return mWifiScanManager.forgetAndDisconnectFrom(ssid);
    }

    public String getWifiSsid() {
        return mWifiScanManager.getWifiSsid();
    }

    /**
     * Needs mStateReceiver to exist, which happens only after a scan-results broadcast arrives for
     * a scan started with a non-null state callback.
     */
    public void startHandshake(String ssid) {
        mStateReceiver.addHandshakeCallbacksFor(ssid);
    }

    public boolean isHandShaking() {
        return mStateReceiver.isHandShaking();
    }

    public String getConnectingNet() {
        return mStateReceiver.getConnectingNet();
    }

    /**
     * Creates the state receiver lazily and adds the callback on each call; whether adding the
     * same callback again is ignored depends on addCallbacks.
     */
    private void setUpStateReceiver(WifiConnectionReceiver.Callback stateReceiverCallback) {
        if (mStateReceiver == null) mStateReceiver = new WifiConnectionReceiver();
        mStateReceiver.addCallbacks(stateReceiverCallback);
        // This runs on every scan-results broadcast, but the receiver is registered only once until
        // close. It listens for both connectivity changes and Wi-Fi network state changes.
        if (!mStateReceiverRegistered) {
            context.registerReceiver(mStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            context.registerReceiver(mStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            mStateReceiverRegistered = true;
        }

    }

    /**
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered; in that case the reference is dropped so the next setUpStateReceiver builds a
     * new one. The flag is cleared in both cases, so the next scan result registers again.
     */
    public void close() {
        try {
            context.unregisterReceiver(mStateReceiver);
        } catch (IllegalArgumentException e) {
            mStateReceiver = null;
        }
        mStateReceiverRegistered = false;
    }

    public int prepConnection(WifiNetwork network) {
        return mWifiScanManager.prepConnection(network);
    }

    /**
     * Reuses the saved configuration for this SSID if one is found, otherwise a blank one, and
     * passes empty EAP and phase-2 strings.
     */
    public void connect(WifiNetwork wifiNetwork) {
        WifiConfiguration conf = WifiScanManager.findConfOrNull(context, wifiNetwork.getSsid());
        if (conf == null) conf = new WifiConfiguration();

        mWifiScanManager.connect(wifiNetwork.getPromptType(), conf, "", "");
    }

    /**
     * Uses the configuration carried by the network object itself instead of looking one up by
     * SSID.
     */
    public void connect(WifiNetwork toConnect, String eap, String phase2) {
        mWifiScanManager.connect(toConnect.getPromptType(), toConnect.getConf(), eap, phase2);
    }

    public void connect(String ssid) {
        mWifiScanManager.connect(context, ssid);
    }

    public void disconnect() {
        mWifiScanManager.disconnect();
    }

    /**
     * Configs the auth through the mWifiScanManager
     *
     * @param password the pwd from the UI
     */
    public void configAuth(String password) {
        // Passes null as the second argument, so only the password from the UI is supplied.
        mWifiScanManager.configAuth(password, null);
    }

    /**
     * Removes only the state callback; the state receiver itself stays registered until close. The
     * scan receiver must have been registered by startScan, or Android's unregisterReceiver
     * throws.
     */
    public void stopScan(WifiConnectionReceiver.Callback stateReceiverCallback) {
        mWifiScanManager.stopScan();
        if (mStateReceiver!=null) mStateReceiver.removeCallbacks(stateReceiverCallback);

        mWifiScanReceiver.unregister();
    }


    /**
     * Each call creates a new receiver and overwrites the field, so stopScan can only unregister
     * the most recent one; calls to startScan and stopScan need to alternate.
     */
    public void startScan(Callback callback, WifiConnectionReceiver.Callback stateReceiverCallback) {
        mWifiScanManager.initScan(callback);

        mWifiScanReceiver = new WifiScanReceiver(callback, stateReceiverCallback);
        mWifiScanReceiver.register();
    }

    public interface Callback {
        void onScanStarted();

        void onScanResults(List<ScanResult> scanResults);
    }

    /**
     * Non-static inner class, so it registers through the outer context and reads results from the
     * outer manager.
     */
    class WifiScanReceiver extends BroadcastReceiver {
        private final Callback mCallback;
        private final WifiConnectionReceiver.Callback mReceiverCallback;

        private WifiScanReceiver(Callback callback, WifiConnectionReceiver.Callback receiverCallback) {
            this.mCallback = callback;
            this.mReceiverCallback = receiverCallback;
        }

        public void register() {
            context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                mCallback.onScanResults(mWifiScanManager.getScanResults());

                // A null state callback means the caller wants scan results only, and no
                // connection-state receiver is set up.
                if (mReceiverCallback != null) setUpStateReceiver(mReceiverCallback);
            }
        }
    }

}
