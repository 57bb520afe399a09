/*
 * Provides a flat button whose background, text appearance and text colors come from one of seven
 * fixed styles chosen by a numeric type. The type comes either from the buttonType XML attribute
 * in applyTypedArray or from the code constructor. applyStyle maps it to a ButtonStyle, and the
 * resource getters then read that style. Gravity and padding depend on whether a drawable is
 * present, and measured height is capped at a fixed dimension.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import pt.fraunhofer.smartcompanion.lib.R;

public class FlatButton extends BaseButton {
	private final static String TAG = FlatButton.class.getSimpleName();

	protected ButtonStyle style;

	public FlatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Removes the default Lollipop state list animator, so pressing does not raise the
		// button's elevation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setStateListAnimator(null);
		}
	}

	public FlatButton(Context context, int btnType, String btnText, Drawable btnDrawable) {
		super(context);
		// Sets style first, because the resource getters dereference it and it must exist before
		// anything reads them.
		applyStyle(btnType);
		setText(btnText);
		setDrawable(btnDrawable);
		init(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setStateListAnimator(null);
		}
		setOnClickListener("onActionButtonClick");
	}

	@Override
	protected void applyTypedArray(Context context, TypedArray arr) {
		int styleNum;
		try {
			// A missing attribute gives type 0 (neutral); a value that cannot be read as an
			// integer also falls back to 0.
			styleNum = arr.getInteger(R.styleable.BaseButton_buttonType, 0);
		} catch (UnsupportedOperationException ex){
			styleNum = 0;
		}
		// Applied before the superclass call so style is already assigned if anything that call
		// triggers reads the resource getters.
		applyStyle(styleNum);
		super.applyTypedArray(context, arr);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		setMinHeight(getResources().getDimensionPixelSize(R.dimen.btn_flat_min_height));
	}

	private void applyStyle(int buttonType) {
		// Each call builds a fresh ButtonStyle; an unknown type such as 7 or -1 is treated as
		// neutral.
		switch (buttonType) {
		case 0:
			style = neutralStyle();
			break;
		case 1:
			style = confirmationStyle();
			break;
		case 2:
			style = rejectStyle();
			break;
		case 3:
			style = answerStyle();
			break;
		case 4:
			style = backStyle();
			break;
		case 5:
			style = dateStyle();
			break;
		case 6:
			style = questionStyle();
			break;
        default:
            style = neutralStyle();
            break;
		}
	}

	@Override
	protected void setupView() {
		// gravity based on having a drawable
		if (getDrawable() == null) {
			setGravity(Gravity.CENTER);
		} else {
			setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		}
	}

	@Override
	protected void setupLayout() {
		// padding based on having a drawable
		final int padding = getCompoundDrawablePadding();

		if (getDrawable() == null) {
			// Without a drawable both sides get the compound drawable padding; with one, only the
			// left side does, leaving the right edge flush.
			setPadding(padding, 0, padding, 0);
		} else {
			setPadding(padding, 0, 0, 0);
		}
	}

	@Override
	protected int getDrawablePadding() {
		return getResources().getDimensionPixelSize(R.dimen.btn_flat_drawable_padding);
	}

	@Override
	protected int getBackgroundDrawableResource() {
		return style.backgroundResource;
	}

	@Override
	protected int getTextAppearanceStyle() {
		return style.textAppearance;
	}

	@Override
	protected int getColorStateListResource() {
		return style.colorStateList;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The height spec becomes AT_MOST this dimension, so the button may be shorter but never
		// taller than it, whatever the parent offers; the width spec passes through unchanged.
		final int buttonHeight = getResources().getDimensionPixelSize(R.dimen.button_flat_height);
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(buttonHeight, View.MeasureSpec.AT_MOST));

		// Gravity is rechecked after each measure, so a drawable set later still switches the text
		// between centered and start-aligned.
		setupView();
	}

	private static ButtonStyle neutralStyle() {
		return new ButtonStyle(0, R.drawable.flat_btn_neutral_selector,
				R.style.ScFlatNeutralTextAppearance, R.color.flat_btn_neutral_text_color);
	}

	private static ButtonStyle confirmationStyle() {
		return new ButtonStyle(1, R.drawable.flat_btn_confirmation_selector,
				R.style.ScFlatConfirmationTextAppearance, R.color.flat_btn_confirmation_text_color);
	}

	private static ButtonStyle rejectStyle() {
		return new ButtonStyle(2, R.drawable.flat_btn_reject_selector,
				R.style.ScFlatRejectActionButtonTextAppearance, R.color.flat_btn_reject_text_color);
	}

	private static ButtonStyle answerStyle() {
		return new ButtonStyle(3, R.drawable.answer_button_selector,
				R.style.ScFlatAnswerTextAppearance, R.color.flat_btn_answer_icon_color);
	}

	private static ButtonStyle backStyle() {
		return new ButtonStyle(4, R.drawable.flat_round_btn_back_selector,
				R.style.ScFlatConfirmationTextAppearance, R.color.flat_btn_back_text_color);
	}

	private static ButtonStyle dateStyle() {
		return new ButtonStyle(5, R.drawable.date_button_selector,
				R.style.ScFlatConfirmationTextAppearance, R.color.flat_btn_date_icon_color);
	}

	private static ButtonStyle questionStyle() {
		return new ButtonStyle(6, R.drawable.question_button_selector,
				R.style.ScFlatConfirmationTextAppearance, R.color.flat_btn_question_icon_color);
	}

	/**
	 * Bundles the three resource ids a style supplies; id repeats the type number that selected
	 * it.
	 */
	static final class ButtonStyle {

		protected final int id;
		final int backgroundResource;
		final int textAppearance;
		final int colorStateList;

		ButtonStyle(int id, int backgroundResource, int textAppearance, int colorStateList) {
			this.id = id;
			this.backgroundResource = backgroundResource;
			this.textAppearance = textAppearance;
			this.colorStateList = colorStateList;
		}
	}

	@Override
	protected int getDrawablePosition() {
		return 0;
	}
}
