/*
 * Connects the Wi-Fi screen's view to the WifiConnectionHelper model. Lifecycle calls start and
 * stop scanning and the searching animation. Scan results and connection events come back through
 * the listener methods and are passed to the view, which re-highlights the connected SSID. The
 * shared state is selectedNetwork. onNetworkSelected or the restoring constructor must set it
 * before connect, the password callbacks or disconnect are called. A connect attempt either
 * finishes at once or asks the view for an identity and/or password, whose answers return through
 * onPasswordChanged and onPasswordEntered.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi;

import android.net.wifi.ScanResult;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiConnectionHelper;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiConnectionReceiver;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiNetwork;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class WifiScanPresenterImpl implements WifiScanContract.WifiScanPresenter,
        WifiConnectionReceiver.ConnectionListener,
        WifiConnectionHelper.ScanListener {

    private static final String TAG = "c";

    private final WifiScanContract.WifiScanView view;
    private final WifiConnectionHelper model;
    /**
     * Set only by the three-argument constructor or by onNetworkSelected while not connected.
     * connect, onPasswordChanged and the credential path read it without a null check, so it must
     * be set first.
     */
    private WifiNetwork selectedNetwork;

    @Override
    public Parcelable getState() {
        // The activity saves this under "state_network" and hands it back to the three-argument
        // constructor after recreation, so the selection survives.
        return getSelectedNetwork();
    }

    public WifiScanPresenterImpl(final WifiScanContract.WifiScanView view,
                                 final WifiConnectionHelper model) {
        this.view = view;
        this.model = model;
    }

    public WifiScanPresenterImpl(final WifiScanContract.WifiScanView view,
                                 final WifiConnectionHelper model,
                                 final WifiNetwork selectedNetwork) {
        this(view, model);
        this.selectedNetwork = selectedNetwork;
    }

    @Override
    public void onResume() {
        // The presenter is passed in both listener roles it implements, so scan results and
        // connection events come back to this instance.
        model.start(this, this);
        view.startSearchingAnimation();
        // The view ignores this while it has no adapter, so on the first resume the highlight
        // comes from onScanResults instead.
        view.selectNetwork(model.getConnectedSsid(), false);
    }

    @Override
    public void onPause() {
        model.stop(this);
        view.stopSearchingAnimation();
    }

    @Override
    public void onDestroy() {
        model.unregisterReceivers();
    }

    public WifiNetwork getSelectedNetwork() {
        return selectedNetwork;
    }

    @Override
    public void connect() {
        view.clearSelection();

        AppLog.logInfo(TAG, "Attempting connection to: "
                + selectedNetwork.getSsid());

        // The id returned by addNetwork is stored on the network and decides the path: 0 connects
        // with empty credentials right away, and any other value goes through
        // handleCredentialPrompt.
        final int networkId = model.addNetwork(selectedNetwork);
        selectedNetwork.setNetworkId(networkId);

        //is open, so we need no password or id to continue
        if (networkId == 0) {
            view.clearSelection();
            // assume networkId 0 -> open network, no credentials needed
            model.connectNetwork(selectedNetwork, "", "");
            finishConnection();
        } else {
            //otherwise the network is secured and we may have to prompt the user
            handleCredentialPrompt(networkId);
        }
    }

    /**
     * Shows the "connecting to" dialog for a new connection and records the SSID as the model's
     * target.
     */
    private void finishConnection() {
        view.showConnecting(selectedNetwork.getSsid(), false);
        model.setTargetSsid(selectedNetwork.getSsid());
    }

    /**
     * For example, id 3 with an SSID that is not saved calls promptPassword; the entered text
     * returns through onPasswordEntered. Id -1 and any value not listed throw
     * IllegalArgumentException.
     */
    private void handleCredentialPrompt(final int networkId) {
        switch (networkId) {
            case -1:
                throw new IllegalArgumentException("connectWithInput should never be called " +
                        "for unsupported network credential type!");
            // connect handles 0 before calling here, so this case is not reached through connect.
            case 0:
                // we already checked for this before, we shouldn't arrive here!
                // assume networkId 0 -> open network, no credentials needed
                model.connectNetwork(selectedNetwork, "", "");
                finishConnection();
                break;
            case 2:
            case 3:
                // A saved SSID connects with its stored configuration, so the user is not
                // prompted.
                if (model.isSavedNetwork(selectedNetwork.getSsid())) {
                    //network is already in the saved configuration, so just connect with the
                    //password already configured
                    model.connectTo(selectedNetwork.getSsid());
                    finishConnection();
                } else {
                    // we need to add it to the saved configuration, so we need the password
                    view.promptPassword();
                }
                break;
            // Unsaved networks of this kind need an identity first; the activity follows the
            // identity prompt with a password prompt.
            case 4:
                if (model.isSavedNetwork(selectedNetwork.getSsid())) {
                    //network is already in the saved configuration, so just connect with the
                    //identity password already configured
                    model.connectTo(selectedNetwork.getSsid());
                    finishConnection();
                } else {
                    //we need the identity for the network, provide an additional field to prompt
                    //for this
                    view.promptId();
                }
                break;
            default:
                AppLog.logErrorWithTag(TAG, "connectWithInput: unexpected"
                        + " prompt type: " + networkId);
                throw new IllegalArgumentException("connectWithInput: unexpected"
                        + " prompt type: " + networkId);
        }
    }

    @Override
    public void disconnect() {
        if (selectedNetwork == null) {
            throw new IllegalArgumentException
                    ("No selected SSID instance available to disconnect!");
        }

        view.clearSelection();

        AppLog.logInfo(TAG, "Attempting disconnecting from " + "selected network...");
        // The forget result is only logged; the fallback below runs whatever it returns.
        final int result = model.forgetNetwork(selectedNetwork.getSsid());
        AppLog.logInfo(TAG, "Disconnect/forget result was: " + result);

        model.connectOpen(selectedNetwork.getCapabilities());
    }

    @Override
    public void onPasswordEntered(final String password) {
        // A missing selection or an empty password is ignored silently, with no dialog shown.
        if (selectedNetwork == null || TextUtils.isEmpty(password)) {
            return;
        }
        view.clearSelection();
        // The label is passed as the third argument. For identity networks it holds the identity
        // stored by onPasswordChanged.
        model.connectNetwork(selectedNetwork, password, selectedNetwork.getLabel());
        finishConnection();
    }

    @Override
    public void onNetworkSelected(final WifiNetwork network) {
        // While connected, the details screen is not opened; the "still connecting" dialog for the
        // last connected SSID is shown instead.
        if (!model.isConnected()) {
            //open Wifi network screen
            selectedNetwork = network;
            view.openNetworkDetails(selectedNetwork);
        } else {
            view.showConnecting(model.getLastConnectedSsid(), true);
        }
    }

    @Override
    public void onScanStarted() {
        view.startSearchingAnimation();
    }

    @Override
    public void onPasswordChanged(String password) {
        // Stores the identity text in the label, which onPasswordEntered later sends to
        // connectNetwork.
        selectedNetwork.setLabel(password);
    }

    @Override
    public void onConnected(final String ssid) {
        view.selectNetwork(ssid, true);
    }

    @Override
    public void onDisconnected() {
        view.clearSelection();
    }

    @Override
    public void onFailed(final String ssid) {
        // A failed connection is handled like a user disconnect, so it throws if no network is
        // selected.
        disconnect();
    }

    @Override
    public void onScanResults(final List<ScanResult> networks) {
        // Results are shown first so the adapter exists before selectNetwork, which does nothing
        // without one.
        view.showScanResults(networks);
        view.selectNetwork(model.getConnectedSsid(), false);
        view.stopSearchingAnimation();
    }
}
