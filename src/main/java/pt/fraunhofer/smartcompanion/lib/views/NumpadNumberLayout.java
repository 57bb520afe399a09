/*
 * Number pad key: a container holding one generated TextView that shows the android:text from the
 * layout on a circular transition background. Touch down shrinks the whole key and starts the
 * background transition, and touch up reverses both. After the first layout pass the text view is
 * resized to a square of the container's smaller side. Click listeners set on the container are
 * given to the text view.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.fraunhofer.smartcompanion.lib.R;

/**
 * Number pad number layout.
 */
public class NumpadNumberLayout extends LinearLayout {

	private final static String TAG = NumpadNumberLayout.class.getSimpleName();

	private TextView numberView;

	public NumpadNumberLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public NumpadNumberLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		final TransitionDrawable transition = (TransitionDrawable) ContextCompat.getDrawable(context,
				R.drawable.background_circle_selector);

		numberView = new TextView(context);
		addView(numberView);

		// The text view takes the container's id, which the super constructor has already read
		// from the layout attributes.
		numberView.setId(getId());

		numberView.setBackground(transition);
		numberView.setTextColor(ContextCompat.getColor(context, R.color.text_color));
		numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.text_num_pad_size));
		numberView.setGravity(Gravity.CENTER);
		// This is a one-entry attribute array, so index 0 is android:text.
		final TypedArray textAttrs = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
		numberView.setText(textAttrs.getText(0));
		textAttrs.recycle();
		numberView.setClickable(true);
		numberView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						// animate() here belongs to the container, so the whole key scales to 90
						// percent in 50 ms.
						animate().scaleX(0.9f).scaleY(0.9f).setDuration(50);
						transition.startTransition(50);
						break;
					case MotionEvent.ACTION_UP:
						animate().scaleX(1.0f).scaleY(1.0f).setDuration(400);
						transition.reverseTransition(500);
						break;
					default:
				}

				// Returning false lets the text view go on to handle the tap and call its click
				// listener.
				return false;
			}
		});
		numberView.post(new Runnable() {
			@Override
			public void run() {
				// Posted so the container has been measured first; a 120×90 key gets a 90×90 text
				// view.
				int minDimension = Math.min(getHeight(), getWidth());

				numberView.setLayoutParams(
						new LinearLayout.LayoutParams(minDimension, minDimension));
			}
		});

		setGravity(Gravity.CENTER);
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		numberView.setOnClickListener(onClickListener);
	}
}
