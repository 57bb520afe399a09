/*
 * Represents a section header row in the launcher settings list: it carries only a title and
 * reports the HEADER_ITEM view type, so the adapter builds a HeaderViewHolder for it. It has no
 * icon or button, is never checked or locked, and toggle does nothing.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements;

import android.graphics.drawable.Drawable;

import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;

public class HeaderSettingsItem implements ILauncherSettingsItem {

    private final String title;

    public HeaderSettingsItem(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getViewType() {
        return RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public LauncherButton getButton(){ return null; }

    @Override
    public boolean isChecked() { return false; }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void toggle() {

    }
}
