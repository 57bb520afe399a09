/*
 * Describes a header row in the launcher settings list. It carries only a label and reports the
 * header row type, while every other query answers null or false and toggle does nothing, so a
 * header can never be selected, mandatory or counted as changed.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements;

import android.graphics.drawable.Drawable;

import o.AppButton;

public class LauncherSettingsHeaderItem implements ILauncherSettingsItem {
    private final String mHeaderText;

    /**
     * Parametrized constructor
     * @param headerText - header text
     */
    public LauncherSettingsHeaderItem(String headerText) {
        this.mHeaderText = headerText;
    }

    @Override
    public String getLabel() {
        return mHeaderText;
    }

    @Override
    public Drawable getDrawable() {
        return null;
    }

    @Override
    public AppButton getButton() {
        return null;
    }

    @Override
    public int getViewType() {
        // Any ordinal other than the normal-item one makes the adapter inflate the header layout.
        return RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isMandatory() {
        return false;
    }

    @Override
    public void toggle() {
        return;
    }

    @Override
    public boolean stateChanged() {
        return false;
    }
}
