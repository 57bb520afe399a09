package pt.fraunhofer.smartcompanion.lib.services;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public abstract class MessageDialog<T extends FixedDialogsService>
        extends DismissibleDialog<T> {
    public static final String TAG = "a";

    private TextView messageView;

    private ImageView iconView;

    private LinearLayout buttonsLayout;

    private CharSequence title;

    private CharSequence message;

    @Override
    public boolean start(T service) {
        boolean r = super.start(service);

        setupViews(service.getApplicationContext());

        return r;
    }

    @Override
    public void stop(T service) {
        super.stop(service);

        // References are cleared so the removed views are not kept alive until the next start.
        title = null;
        message = null;
        messageView = null;
        iconView = null;
        buttonsLayout = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_activity;
    }

    private void setupViews(Context context) {
        ViewGroup view = rootView;

        messageView = (TextView) view.findViewById(R.id.dialogMessage);
        iconView = (ImageView) view.findViewById(R.id.dialogIcon);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.buttonsLayout);

        AndroidUtils.applyStrokeBackground(view, ContextCompat.getColor(context, R.color.alarms), R.drawable.dialog, R.dimen.dialog_border, context.getResources());
    }

    /**
     * Only valid between start and stop, because messageView is null outside that span.
     */
    public void setMessage(CharSequence message) {
        this.message = message;

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    @SuppressWarnings("deprecation")
    public void addButton(Context context, int id, String label, int color) {
        FlatButton button = new FlatButton(context, id, label, ContextCompat.getDrawable(context, color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Buttons after the first get a top margin to separate them.
        if (buttonsLayout.getChildCount() > 0) {
            // Add a margin to distinguish the buttons in case we are adding more than one
            params.setMargins(0, context.getResources().getDimensionPixelSize(
                    R.dimen.action_buttons_separation_margin), 0, 0);
        }
        button.setLayoutParams(params);
        // All action buttons share this id. The click listener uses it to recognise them.
        button.setId(R.id.buttonsLayout);
        // The tag is the position at insertion, so the first button is 0 and the second is 1.
        // onButtonClick receives this position, not the id argument.
        button.setTag(buttonsLayout.getChildCount());
        button.setOnClickListener(buttonClickListener);
        buttonsLayout.addView(button);
    }

    public void addButtonFromResource(Context context, int id, int resId, int color) {
        addButton(context, id, context.getString(resId), color);
    }

    public abstract void onButtonClick(int id);

    protected void hideButtons() {
        buttonsLayout.setVisibility(View.GONE);
    }

    public ImageView getIconView() {
        return iconView;
    }

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buttonsLayout) {
                int position = (int) view.getTag();

                AppLog.logDebugWithTag(TAG, "onActionButtonClick: dialog button at position " + position);

                onButtonClick(position);
            }
        }
    };
}
