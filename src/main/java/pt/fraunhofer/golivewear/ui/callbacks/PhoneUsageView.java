/*
 * Callbacks that a phone-usage screen implements so its logic can show or hide options and device
 * changing, set switch states, show the selected usage, and navigate away.
 */
package pt.fraunhofer.golivewear.ui.callbacks;

import pt.fraunhofer.mover.system.MoverConstants;

public interface PhoneUsageView {
    void setDeviceChangedResult();

    void openDeviceList(boolean deviceChanged);

    void finish();

    void goHome();

    void hideOptions(boolean animated);

    void showOptions(boolean animated);

    void setLedEnabled(boolean visible);

    void showExitDialog();

    void setShowAlerts(boolean showAlerts);

    void hideChangeDevice();

    void showChangeDevice();

    void setMonitoringEnabled(boolean enabled);

    void setPhoneUsage(MoverConstants.PhoneUsage usage);
}
