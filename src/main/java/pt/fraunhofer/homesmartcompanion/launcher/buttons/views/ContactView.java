/*
 * Square tile layout for a contact launcher button. After inflation it finds its label, icon and
 * container children, and bind() fills them from a LauncherButton. Touches are handled by hand:
 * the container turns grey while pressed and is restored on release or cancel. A release also
 * raises a click, which starts the button's intent as an activity.
 */
package pt.fraunhofer.homesmartcompanion.launcher.buttons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ContactView extends RelativeLayout {

    private static final String TAG = ContactView.class.getSimpleName();

    private TextView label;
    private ImageView icon;
    private LauncherButton app;
    private FrameLayout container;

    /**
     * Does nothing until bind() has stored a button.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (app != null) {
                String name = app.getAppFacade().getClassName();
                AppLog.logDebugWithTag(TAG, "Launched app: " + name);
                getContext().startActivity(app.createIntent(getContext()));
            }
        }
    };

    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    container.setPressed(true);
                    container.setBackgroundColor(getResources().getColor(R.color.secondary_grey));
                    break;

                // No break here, so after performClick() runs, the cancel branch below also clears
                // the pressed state and restores the background.
                case MotionEvent.ACTION_UP:
                    performClick();
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    container.setPressed(false);
                    container.setBackgroundColor(getResources().getColor(R.color.background_color));
                    break;
                default:
                    break;
            }

            // Returning true for every event keeps the gesture with this listener, so ACTION_UP
            // arrives and the click comes only from performClick() above.
            return true;
        }
    };

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        label = (TextView) findViewById(R.id.label);
        icon = (ImageView) findViewById(R.id.icon);
        container = (FrameLayout) findViewById(R.id.frame_layout_container);

        // Listeners are set after the children are looked up because the touch listener uses
        // container.
        setOnTouchListener(touchListener);
        setOnClickListener(clickListener);
    }

    public void bind(int id, LauncherButton app) {
        // A null button is logged and ignored, so the earlier binding, text and icon stay in
        // place.
        if (app == null) {
            Log.w(TAG, "bind: app is null");
            return;
        }

        this.app = app;

        // Label and icon are read from the button once; later changes on the button need another
        // bind() to show.
        setContentDescription(this.app.getLabel());
        setId(id);
        label.setText(this.app.getLabel());
        icon.setImageDrawable(this.app.getIcon());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the tile as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
