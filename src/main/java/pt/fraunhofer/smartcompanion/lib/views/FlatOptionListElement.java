/*
 * Builds a selectable list row by inflating one of four layouts into this RelativeLayout, chosen
 * by an element type, then finding its label, second label, icon, checkbox and end separator by
 * id. The XML constructors read the type and content from the FlatOptionListElement styleable,
 * inflate, bind and then recycle the typed array. The int constructor takes the type directly and
 * only inflates, leaving content to setLabel, setSubLabel and setChecked. Check state lives in the
 * inner checkbox, which is made non-clickable so the row itself is what the user taps.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;
import pt.fraunhofer.smartcompanion.lib.views.spinners.FlatCheckBox;

/**
 * This is a flat list element, usable in list of elements to select/unselect. It can contain a
 * label/title for the item and a checkbox.
 */
public class FlatOptionListElement extends RelativeLayout {

    private final static String TAG = FlatOptionListElement.class.getSimpleName();

    private TextView label;
    private TextView subLabel;
    private ImageView icon;
    private FlatCheckBox checkBox;
    private LayoutInflater inflater;
    /**
     * Layout selector: 0 is the icon row, 1 the icon row with a second label, 2 the toggle row and
     * 3 the action row. It is read from the elementType attribute or passed to the int
     * constructor.
     */
    private int elementType;
    /**
     * Set by readElementType and read by bindContent, then recycled at the end of
     * initFromAttributes, so it must not be read after construction.
     */
    private TypedArray attributes;
    private View endSeparator;
    private boolean hasEndLine = false;

    public FlatOptionListElement(Context context, int typeList) {
        super(context);
        setElementType(context,typeList);
    }

    public FlatOptionListElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public FlatOptionListElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        // The array must be recycled once it has been read; the finally block does that even when
        // inflation or binding throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.FlatOptionListElement, 0, 0);

        inflater = LayoutInflater.from(context);

        try {
            // Order matters: the type picks the layout, and bindContent needs the views that
            // inflateLayout looks up.
            readElementType(a);
            inflateLayout();
            bindContent();
        } finally {
            a.recycle();
        }

    }

    private void inflateLayout() {
        int layoutId = 0;
        switch (elementType) {
            case 0:
                layoutId = R.layout.flat_option_icon_list_element;
                break;
            case 1:
                layoutId = R.layout.flat_option_icon_sub_lable_element;
                break;
            case 2:
                layoutId = R.layout.flat_option_toggle_list_element;
                break;
            case 3:
                layoutId = R.layout.flat_option_action_list_element;
                break;
        }

        // Attaches the chosen layout as children of this view, so the ids looked up below resolve
        // inside it.
        inflater.inflate(layoutId, this, true);

        label = (TextView) findViewById(R.id.label);
        icon = (ImageView) findViewById(R.id.image);

        checkBox = (FlatCheckBox) findViewById(R.id.check_item);
        // Taps go to the row rather than the checkbox; callers change the state through
        // toggleCheck or setChecked.
        checkBox.setClickable(false);

        subLabel = (TextView) findViewById(R.id.second_label);
        endSeparator = findViewById(R.id.end_separator);

        applyLayoutStyle();
    }

    public FlatCheckBox getCheckBox(){
        return checkBox;
    }

    public void setLabel(String value) {
        label.setText(value);
    }

    public void setSubLabel(String value){
        // Showing a second label caps the main label at one line so both fit in the row.
        label.setMaxLines(1);
        subLabel.setVisibility(VISIBLE);
        subLabel.setText(value);
    }

    public TextView getSubLabel(){
        return subLabel;
    }

    public boolean isChecked() {
        // Returns false when the inflated layout had no checkbox view.
        return checkBox != null && checkBox.isChecked();
    }

    public void toggleCheck(){
        checkBox.toggle();
    }

    public void setChecked(boolean checked){
        checkBox.setChecked(checked);
    }

    private void setElementType(Context context, int typeList){
        elementType = typeList;
        inflater = LayoutInflater.from(context);
        inflateLayout();
    }

    private void applyLayoutStyle(){
        float pixelRatio = getResources().getDisplayMetrics().density;

        // Sets a minimum row height of 65 dp and 10 dp side padding, converted to pixels with the
        // screen density.
        setMinimumHeight(AndroidUtils.dpToPx(pixelRatio, 65));

        setBackground(
                ContextCompat.getDrawable(getContext(), R.drawable.notification_list_item_selector));

        int leftRightMargin = AndroidUtils.dpToPx(pixelRatio, 10);

        setPadding(leftRightMargin, 0, leftRightMargin, 0);
    }

    private void readElementType(TypedArray a) {
        attributes = a;
        try {
            elementType = attributes.getInteger(
                    R.styleable.FlatOptionListElement_elementType, 0);
        } catch (UnsupportedOperationException e) {
            elementType = 0;
        }
    }

    private void bindContent() {
        CharSequence labelText = attributes
                .getText(R.styleable.FlatOptionListElement_elementText);
        CharSequence SubLabelText = attributes
                .getText(R.styleable.FlatOptionListElement_elementSubText);
        Drawable iconDrawable = attributes
                .getDrawable(R.styleable.FlatOptionListElement_elementIcon);
        hasEndLine = attributes.getBoolean(R.styleable.FlatOptionListElement_endLiner,false);

        if (label != null) {
            label.setText(labelText);
        }


        // The second label keeps its layout-defined visibility unless non-empty text was supplied.
        if(subLabel != null && !TextUtils.isEmpty(SubLabelText)){
            label.setMaxLines(1);
            subLabel.setVisibility(VISIBLE);
            subLabel.setText(SubLabelText);
        }

        if (iconDrawable != null && icon != null)
            icon.setImageDrawable(iconDrawable);
         else
            icon.setVisibility(GONE);

        // The separator under the row is hidden unless endLiner is true.
        endSeparator.setVisibility(hasEndLine ? VISIBLE : GONE);
    }

    public void expandSubLabel(){
        // Lets the second label wrap to as many as 20 lines.
        subLabel.setMaxLines(20);
    }
}
