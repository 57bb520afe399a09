package pt.fraunhofer.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Focus of the photo camera. A shutter press focuses first where the camera focuses on request
 * (auto mode) and takes the picture once focusing ends; in continuous mode, or once a tap has
 * focused, it takes the picture at once. A tap on the preview focuses and meters on the tapped
 * area and locks exposure and white balance there until the focus is reset, three seconds later.
 */
public class FocusManager {

    /** What the camera screen does for the focus manager. */
    public interface CameraEventListener {
        void startAutoFocus();

        /** Cancels focusing and applies the focus manager's areas and locks to the camera. */
        void resetFocus();

        boolean capturePhoto();

        void onFocusStateChanged(int state);

        void onPreviewReady();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;
    private static final long RESET_TOUCH_FOCUS_DELAY = 3000;
    /** The camera's area coordinates run from -1000 to 1000 on both axes. */
    private static final int AREA_BOUND = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable resetTouchFocus = new Runnable() {
        @Override
        public void run() {
            clearTouchFocus();
            setState(STATE_IDLE);
            if (listener != null) {
                listener.resetFocus();
            }
        }
    };
    private View preview;
    private CameraEventListener listener;
    private List<String> supportedFocusModes;
    private List<Camera.Area> focusAreas;
    private List<Camera.Area> meteringAreas;
    private boolean locked;
    private boolean focusEnabled;
    private int state = STATE_IDLE;

    public void attachPreview(View preview, CameraEventListener listener) {
        this.preview = preview;
        this.listener = listener;
        listener.onPreviewReady();
    }

    public void applyFocusParameters(Camera.Parameters parameters) {
        supportedFocusModes = parameters.getSupportedFocusModes();
    }

    /** Continuous picture focus where the camera has it, else focus on request. */
    public String getFocusMode() {
        if (supportedFocusModes != null
                && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        }
        return Camera.Parameters.FOCUS_MODE_AUTO;
    }

    public void prepare() {
        setState(STATE_IDLE);
    }

    public void setFocusEnabled(boolean enabled) {
        focusEnabled = enabled;
    }

    /** Focusing is allowed again once the preview runs. */
    public void resume() {
        focusEnabled = true;
    }

    public void onPreviewStopped() {
        handler.removeCallbacks(resetTouchFocus);
        clearTouchFocus();
        setState(STATE_IDLE);
    }

    public void onCameraReleased() {
        onPreviewStopped();
    }

    public boolean getAutoLockValue() {
        return locked;
    }

    public List<Camera.Area> getFocusAreas() {
        return focusAreas;
    }

    public List<Camera.Area> getMeteringAreas() {
        return meteringAreas;
    }

    public boolean isFocusBusy() {
        return state == STATE_FOCUSING || state == STATE_FOCUSING_SNAP_ON_FINISH;
    }

    /** The shutter was pressed. */
    public void requestFocus() {
        if (state == STATE_FOCUSING) {
            setState(STATE_FOCUSING_SNAP_ON_FINISH);
        } else if (focusEnabled && state == STATE_IDLE
                && Camera.Parameters.FOCUS_MODE_AUTO.equals(getFocusMode())) {
            setState(STATE_FOCUSING_SNAP_ON_FINISH);
            listener.startAutoFocus();
        } else {
            capture();
        }
    }

    public void onAutoFocusResult(boolean focused) {
        if (state == STATE_FOCUSING_SNAP_ON_FINISH) {
            setState(focused ? STATE_SUCCESS : STATE_FAIL);
            capture();
        } else if (state == STATE_FOCUSING) {
            locked = focused;
            setState(focused ? STATE_SUCCESS : STATE_FAIL);
            handler.postDelayed(resetTouchFocus, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    /** Focuses and meters on the touched area; returns whether the touch was used. */
    public boolean onTouchFocus(MotionEvent event) {
        if (!focusEnabled || preview == null || listener == null || isFocusBusy()
                || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        int width = preview.getWidth();
        int height = preview.getHeight();
        Matrix cameraToView = new Matrix();
        Util.prepareFocusMatrix(cameraToView, width, height);
        Matrix viewToCamera = new Matrix();
        if (!cameraToView.invert(viewToCamera)) {
            return false;
        }
        // A square of a quarter of the preview's shorter side, kept inside the preview.
        int half = Math.min(width, height) / 8;
        int x = Util.clamp((int) event.getX(), half, width - half);
        int y = Util.clamp((int) event.getY(), half, height - half);
        RectF area = new RectF(x - half, y - half, x + half, y + half);
        viewToCamera.mapRect(area);
        Rect rect = new Rect();
        Util.toRect(area, rect);
        rect.set(Util.clamp(rect.left, -AREA_BOUND, AREA_BOUND), Util.clamp(rect.top, -AREA_BOUND, AREA_BOUND),
                Util.clamp(rect.right, -AREA_BOUND, AREA_BOUND), Util.clamp(rect.bottom, -AREA_BOUND, AREA_BOUND));

        handler.removeCallbacks(resetTouchFocus);
        focusAreas = Collections.singletonList(new Camera.Area(rect, 1));
        meteringAreas = Collections.singletonList(new Camera.Area(new Rect(rect), 1));
        locked = false;
        listener.resetFocus();
        listener.startAutoFocus();
        setState(STATE_FOCUSING);
        return true;
    }

    private void capture() {
        listener.capturePhoto();
        setState(STATE_IDLE);
    }

    private void clearTouchFocus() {
        focusAreas = null;
        meteringAreas = null;
        locked = false;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onFocusStateChanged(newState);
            }
        }
    }
}
