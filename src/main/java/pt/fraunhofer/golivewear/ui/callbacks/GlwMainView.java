package pt.fraunhofer.golivewear.ui.callbacks;

import java.util.List;

import pt.fraunhofer.pandlets.hardware.Pandlet;

/**
 * Callbacks for the wearable list screen. The loading cycle alternates showSearching and
 * showUnavailable (the "press the button" state); over a shown list, the small indicator turns
 * into a spinner while a scan runs. wasDeviceChanged tells whether the screen was opened after a
 * device change, and clearDeviceChanged clears that mark.
 */
public interface GlwMainView {
    boolean wasDeviceChanged();

    void clearDeviceChanged();

    void showDevices(List<Pandlet> pandlets);

    void openDevice(String address);

    void openSettings();

    void showSearching();

    void stopSearching();

    void showUnavailable();

    void showSmallSearching();

    void hideSmallSearching();

    void showSmallSpinner();

    void showSmallSearchIcon();

    void finish();
}
