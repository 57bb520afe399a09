/*
 * Mediates between the Wi-Fi screen and its model, and also receives the model's scan callbacks
 * and the connection receiver's callbacks. A network becomes selected through onNetworkSelected or
 * the restoring constructor. connectToNetwork asks the model for an input type: 0 connects at once
 * with empty credentials, 2, 3 and 4 reuse a saved configuration for the SSID or ask the view for
 * a password or user input, and connectToNetwork(uid) then finishes. Each started connection shows
 * the connecting state and starts the model's handshake, and a reported failure forgets the
 * selected network.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import java.util.List;

import o.Logger;

import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiConnectionReceiver;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiNetwork;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiScanModel;

public class WifiScanPresenter implements WifiScanMvp.Presenter, WifiScanModel.Callback, WifiConnectionReceiver.Callback {
    private static final String TAG = WifiScanPresenter.class.getSimpleName();
    private final WifiScanModel mModel;
    /**
     * Null until a network is selected or restored. connectToNetwork() and storeUserIdentity
     * dereference it without a check, so selection must come first.
     */
    private WifiNetwork mSelectedNet;
    private final WifiScanMvp.View mView;

    public WifiScanPresenter(WifiScanMvp.View view, WifiScanModel model) {
        mView = view;
        mModel = model;
    }
    
    /**
     * Restores a previously selected network so the connection flow can resume with it.
     */
    public WifiScanPresenter(WifiScanMvp.View view, WifiScanModel model, WifiNetwork deserializedNetwork) {
        this(view, model);
        mSelectedNet = deserializedNetwork;
    }

    @Override
    public void startScanning() {
        // The presenter registers itself as both the scan and the connection callback. The current
        // SSID is shown without a toast.
        mModel.startScan(this, this);
        mView.showScanning();
        mView.showConnected(mModel.getWifiSsid(), false);
    }

    @Override
    public void stopScanning() {
        mModel.stopScan(this);
        mView.hideScanning();
    }

    @Override
    public void close() {
        mModel.close();
    }

    @Override
    public WifiNetwork getSelectedNetwork() {
        return mSelectedNet;
    }

    @Override
    public void connectToNetwork() {
        mView.showDisconnected();
        Logger.info(TAG, "Attempting connection to: " + mSelectedNet.getSsid());
        // The input type is stored on the network before branching.
        int inputType = mModel.prepConnection(mSelectedNet);
        mSelectedNet.setInputType(inputType);

        if (inputType == 0) {
            mView.showDisconnected();
            mModel.connect(mSelectedNet, "", "");
            onConnectionStarted();
        } else {
            connectWithInput(inputType);
        }
    }

    private void onConnectionStarted() {
        mView.showConnecting(mSelectedNet.getSsid(), false);
        mModel.startHandshake(mSelectedNet.getSsid());
    }

    private void connectWithInput(int inputType) {
        switch (inputType) {
            case 0:
                mModel.connect(mSelectedNet, "", "");
                onConnectionStarted();
                return;
            // -1 marks an unsupported credential type, which is treated as a programming error.
            case -1:
                throw new IllegalArgumentException("connectWithInput should never be called for " +
                        "unsupported network credential type!");
            case 4:
                // A saved configuration for the SSID lets the connection start without asking for
                // a user identity.
                if (mModel.configurationExists(mSelectedNet.getSsid())) {
                    mModel.connect(mSelectedNet.getSsid());
                    onConnectionStarted();
                    return;
                }
                mView.openUserInput();
                return;
            case 2:
            case 3:
                // Same reuse for the password-based types: only an unsaved network prompts for a
                // password.
                if (mModel.configurationExists(mSelectedNet.getSsid())) {
                    mModel.connect(mSelectedNet.getSsid());
                    onConnectionStarted();
                    return;
                }
                mView.openPasswordInput();
                return;

            default:
                String msg = "connectWithInput: unexpected prompt type: " + inputType;
                Logger.error(TAG, msg);
                throw new IllegalArgumentException(msg);
        }
    }

    @Override
    public void forgetAndDisconnectNetwork() {
        // Throws rather than returning quietly, unlike connectToNetwork(uid).
        if (mSelectedNet == null) {
            throw new IllegalArgumentException("No selected SSID instance available to disconnect!");
        }
        mView.showDisconnected();
        Logger.info(TAG, "Attempting disconnecting from selected network...");
        int disconnectResult = mModel.forgetAndDisconnectFrom(mSelectedNet.getSsid());
        Logger.info(TAG, "Disconnect/forget result was: " + disconnectResult);
        // After forgetting, the model is configured with the network's capabilities.
        mModel.configAuth(mSelectedNet.getCapabilities());
    }

    @Override
    public void connectToNetwork(String uid) {
        // Empty input or no selection is silently ignored.
        if (mSelectedNet == null || TextUtils.isEmpty(uid)) {
            return;
        }
        mView.showDisconnected();
        // The entered value goes as the second argument, and the identity stored earlier by
        // storeUserIdentity goes as the third.
        mModel.connect(mSelectedNet, uid, mSelectedNet.getUserId());
        onConnectionStarted();
    }

    @Override
    public void onNetworkSelected(WifiNetwork item) {
        // During a handshake, selection is refused and the view shows, with a toast, the network
        // still connecting.
        if (!mModel.isHandShaking()) {
            mSelectedNet = item;
            mView.openNetworkActivity(mSelectedNet);
        } else {
            mView.showConnecting(mModel.getConnectingNet(), true);
        }
    }

    @Override
    public void onScanStarted() {
        mView.showScanning();
    }

    @Override
    public void storeUserIdentity(String userId) {
        mSelectedNet.setUserId(userId);
    }

    @Override
    public void onConnectedTo(String ssid) {
        mView.showConnected(ssid, true);
    }

    @Override
    public void onConnectionDropped() {
        mView.showDisconnected();
    }

    @Override
    public void onConnectionFailed(String reason) {
        // The reason is ignored. Any failure forgets the selected network, which throws if none is
        // selected.
        forgetAndDisconnectNetwork();
    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        // The list is shown before the connected SSID is reapplied, and scanning is hidden last.
        mView.showNetworks(results);
        mView.showConnected(mModel.getWifiSsid(), false);
        mView.hideScanning();
    }
}
