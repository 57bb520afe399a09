/*
 * Round button that reports presses to an OnPressListener and repeats them while held. A touch
 * listener posts a repeater one second after the finger goes down, and the repeater then re-posts
 * itself every 200 ms. Lifting the finger stops it and, if it never fired, reports one press. For
 * example, holding for 1.5 s reports presses at 1.0, 1.2 and 1.4 s and none on release.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FlatRoundPickerButton extends FlatRoundButton {

	private static final String TAG = FlatRoundPickerButton.class.getSimpleName();

	public interface OnPressListener {
		public void onPress();
	}


	private OnPressListener pressListener;

	private final long initialDelay = 1000;
	private final long repeatDelay = 200;


	public FlatRoundPickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		attachTouchListener();
	}
	public void attachTouchListener(){
		this.setOnTouchListener(new OnTouchListener() {
			Handler handler = new Handler();
			int tapCount = 0;

			final Runnable repeater = new Runnable() {
				public void run() {
					tapCount++;
					pressListener.onPress();
					handler.postDelayed(this, repeatDelay);
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					handler.postDelayed(repeater, initialDelay);
					tapCount = 0;
					break;
				case MotionEvent.ACTION_UP:
					handler.removeCallbacks(repeater);
					// A single press only when the repeater has not fired yet
					if (tapCount == 0) {
							pressListener.onPress();
					}
					break;
					case MotionEvent.ACTION_CANCEL:
						handler.removeCallbacks(repeater);
						break;
				}
				// Returning false leaves the event to the button's own handling, so pressed state
				// and click listeners still work.
				return false;
			}
		});
	}
	public void setOnPressListener(OnPressListener listener){
		pressListener = listener;
	}
}
