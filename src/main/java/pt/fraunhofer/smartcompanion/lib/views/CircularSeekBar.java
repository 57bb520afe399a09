package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import pt.fraunhofer.smartcompanion.lib.R;

/**
 * Ring that fills clockwise from the top with the progress (0 to 100), with an optional badge
 * drawn in its centre.
 */
public class CircularSeekBar extends View {

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;
	private Drawable badge;

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = getResources().getDisplayMetrics().density * 8;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(stroke);
		trackPaint.setColor(ContextCompat.getColor(context, R.color.secondary_grey));
		progressPaint.set(trackPaint);
		progressPaint.setColor(ContextCompat.getColor(context, R.color.primary_color));
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setBadge(int drawableId) {
		badge = ContextCompat.getDrawable(getContext(), drawableId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = trackPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		bounds.set(inset, inset, size - inset, size - inset);
		canvas.drawArc(bounds, 0, 360, false, trackPaint);
		canvas.drawArc(bounds, -90, progress * 3.6f, false, progressPaint);
		if (badge != null) {
			int half = (int) (size / 4);
			int centre = (int) (size / 2);
			badge.setBounds(centre - half, centre - half, centre + half, centre + half);
			badge.draw(canvas);
		}
	}
}
