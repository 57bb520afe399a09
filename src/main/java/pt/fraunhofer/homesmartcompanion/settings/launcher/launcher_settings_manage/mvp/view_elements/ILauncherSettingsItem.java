package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements;

import android.graphics.drawable.Drawable;

import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;

/**
 * A row of the launcher settings list. getViewType returns a RowType ordinal, and the adapter uses
 * it to choose between the header layout and the item layout, so every implementation must return
 * one of those ordinals.
 */
public interface ILauncherSettingsItem {

    /**
     * Get the title
     *
     * @return the title
     */
    String getTitle();

    /**
     * Get the Icon {@link Drawable}
     *
     * @return the icon to show
     */
    Drawable getIcon();

    /**
     * Get the Button
     *
     * @return the Button to show the informations
     */
    LauncherButton getButton();

    /**
     * Get the Row/View Type
     * used to show Header/NormalItem
     *
     * @return the RowTypes
     */
    int getViewType();

    /**
     * Check if is Checked
     * used to show the CheckBox checked.
     *
     * @return true if checked
     */
    boolean isChecked();

    /**
     * When locked, the CheckBox is hidden
     * and the item is reported as checked.
     *
     * @return the boolean
     */
    boolean isLocked();

    /**
     * Change the Status Checked Value
     */
    void toggle();

    /**
     * Enum to determine the SettingItems Type
     * use to distinguish HeaderViewHolder from NormalItemViewHolder
     */
    enum RowType { HEADER_ITEM, NORMAL_ITEM }
}
