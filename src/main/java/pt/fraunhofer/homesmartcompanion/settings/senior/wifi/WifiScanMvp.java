/*
 * Contracts between the Wi-Fi scan screen and its presenter. The presenter drives scanning,
 * connecting and forgetting, and the view shows scan progress, connection state and the list of
 * results, and opens the network, password or user input screens when the presenter asks for them.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi;

import android.net.wifi.ScanResult;
import android.os.Parcelable;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiNetwork;

public interface WifiScanMvp {

    interface View {
        void showScanning();

        void hideScanning();

        void showConnecting(final String hint, final boolean showToast);

        void showConnected(final String hint, final boolean showToast);

        void showDisconnected();

        void openNetworkActivity(WifiNetwork selectedNet);

        void openPasswordInput();

        void openUserInput();

        void showNetworks(List<ScanResult> scanResults);
    }

    interface Presenter {
        void startScanning();

        void stopScanning();

        void close();

        /**
         * Typed as Parcelable; WifiScanPresenter narrows the return type to WifiNetwork.
         */
        Parcelable getSelectedNetwork();

        void connectToNetwork();

        void forgetAndDisconnectNetwork();

        /**
         * Overload used after input is collected: it takes the credential text, while the
         * no-argument version decides whether input is needed.
         */
        void connectToNetwork(String uid);

        void onNetworkSelected(WifiNetwork item);

        void storeUserIdentity(String userId);
    }
}
