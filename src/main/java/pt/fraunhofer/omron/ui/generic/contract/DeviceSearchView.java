/*
 * View side of a Bluetooth device search, fed by the search presenter.
 */
package pt.fraunhofer.omron.ui.generic.contract;

public interface DeviceSearchView<T> {

    void onDeviceFound(final String name);

    void onTimeout();

    void onScanStarted();

    void showResult(final T measure);
}
