/*
 * Wraps a launcher button as a checkable settings row whose title and icon come from the button.
 * When the app's facade is hidden, the row is shown locked and always checked, whatever the local
 * flag holds. Otherwise the flag set by setChecked or flipped by toggle decides.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements;

import android.graphics.drawable.Drawable;

import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;

public class NormalSettingsItem implements ILauncherSettingsItem {

    private boolean checked = false;
    private final LauncherButton button;
    private int toggleCount;

    public NormalSettingsItem(LauncherButton button) {
        this.button = button;
        this.toggleCount = 0;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String getTitle() {
        return button.getLabel();
    }

    @Override
    public Drawable getIcon() {
        return button.getIcon();
    }

    @Override
    public LauncherButton getButton(){ return button; }

    @Override
    public int getViewType() {
        return RowType.NORMAL_ITEM.ordinal();
    }

    @Override
    public boolean isChecked() {
        return button.getAppFacade().isHidden() || checked;
    }

    @Override
    public boolean isLocked() {
        return button.getAppFacade().isHidden();
    }

    @Override
    public void toggle() {
        // toggleCount records how many times toggle has run since construction.
        toggleCount++;
        checked = !checked;
    }
}
