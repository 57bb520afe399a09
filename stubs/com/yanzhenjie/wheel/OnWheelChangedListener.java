package com.yanzhenjie.wheel;

/**
 * Stand-in for the AndroidWheel library (not served by any registry): told when the wheel's
 * current item changes.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
