/*
 * Tile view for a generic launcher button, with a label, an icon, an icon background and a
 * notification badge. bind() copies the button's label, lets the button draw its own icon, sets
 * the badge and installs the click and touch listeners. A press greys the icon background; a
 * release, cancel or outside touch reapplies the icon and restores the background. A click hands
 * the hosting activity to the button's own onClick.
 */
package pt.fraunhofer.homesmartcompanion.launcher.buttons.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;

public class LauncherAppView extends RelativeLayout {

    private static final String TAG = LauncherAppView.class.getSimpleName();

    private TextView label;
    private ImageView icon;
    private TextView notifications;
    private View iconBackground;
    private LauncherButton app;

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast requires the view to sit in a FragmentActivity; listeners are only set by
            // bind(), so app is non-null here.
            FragmentActivity context = (FragmentActivity) getContext();
            app.onClick(context);
        }
    };

    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressedBackground();
                    // DOWN must be consumed, or the later UP would not reach this listener.
                    return true;

                // No return here, so UP also runs the reset below, after the click.
                case MotionEvent.ACTION_UP:
                    performClick();
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    resetIcon();
                    return true;
            }
            // Other actions, such as moves, are left to the default handling.
            return false;
        }
    };

    public LauncherAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        label = (TextView) findViewById(R.id.label);
        icon = (ImageView) findViewById(R.id.icon);
        notifications = (TextView) findViewById(R.id.notifications);
        iconBackground = findViewById(R.id.icon_bg);
    }

    public void bind(int id, LauncherButton app) {
        if (app == null) {
            Log.w(TAG, "bind: app is null");
            return;
        }

        this.app = app;

        final String sLabel = this.app.getLabel();
        setId(id);
        setContentDescription(sLabel);
        label.setText(sLabel);
        // The button decides how the icon is drawn; the call center button, for example, starts an
        // asynchronous image load into it.
        this.app.applyIcon(icon);
        setNotificationBadge(this.app.hasNotification(), this.app.isSelected());
        // Listeners are installed only after a successful bind, so the click listener never sees a
        // null button.
        setOnClickListener(clickListener);
        setOnTouchListener(touchListener);
    }

    public void setNotificationBadge(boolean content, boolean selected) {
        // Selected wins over content: selected=true shows "!" whatever content is, content alone
        // shows an empty badge, and neither hides it.
        if (selected) {
            notifications.setVisibility(VISIBLE);
            notifications.setText("!");
        } else if (content) {
            notifications.setVisibility(VISIBLE);
            notifications.setText("");
        } else {
            notifications.setVisibility(GONE);
            notifications.setText("");
        }
    }

    private void resetIcon() {
        // Reapplying through the button redraws the icon after the press, including any padding or
        // image the button sets.
        app.applyIcon(icon);
        iconBackground.setBackgroundColor(getResources().getColor(R.color.background_color));
    }

    private void setPressedBackground() {
        iconBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.secondary_grey));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the width spec for both dimensions, which keeps the tile square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
