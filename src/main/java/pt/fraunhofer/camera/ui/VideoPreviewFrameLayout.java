package pt.fraunhofer.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * This class embeds SurfaceView and controls its aspect ratio.
 * Normally, its aspect ratio is determined by its children (SurfaceView).
 * But as we want a controllable preview, we set it to a given aspect ratio.
 *
 * NOTE: To use this class, the preview size of its child, SurfaceView,
 *       must be able to enclose a rectangle area of the given ratio.
 */
public class VideoPreviewFrameLayout extends RelativeLayout {

    /**
     * Width divided by height. In portrait it holds the inverse of the ratio that was passed in.
     */
    private double aspectRatio;

    public VideoPreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAspectRatio(4.0 / 3.0);
    }

    /**
     * If the ratio is different than the current aspect ratio, the view is forced to
     * resize. Does nothing in edit mode.
     * @param ratio Aspect ratio
     */
    public void setAspectRatio(double ratio) {
        if (!isInEditMode()) {
            // getContext() must be an Activity. In portrait the ratio is inverted, e.g. 4/3
            // becomes 0.75.
            if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ratio = 1.0 / ratio;
            }

            if (aspectRatio != ratio) {
                aspectRatio = ratio;
                requestLayout();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the values we should use to layout
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Grows one side so the frame covers the offered space at the target ratio. For example,
        // 1000x600 at 4/3 gives a height of (int)(750 + 0.5) = 750. Adding 0.5 rounds instead of
        // truncating.
        if (width > height * aspectRatio) {
            height = (int) (width / aspectRatio + 0.5);
        } else {
            width = (int) (height * aspectRatio + 0.5);
        }

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
