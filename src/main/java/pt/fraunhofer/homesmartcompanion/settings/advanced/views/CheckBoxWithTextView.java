/*
 * Compound row that inflates a layout holding a title, a summary and a checked text view, then
 * fills title and summary from XML attributes at construction. The summary is hidden when its
 * attribute is empty or missing. Callers reach the checked view and the summary view through
 * getters, and can replace the title later.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.fraunhofer.homesmartcompanion.R;

public class CheckBoxWithTextView extends LinearLayout{

    private CheckedTextView checkedTextView;
    private String titleText;
    private TextView titleTextView;
    private TextView summaryTextView;

    public CheckBoxWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CheckBoxWithTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {

        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below search those children.
        View v = inflate(context, R.layout.settings_view_checkbox, this);
        titleTextView = (TextView)v.findViewById(R.id.as_checkbox_text);
        summaryTextView = (TextView)v.findViewById(R.id.as_texts_summary);
        checkedTextView = (CheckedTextView) v.findViewById(R.id.as_checkbox_checkbox);

        // Without attributes, the texts stay as the layout defines them and the summary stays
        // visible.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdvancedSettingsOptions, 0, 0);
            // title attribute
            titleText = a.getString(3);
            titleTextView.setText(titleText);

            // summary attribute
            String summaryText = a.getString(2);

            // isEmpty is true for both null and "", so either case collapses the summary.
            if (!TextUtils.isEmpty(summaryText)) {
                summaryTextView.setText(summaryText);
            } else {
                summaryTextView.setVisibility(GONE);
            }

            // The TypedArray is released only after both strings have been read from it.
            a.recycle();
        }
    }

    public CheckedTextView getCheckedTextView() {
        return checkedTextView;
    }

    public void setTitleText(String titleText) {
        // The title is the only text with a setter here; the summary is changed through
        // getSummaryTextView.
        this.titleText = titleText;
        titleTextView.setText(titleText);
    }

    public TextView getSummaryTextView() {
        return summaryTextView;
    }
}
