/*
 * PreviewFrameLayout is a RelativeLayout that shrinks its measured size to keep a fixed
 * width-to-height ratio, 4:3 by default. setAspectRatio inverts the ratio when the hosting
 * Activity has requested portrait orientation and asks for a new layout pass. onMeasure then fits
 * the largest box of that ratio inside the offered space.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout {

	private double aspectRatio;

	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setAspectRatio(4.0 / 3.0);
	}

	public void setAspectRatio(double ratio) {
		// A zero or negative ratio would break the division in onMeasure, so it is rejected.
		if (ratio <= 0.0) {
			throw new IllegalArgumentException();
		}

		// Outside the layout editor the context is cast to Activity, so the view must be hosted
		// directly by an Activity. In the editor the ratio is never stored.
		if (!isInEditMode()) {
			Activity a = (Activity) getContext();
			int rotation = a.getRequestedOrientation();
			// In portrait the default 4/3 is stored as 0.75, so height exceeds width.
			if (rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				ratio = 1.0 / ratio;

			// A relayout is requested only when the stored ratio actually changes.
			if (aspectRatio != ratio) {
				aspectRatio = ratio;
				requestLayout();
			}
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int previewWidth = MeasureSpec.getSize(widthSpec);
		int previewHeight = MeasureSpec.getSize(heightSpec);

		// The +0.5 rounds to the nearest pixel. With 1000x600 offered and ratio 4/3, 1000 > 800
		// gives width 800. With 600x1000 offered, height becomes (int)(450 + 0.5) = 450.
		if (previewWidth > previewHeight * aspectRatio)
			previewWidth = (int) (previewHeight * aspectRatio + 0.5);
		else
			previewHeight = (int) (previewWidth / aspectRatio + 0.5);

		// Passing EXACTLY specs makes the RelativeLayout lay its children out inside the fitted
		// box rather than the space it was offered.
		super.onMeasure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
	}
}
