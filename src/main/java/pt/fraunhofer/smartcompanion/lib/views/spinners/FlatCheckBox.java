package pt.fraunhofer.smartcompanion.lib.views.spinners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import pt.fraunhofer.smartcompanion.lib.R;

/**
 * Check box with the library's flat look. Type 0 is the check box, any other type the round
 * (radio-like) mark.
 */
public class FlatCheckBox extends CheckBox {

	public FlatCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCheckBoxType(0);
	}

	public void setCheckBoxType(int type) {
		setButtonDrawable(type == 0 ? R.drawable.flat_checkbox : R.drawable.flat_radio_btn);
	}
}
