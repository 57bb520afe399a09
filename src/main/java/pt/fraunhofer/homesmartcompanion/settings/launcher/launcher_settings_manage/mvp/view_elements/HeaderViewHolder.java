/*
 * Holds a header row and shows the title of the item it is bound to.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Generic {@link RecyclerView.ViewHolder} for a titleView
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;

    public HeaderViewHolder(View itemView) {
        super(itemView);

        // The inflated root view itself must be a TextView, or this cast throws
        // ClassCastException.
        this.titleView = (TextView) itemView;
    }

    public void bind(ILauncherSettingsItem item) {
        titleView.setText(item.getTitle());
    }
}
