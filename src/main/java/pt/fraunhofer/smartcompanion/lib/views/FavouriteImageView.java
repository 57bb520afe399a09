/*
 * Draws an ImageView whose top two corners are rounded while the bottom stays square. Without
 * hardware acceleration, the canvas is clipped to a rounded path before the image is drawn. With
 * it, the image is drawn first and the corner areas outside the arcs are painted over in the
 * background color. Radius, corner radii and the acceleration flag are static, so every instance
 * shares them and the latest constructor sets the radius for all.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import pt.fraunhofer.smartcompanion.lib.R;

public class FavouriteImageView extends ImageView {
	
	private static final String TAG = FavouriteImageView.class.getSimpleName();

	/**
	 * SRC_ATOP paints only where the image already left pixels, so the corner fill does not draw
	 * over transparent areas.
	 */
	private static final Xfermode xferMode =
			new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

	private static int cornerRadius;
	private static float[] cornerRadii;

	private static Boolean hardwareAccelerated;


	private final RectF rect;
	private final Path path;
	private final Paint paint;

	private static int backgroundColor;

	@SuppressLint("NewApi")
	public FavouriteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dimension is truncated to int and one pixel is added, so 7.5 becomes 8.
		cornerRadius = (int) getResources().getDimension(R.dimen.buttons_corner_radius) + 1;
		// x/y radius pairs for top-left, top-right, bottom-right and bottom-left, so only the top
		// corners are rounded.
		cornerRadii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 };
		backgroundColor = getResources().getColor(R.color.background_color);
		
		rect = new RectF();
        path = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xferMode);

	}
	
	 @Override
	public void setBackgroundColor(int color) {
		 backgroundColor = color;
		 paint.setColor(backgroundColor);
		 invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The local flag shadows the static field, which is set on the first draw and then reused
		// by every instance.
		boolean hardwareAccelerated = checkHardwareAccelerated(canvas);

		if (!hardwareAccelerated) {
			clipToRoundRect(canvas);
		}

		super.onDraw(canvas);

		if (hardwareAccelerated) {
			drawFavouriteCorner(canvas);
		}
	}

	private void clipToRoundRect(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
		canvas.clipPath(path);
	}

	private void drawFavouriteCorner(Canvas canvas) {
		// Box of side 2r at the origin; the first path covers the area between the top-left
		// quarter arc and the square corner.
		rect.set(0, 0, 2 * cornerRadius, 2 * cornerRadius);
		path.reset();
		path.addArc(rect, 180, 90);
		path.lineTo(0, 0);
		path.lineTo(0, cornerRadius);
		canvas.drawPath(path, paint);

		path.reset();
		// Top-right quarter arc plus its corner, built at the left and then shifted to the right
		// edge by width minus 2r.
		path.arcTo(rect, 270, 90);
		path.lineTo(cornerRadius * 2, 0);
		path.lineTo(cornerRadius, 0);
		path.offset(getWidth() - (cornerRadius * 2), 0);
		canvas.drawPath(path, paint);
	}

	@SuppressLint("NewApi")
	private boolean checkHardwareAccelerated(Canvas canvas) {
		if (hardwareAccelerated == null) {
			hardwareAccelerated = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? false : canvas.isHardwareAccelerated();
		}

		return hardwareAccelerated;
	}
}
