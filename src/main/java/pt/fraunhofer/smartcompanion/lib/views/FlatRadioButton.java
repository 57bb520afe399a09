/*
 * Styles a radio button with a flat button drawable, a fixed text appearance and left and vertical
 * padding chosen partly by API level; both constructors run the same setup.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;

public class FlatRadioButton extends RadioButton {
    private final static String TAG = FlatRadioButton.class.getSimpleName();

    public FlatRadioButton(final Context context) {
        super(context);

        initAttributes(context, null);
    }

    public FlatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(final Context context, final AttributeSet attrs) {
        setButtonDrawable(R.drawable.flat_radio_btn);
        applyTextAppearance(context, R.style.ScFlatTextAppearance);
        applyPadding();
    }

    private void applyTextAppearance(Context context, int textAppearanceStyle) {
        if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.M)) {
            // The one-argument setTextAppearance exists only from API 23, so older versions need
            // the Context overload.
            setTextAppearance(textAppearanceStyle);
        } else {
            setTextAppearance(context, textAppearanceStyle);
        }
    }

    private void applyPadding() {
        // The gap between the button drawable and the text comes from one of two dimensions, split
        // at API 17 (JELLY_BEAN_MR1). The same vertical padding goes on top and bottom, and the
        // right padding is zero.
        int radioButtonLeftPadding =
                AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1) ?
                        getResources().getDimensionPixelSize(R.dimen
                                .radio_button_text_left_padding_4_2) :
                        getResources().getDimensionPixelSize(R.dimen
                                .radio_button_text_left_padding_pre_4_2);

        int radioButtonVerticalPadding = getResources().getDimensionPixelSize(
                R.dimen.radio_buttons_vertical_padding);

        setPadding(radioButtonLeftPadding, radioButtonVerticalPadding,
                0, radioButtonVerticalPadding);
    }
}
