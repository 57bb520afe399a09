package com.yanzhenjie.wheel;

/**
 * Stand-in for the AndroidWheel library (not served by any registry): told when a row of the
 * wheel is tapped.
 */
public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
