/*
 * Image button that stays square, tints its icon and picks a background selector by a buttonType
 * attribute. Construction reads the BaseButton styleable once. The type is read first because both
 * the icon tint and the background switch on it, followed by the icon, the background and the
 * click callback name. That name, from android:onClick or a default, is wrapped in
 * BaseButton.AttributeClickListener. setIconResource applies the same tint to an icon set later
 * from code.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;

public class FlatRoundButton extends AppCompatImageButton {

    private static final String TAG = FlatSquareButton.class.getSimpleName();

    /**
     * Style selector: 1, 4, 5 and 6 pick their own background and tint, while 0 and every other
     * value use the neutral pair.
     */
    private int buttonType;

    public FlatRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is used for both dimensions so the button stays square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes nothing is read, so no type, background, icon or click listener is
        // set.
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.BaseButton, 0, 0);

            try {
                applyAttributes(a);
            } finally {
                a.recycle();
            }
        }
    }

    private void applyAttributes(TypedArray attributes) {
        try {
            buttonType = attributes
                    .getInteger(R.styleable.BaseButton_buttonType, 0);
        } catch (UnsupportedOperationException e) {
            buttonType = 0;
        }

        Drawable icon = attributes.getDrawable(R.styleable.BaseButton_icon_button);
        if (icon != null) {
            setImageDrawable(tintIcon(icon));
            // Lets the view adjust its bounds to keep the icon's aspect ratio.
            setAdjustViewBounds(true);
        }

        setBackgroundResource(getBackgroundSelector());

        String onClickAction = attributes
                .getString(R.styleable.BaseButton_android_onClick);
        if (onClickAction == null) {
            // This is the callback name used when the layout gives no android:onClick.
            onClickAction = "onActionButtonClick";
        }

        setOnClickListener(onClickAction);
    }

    public void setIconResource(final Context context, final int iconRes){
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(context,iconRes));
        setImageDrawable(tintIcon(icon));
        setAdjustViewBounds(true);
    }

    @SuppressLint("NewApi")
    private Drawable tintIcon(Drawable icon) {
        ColorStateList tint = ContextCompat.getColorStateList(getContext(), getIconTint());
        // mutate gives this drawable its own state, so tinting does not change other drawables
        // loaded from the same resource.
        icon.mutate();

        if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            icon.setTintList(tint);
            // SRC_IN keeps the icon's shape from its alpha and replaces its colour with the tint,
            // which can vary by state such as pressed or disabled.
            icon.setTintMode(PorterDuff.Mode.SRC_IN);

        } else {
            // Before API 21, tinting goes through a DrawableCompat wrapper, which is returned in
            // place of the original drawable.
            icon = DrawableCompat.wrap(icon);

            DrawableCompat.setTintList(icon, tint);
            DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
        }

        return icon;
    }

    private int getBackgroundSelector() {
        switch (buttonType) {
            case 1:
                return R.drawable.flat_round_btn_confirmation_selector;
            case 4:
                return R.drawable.flat_round_btn_back_selector;
            case 5:
                return R.drawable.date_button_selector;
            case 6:
                return R.drawable.question_button_selector;
            default:
                return R.drawable.flat_round_btn_neutral_selector;
        }
    }

    private int getIconTint() {
        switch (buttonType) {
            case 1:
                return R.color.flat_btn_confirmation_text_color;
            case 4:
                return R.color.flat_btn_back_text_color;
            case 5:
                return R.color.flat_btn_date_icon_color;
            case 6:
                return R.color.flat_btn_question_icon_color;
            default:
                return R.color.flat_btn_neutral_text_color;
        }
    }

    protected void setOnClickListener(String callbackMethod) {
        setOnClickListener(new BaseButton.AttributeClickListener(this, callbackMethod));
    }
}
