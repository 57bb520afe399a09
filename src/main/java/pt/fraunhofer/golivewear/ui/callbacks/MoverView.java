package pt.fraunhofer.golivewear.ui.callbacks;

import android.content.Context;

import pt.fraunhofer.mover.system.MoverConstants;

/**
 * Callbacks for a mover screen. Text reaches it as plain strings, titles also as a resource id,
 * and usage as a MoverConstants.PhoneUsage value.
 */
public interface MoverView {
    void showText(String errorMessageResource);

    void onResume2();

    void setUsage(MoverConstants.PhoneUsage usage);

    void finish();

    void setStatus(int listening, boolean transcribing);

    void onStop2();

    Context openWeeklyOnboarding();

    void setSubtitle(String phone);

    void setTitleRes(int titleAccelerometer);

    void onDetailsClicked();

    void setTitle(String detected_activity);

    void setMessage(String currentActivity);

    void onHide();
}
