package pt.fraunhofer.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Focusing before a picture and on a tapped spot (job HC2). */
@RunWith(RobolectricTestRunner.class)
public class FocusManagerTest {

    private final List<String> calls = new ArrayList<>();
    private final FocusManager focus = new FocusManager();
    private final FocusManager.CameraEventListener camera = new FocusManager.CameraEventListener() {
        @Override public void startAutoFocus() { calls.add("focus"); }
        @Override public void resetFocus() { calls.add("reset"); }
        @Override public boolean capturePhoto() { calls.add("capture"); return true; }
        @Override public void onFocusStateChanged(int state) { }
        @Override public void onPreviewReady() { }
    };

    @Before
    public void setUp() {
        View preview = new View(RuntimeEnvironment.getApplication());
        preview.layout(0, 0, 800, 600);
        focus.attachPreview(preview, camera);
        focus.prepare();
        focus.resume();
    }

    private void cameraFocuses(String... modes) {
        Camera.Parameters parameters = Camera.open().getParameters();
        parameters.set("focus-mode-values", String.join(",", modes));
        focus.applyFocusParameters(parameters);
    }

    @Test
    public void theShutterFocusesFirstWhereTheCameraFocusesOnRequest() {
        cameraFocuses(Camera.Parameters.FOCUS_MODE_AUTO);
        focus.requestFocus();
        assertTrue(focus.isFocusBusy());
        assertEquals(Arrays.asList("focus"), calls);

        focus.onAutoFocusResult(false);
        assertEquals(Arrays.asList("focus", "capture"), calls);
        assertFalse(focus.isFocusBusy());

        cameraFocuses(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        focus.requestFocus();
        assertEquals(Arrays.asList("focus", "capture", "capture"), calls);
    }

    @Test
    public void aTapFocusesAndLocksOnTheSpotUntilTheFocusIsReset() {
        cameraFocuses(Camera.Parameters.FOCUS_MODE_AUTO);
        long now = SystemClock.uptimeMillis();
        assertTrue(focus.onTouchFocus(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 150, 0)));
        // The tap's square of 150 px, in the camera's coordinates of -1000 to 1000
        assertEquals(new Rect(313, -750, 688, -250), focus.getFocusAreas().get(0).rect);
        assertEquals(Arrays.asList("reset", "focus"), calls);

        focus.requestFocus();
        focus.onAutoFocusResult(true);
        assertEquals(Arrays.asList("reset", "focus", "capture"), calls);

        assertTrue(focus.onTouchFocus(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        focus.onAutoFocusResult(true);
        assertTrue(focus.getAutoLockValue());
        assertEquals(new Rect(-1000, -1000, -625, -500), focus.getMeteringAreas().get(0).rect);

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(focus.getAutoLockValue());
        assertNull(focus.getFocusAreas());
        assertEquals("reset", calls.get(calls.size() - 1));
    }
}
