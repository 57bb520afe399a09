package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import pt.fraunhofer.smartcompanion.lib.R;

/**
 * Panel of action buttons that slides in from the bottom on show() and out on hide().
 */
public class ActionButtonLinearLayout extends LinearLayout {

	public ActionButtonLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
	}

	public void hide() {
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
		setVisibility(View.GONE);
	}
}
