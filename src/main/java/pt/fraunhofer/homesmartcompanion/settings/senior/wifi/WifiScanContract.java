package pt.fraunhofer.homesmartcompanion.settings.senior.wifi;

import android.net.wifi.ScanResult;
import android.os.Parcelable;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiNetwork;

/**
 * The presenter drives the view through WifiScanView, and the view forwards lifecycle events and
 * user input through WifiScanPresenter.
 */
public interface WifiScanContract {
    /**
     * onResume may be called again while already resumed, since the manual search button also
     * calls it.
     */
    interface WifiScanPresenter {
        /**
         * Should be called when the activity that controls the view is resumed,
         * such as for example methods like {@link android.app.Activity#onResume} etc.
         */
        void onResume();
        /**
         * Should be called when the activity that controls the view should be paused,
         * such as for example methods like {@link android.app.Activity#onPause} etc.
         */
        void onPause();
        /**
         * Should be called when the activity is destroyed, such as in
         * {@link android.app.Activity#onDestroy}
         */
        void onDestroy();

        /**
         * @return the currently selected network or null.
         */
        Parcelable getState();

        /**
         * Called when we want to attempt connection to the currently selected wireless network.
         */
        void connect();

        /**
         * Called when we want to attempt to forget or disconnect from the currently selected
         * wireless network.
         */
        void disconnect();

        /**
         * Called when a password for the current network is received.
         */
        void onPasswordEntered(String password);

        /**
         * Called when an identity for the current network is received.
         */
        void onPasswordChanged(String password);

        /**
         * Opens the details of the chosen network, or shows that a connection is still in
         * progress.
         */
        void onNetworkSelected(WifiNetwork network);
    }

    interface WifiScanView {
        /**
         * Displays the networks found in a scan.
         */
        void showScanResults(List<ScanResult> networks);

        /**
         * startSearchingAnimation and stopSearchingAnimation form a pair; the presenter calls both
         * on resume, pause and scan events.
         */
        void startSearchingAnimation();

        void stopSearchingAnimation();

        /**
         * Highlights the network with the specified SSID as selected in the UI.
         *
         * @param ssid the SSID of the network to select
         */
        void selectNetwork(String ssid, boolean scrollToTop);

        /**
         * Removes the highlight from the network currently selected in the UI.
         */
        void clearSelection();

        /**
         * When alreadyInProgress is true, ssid is the last connected SSID rather than the one the
         * user picked.
         */
        void showConnecting(String ssid, boolean alreadyInProgress);

        /**
         * Asks the user to enter the password for the currently selected Wifi network.
         */
        void promptPassword();

        /**
         * Opens a details window for the given Wifi network.
         */
        void openNetworkDetails(WifiNetwork network);

        /**
         * Asks the user to enter the identity for the currently selected Wifi network.
         */
        void promptId();
    }
}
