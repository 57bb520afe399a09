/*
 * Layout that shrinks its measured size to the screen's aspect ratio and forces its children to
 * that exact size. The constructor takes the ratio of display height to width, setAspectRatio
 * inverts it for portrait activities and asks for a new layout when it changes, and onMeasure fits
 * the largest box of that ratio inside the space offered.
 */
package pt.fraunhofer.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class PicturePreviewFrameLayout extends RelativeLayout {
    private double aspectRatio;

    public PicturePreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        setAspectRatio((double) size.y / (double) size.x);
    }

    /**
     * The context must be an Activity, since it is cast to read the requested orientation. In edit
     * mode nothing is stored. For example, a 1080x1920 display gives 1.777…, which portrait
     * inverts to 0.5625.
     */
    public void setAspectRatio(double ratio) {
        if (isInEditMode())
            return;
        //invert the ratio on portrait mode
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            ratio = 1 / ratio;

        // Comparing before storing means an unchanged ratio triggers no new layout pass.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int previewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int previewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Resize the preview frame with correct aspect ratio.
        if (previewWidth > previewHeight * aspectRatio) {
            previewWidth = (int) (previewHeight * aspectRatio + 0.5);
        } else {
            previewHeight = (int) (previewWidth / aspectRatio + 0.5);
        }

        // Ask children to follow the new preview dimension.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY)
        );
    }
}
