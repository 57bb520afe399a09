package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class LauncherSettingsManagerHeaderHolder extends RecyclerView.ViewHolder {
    private TextView mHeaderView;

    /**
     * Parametrized constructor
     * @param view - the header text view
     */
    public LauncherSettingsManagerHeaderHolder(View view) {
        super(view);
        // The header layout's root must itself be a TextView, or this cast fails.
        mHeaderView = (TextView) view;
    }

    /**
     * Method to be called when the universal views are binding
     * @param item - item to be binded in the view
     */
    public void onBind(ILauncherSettingsItem item) {
        // Only the label is shown. Header items have no icon or selection.
        mHeaderView.setText(item.getLabel());
    }
}
