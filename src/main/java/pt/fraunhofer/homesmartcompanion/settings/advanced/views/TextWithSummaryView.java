/*
 * Two-line settings row with a title, a summary and a separator, populated from XML attributes at
 * construction. The summary starts hidden when its attribute is absent and becomes visible once
 * setSummaryText is called. The title can be set from a string or a string resource. Both texts
 * are also kept in fields, so the getters return them without reading the views.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.fraunhofer.homesmartcompanion.R;

public class TextWithSummaryView extends LinearLayout{

    public static final String LOG_TAG = "TextWithSummaryView"  ;
    private TextView titleTextView;
    private String summaryText;
    private TextView summaryTextView;
    private String titleText;
    private View separatorView;


    public TextWithSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context, attrs);
    }

    public TextWithSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {

        // Inflation itself depends on attrs being non-null, and the setters below rely on the text
        // views found in this branch.
        if (attrs != null) {
            View v = inflate(context, R.layout.settings_row_element, this);
            titleTextView = (TextView)v.findViewById(R.id.as_texts_text);
            summaryTextView = (TextView)v.findViewById(R.id.as_texts_summary);

            separatorView = v.findViewById(R.id.as_texts_separator);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdvancedSettingsOptions, 0, 0);
            // title attribute
            titleText = a.getString(3);
            titleTextView.setText(titleText);

            // summary attribute
            summaryText = a.getString(2);
            summaryTextView.setText(summaryText);
            // Only null hides the summary; an empty string keeps it visible but blank.
            if (summaryText == null) {
                summaryTextView.setVisibility(GONE);
            }
            a.recycle();
        }
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText){
        this.titleText = titleText;
        titleTextView.setText(titleText);
    }
    public void setTitleText(int titleTextResId){
        // The resource id is resolved to text first, so getTitleText returns the string rather
        // than the id.
        this.titleText = getResources().getString(titleTextResId);
        titleTextView.setText(this.titleText);
    }

    public String getSummaryText(){
        return summaryText;
    }

    public void setSummaryText(String summaryText){
        this.summaryText = summaryText;
        summaryTextView.setText(this.summaryText);
        // Visibility is forced so that a summary hidden at construction appears once text is set,
        // even if the new text is null.
        summaryTextView.setVisibility(VISIBLE);
    }

    public TextView getSummaryTextView() {
        return summaryTextView;
    }

}
