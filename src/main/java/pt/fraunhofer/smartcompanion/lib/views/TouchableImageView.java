/*
 * TouchableImageView draws on top of its ItemImageView content: a foreground drawable stretched
 * over the whole view and, while its own selected flag is set, an optional background over the
 * whole view plus a marker centred at its intrinsic size. init loads the three drawables from the
 * view's styleable attributes. onSizeChanged keeps the full-view rectangle, onMeasure computes the
 * centred one, and onDraw paints with both. setState flips the flag and forces a redraw.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;

import pt.fraunhofer.smartcompanion.lib.R;

public class TouchableImageView extends ItemImageView {
	private static final String TAG = TouchableImageView.class.getSimpleName();

	/**
	 * The full-view rectangle from (0,0) to the current size, kept up to date by onSizeChanged.
	 */
	private final Rect viewBounds = new Rect();
	/**
	 * The marker's rectangle, centred in the measured size, recomputed on every onMeasure.
	 */
	private final Rect centerBounds = new Rect();
	private Drawable foregroundDrawable;
	private Drawable selectedItemDrawable;
	private Drawable selectedItemBackground;
	/**
	 * Only setState changes this flag; it only decides whether onDraw paints the selection layers.
	 */
	private boolean selected;

	public TouchableImageView(Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	public TouchableImageView(Context context, final AttributeSet attrs, int style) {
		super(context, attrs, style);
		this.init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.setBackgroundColor(Color.TRANSPARENT);
		// Zero padding lets the drawables' bounds, which start at (0,0), line up with the view's
		// edges.
		this.setPadding(0, 0, 0, 0);

		// Load attributes
		final TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.TouchableImageView, 0, 0);

		// 0 stands for "attribute not set"; getResourceId returns it when an attribute is missing.
		int foregroundResId = 0;
		int selectedItemResId = 0;
		int selectedItemBackgroundResId = 0;

		try {
			// load drawable from xml
			foregroundResId = a.getResourceId(R.styleable.TouchableImageView_foregroundDrawable, 0);
			selectedItemResId = a.getResourceId(R.styleable.TouchableImageView_selectedItemDrawable, 0);
			selectedItemBackgroundResId = a.getResourceId(R.styleable.TouchableImageView_selectedItemBackground, 0);
		} finally {
			// Recycling in finally returns the TypedArray even if reading an attribute throws.
			a.recycle();
		}

		if (foregroundResId != 0) {
			foregroundDrawable = ContextCompat.getDrawable(context, foregroundResId);
			// Registering this view as the drawable's callback lets the drawable ask the view to
			// redraw, for example when it animates.
			if (null != foregroundDrawable) foregroundDrawable.setCallback(this);
		} else {
			Log.w(TAG, "Could not find foreground drawable Id!");
		}

		if (selectedItemResId != 0) {
			selectedItemDrawable = ContextCompat.getDrawable(context, selectedItemResId);
			if (null != selectedItemDrawable) selectedItemDrawable.setCallback(this);

			// The background is only looked up when a selected-item drawable was given, and it
			// gets no callback.
			if (selectedItemBackgroundResId != 0) {
				selectedItemBackground = ContextCompat.getDrawable(context, selectedItemBackgroundResId);
			}

		} else {
			Log.w(TAG, "Could not find foreground drawable Id!");
		}

		this.selected = false;
	}

	/**
	 * Stores the flag and invalidates, so the next onDraw shows or hides the selection layers.
	 */
	public void setState(boolean state) {
		this.selected = state;
		this.invalidate();
	}

	public boolean getState() {
		return this.selected;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// A stateful drawable, such as a selector, is given the view's current states (pressed,
		// focused and so on) so it can change its look.
		if (foregroundDrawable.isStateful()) {
			foregroundDrawable.setState(getDrawableState());
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Centres the marker at its intrinsic size. With a 200x200 measured view and a 48x48
		// marker, left and top are 100 - 24 = 76, giving bounds (76,76,124,124); integer division
		// rounds odd sizes down.
		int selectItemWidth = selectedItemDrawable.getIntrinsicWidth();
		int selectItemHeight = selectedItemDrawable.getIntrinsicHeight();

		final int left = getMeasuredWidth() / 2 - (selectItemWidth / 2);
		final int top = getMeasuredHeight() / 2 - (selectItemHeight / 2);

		centerBounds.set(left, top, left + selectItemWidth, top + selectItemHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Drawn after super.onDraw, so the foreground sits on top of the image.
		foregroundDrawable.setBounds(viewBounds);
		foregroundDrawable.draw(canvas);

		// The background goes under the marker, so it is drawn first.
		if (selected) {
			if (null != selectedItemBackground) {
				selectedItemBackground.setBounds(viewBounds);
				selectedItemBackground.draw(canvas);
			}

			selectedItemDrawable.setBounds(centerBounds);
			selectedItemDrawable.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Kept as a local (0,0,w,h) rectangle, because the canvas in onDraw already uses the
		// view's own coordinates.
		viewBounds.set(0, 0, w, h);
	}

}
