/*
 * Holds one grid cell's label, notification badge and icon, fills them from an AppEntry and
 * reports taps to the listener by adapter position.
 */
package pt.fraunhofer.homesmartcompanion.launcher.launcher_disabled_activities.glp_non_launcher_activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pt.fraunhofer.homesmartcompanion.R;

public class GlpNonLauncherAppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final String TAG = GlpNonLauncherAppHolder.class.getSimpleName();
    @BindView(R.id.label)
    public TextView mLabel;
    @BindView(R.id.notifications)
    public TextView mNotifications;
    @BindView(R.id.icon)
    public ImageView mIcon;
    private OnAppClickListener listener;

    public GlpNonLauncherAppHolder(View itemView, OnAppClickListener listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
    }

    /**
     * The badge is shown empty when the entry has notifications and is removed from the layout
     * otherwise. notifications is unboxed here; the AppEntry constructor sets it from a primitive.
     */
    public void bind(AppEntry app) {
        mLabel.setText(app.label);
        if (app.notifications) {
            mNotifications.setText("");
            mNotifications.setVisibility(View.VISIBLE);
        } else {
            mNotifications.setVisibility(View.GONE);
        }
        mIcon.setImageDrawable(app.icon);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition can return NO_POSITION (-1) for a cell being removed, and the
        // activity ignores that value.
        listener.onItemClick(getAdapterPosition());
    }
}
