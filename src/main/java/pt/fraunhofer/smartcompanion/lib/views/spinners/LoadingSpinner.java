package pt.fraunhofer.smartcompanion.lib.views.spinners;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import pt.fraunhofer.smartcompanion.lib.R;

/**
 * Busy indicator: shows the loading_spinner drawable and runs it when it is an animation.
 */
public class LoadingSpinner extends ImageView {

	public LoadingSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.loading_spinner);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Drawable drawable = getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
	}
}
