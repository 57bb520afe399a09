/*
 * Square-styled text button built on BaseButton by overriding its hooks. It gives centred text of
 * up to two lines, uniform padding equal to the compound-drawable padding, and a minimum width
 * taken from the square button height dimension. It also supplies the confirmation background,
 * text colour and action text appearance.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import pt.fraunhofer.smartcompanion.lib.R;

public class FlatSquareButton extends BaseButton {

    private final static String TAG = FlatSquareButton.class.getSimpleName();

    public FlatSquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        // Runs the base setup first, so the line, ellipsize and width settings below are applied
        // on top of it.
        super.init(context);

        setMaxLines(2);

        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMinWidth(getResources()
                .getDimensionPixelSize(R.dimen.button_flat_square_height));
    }

    @Override
    protected void setupView() {
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void setupLayout() {
        // Uses the compound-drawable gap as padding on all four sides.
        int paddingInPx = getCompoundDrawablePadding();
        setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
    }

    @Override
    protected int getDrawablePadding() {
        return getResources()
                .getDimensionPixelSize(R.dimen.btn_square_drawable_padding);
    }

    @Override
    protected int getBackgroundDrawableResource() {
        return R.drawable.flat_btn_confirmation_selector;
    }

    @Override
    protected int getTextAppearanceStyle() {
        return R.style.ScFlatActionButtonTextAppearance;
    }

    @Override
    protected int getColorStateListResource() {
        return R.color.flat_btn_confirmation_text_color;
    }

    @Override
    protected int getDrawablePosition() {
        return 1;
    }
}
