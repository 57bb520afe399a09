/*
 * Round button that reports each click to one OnShutterButtonListener after the normal click
 * handling. A default DrawableStateChangedCallback is set at construction and again on every
 * drawable state change.
 */
package pt.fraunhofer.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatRoundButton;

public class ShutterButton extends FlatRoundButton {

    private static final String TAG = ShutterButton.class.getSimpleName();
    private OnShutterButtonListener shutterButtonListener;
    private final DrawableStateChangedCallback defaultCallback = new DrawableStateChangedCallback() {};
    private DrawableStateChangedCallback drawableStateCallback;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawableStateChangedCallback(defaultCallback);
    }

    public interface OnShutterButtonListener {
        void onShutterButtonClick();
    }

    public interface DrawableStateChangedCallback {
        //No methods
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        shutterButtonListener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Each state change replaces any callback set from outside with the default one.
        setDrawableStateChangedCallback(defaultCallback);
    }

    @Override
    public boolean performClick() {
        AppLog.logDebugWithTag(TAG, "performClick");
        // The base click runs first and its result is returned unchanged; the listener is only
        // called when one is set.
        boolean func = super.performClick();
        if (shutterButtonListener != null) {
            shutterButtonListener.onShutterButtonClick();
        }

        return func;
    }

    public void setDrawableStateChangedCallback(DrawableStateChangedCallback callback) {
        drawableStateCallback = callback;
    }
}
