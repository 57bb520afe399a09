package pt.fraunhofer.golivewear.ui.callbacks;

import pt.fraunhofer.mover.system.MoverConstants;

/**
 * Callbacks for a phone-usage screen. The current usage reaches it through setPhoneUsage as a
 * MoverConstants.PhoneUsage value.
 */
public interface PhoneUsageView {
    void openWeeklyOnboarding();

    void setLoading(boolean loading);

    void finish();

    void onReset();

    void setChecked2(boolean active);

    void setSelected(boolean active);

    void setLedEnabled(boolean visible);

    void showExitDialog();

    void setEnabled(boolean enabled);

    void onStop2();

    void onDetailsClicked();

    void setActive(boolean isActive);

    void setPhoneUsage(MoverConstants.PhoneUsage usage);
}
