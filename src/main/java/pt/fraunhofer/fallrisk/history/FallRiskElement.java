/*
 * Compound view that inflates a square layout holding an image and a text label, then offers
 * setters for the label text, the image resource and a tint colour. Both constructors inflate the
 * same layout into this view and look up the two children, so every setter depends on that layout
 * containing the ids image and text.
 */
package pt.fraunhofer.fallrisk.history;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.fraunhofer.homesmartcompanion.R;

/**
 * A card showing an icon and a label
 */
public class FallRiskElement extends LinearLayout {
	private ImageView image;
	private TextView label;

	public FallRiskElement(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		// Inflating with this view as the root attaches the layout's children to this
		// LinearLayout, which is why findViewById on this view finds them.
		LayoutInflater.from(context).inflate(R.layout.fallrisk_square_element, this);
		image = findViewById(R.id.image);
		label = findViewById(R.id.text);
	}

	public FallRiskElement(final Context context, final AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		LayoutInflater.from(context).inflate(R.layout.fallrisk_square_element, this, true);
		image = findViewById(R.id.image);
		label = findViewById(R.id.text);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setImage(int resourceId) {
		image.setImageResource(resourceId);
	}

	/**
	 * ColorStateList uses the first state set that matches, in the order given: activated,
	 * focused, pressed, enabled. A card that is pressed but not activated or focused shows
	 * secondary grey, and the other listed states show the given colour.
	 */
	public void setColor(int color) {
		int[][] states = new int[][] {
				new int[] { android.R.attr.state_activated},
				new int[] { android.R.attr.state_focused},
				new int[] { android.R.attr.state_pressed},
				new int[] { android.R.attr.state_enabled}
		};
		int[] colors = new int[] {
				color,
				color,
				ContextCompat.getColor(getContext(), R.color.secondary_grey),
				color
		};
		ColorStateList colorStateList = new ColorStateList(states, colors);
		// Background tint lists exist only from Lollipop (API 21), so on older devices the colour
		// is not applied at all.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			image.setBackgroundTintList(colorStateList);
		}
	}

}
