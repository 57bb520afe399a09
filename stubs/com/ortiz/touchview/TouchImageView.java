/*
 * Stand-in for MikeOrtiz's TouchImageView (com.ortiz.touchview), which no registry reached here
 * serves: an ImageView that a two-finger pinch zooms (1x to 4x) around the fingers and one finger
 * pans, with the one member the gallery calls, resetZoom().
 */
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoomLevel = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / zoomLevel, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoomLevel));
                zoomLevel *= factor;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                showZoom();
                return true;
            }
        });
    }

    public void resetZoom() {
        zoomLevel = 1f;
        zoom.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    private void showZoom() {
        if (zoomLevel == 1f) {
            resetZoom();
            return;
        }
        Matrix fitted = new Matrix(getImageMatrix());
        setScaleType(ScaleType.MATRIX);
        fitted.postConcat(zoom);
        setImageMatrix(fitted);
        zoom.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 1 && zoomLevel > 1f && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
            showZoom();
        }
        lastX = event.getX();
        lastY = event.getY();
        return super.onTouchEvent(event) || zoomLevel > 1f || event.getPointerCount() > 1;
    }
}
