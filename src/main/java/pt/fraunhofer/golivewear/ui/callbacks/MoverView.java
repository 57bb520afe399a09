package pt.fraunhofer.golivewear.ui.callbacks;

import android.content.Context;

import pt.fraunhofer.mover.system.MoverConstants;

/**
 * Callbacks for the wearable's device screen. The address reaches it as a plain string, the signal
 * as a level, and usage as a MoverConstants.PhoneUsage value.
 */
public interface MoverView {
    void showConnected(String name);

    void closePairingSpinner();

    void setUsage(MoverConstants.PhoneUsage usage);

    void finish();

    void showBatteryLevel(int percentage, boolean charging);

    void showBatteryLoading();

    Context getContext();

    void showOutOfRange(String subtitle);

    void showSignalLevel(int signal);

    void showUpdatingFirmware();

    void showPairingSpinner(String extra);

    void showNotAvailable(String msg);

    void openSettings();
}
