/*
 * Divider header that inflates a layout and, when XML attributes are given, sets its text from the
 * title attribute.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.fraunhofer.homesmartcompanion.R;

public class SectionDividerView extends RelativeLayout {

    private String dividerText;
    private TextView dividerTextView;

    public SectionDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context, attrs);
    }

    public SectionDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs);

    }

    private void initViews(Context context, AttributeSet attrs) {

        View v = inflate(context, R.layout.settings_rl_helperdivider, this);

        // When attrs is null, dividerTextView is never assigned and the divider keeps the layout's
        // own text; no method changes it afterwards.
        if (attrs != null) {

            dividerTextView = (TextView)v.findViewById(R.id.as_divider_text);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdvancedSettingsOptions, 0, 0);
            // title attribute
            dividerText = a.getString(3);
            // A missing title attribute gives null here, which TextView displays as empty text.
            dividerTextView.setText(dividerText);

            a.recycle();
        }
    }

}
