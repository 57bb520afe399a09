package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements;

import android.graphics.drawable.Drawable;

import o.AppButton;

/**
 * A selectable row wrapping one app button. It keeps a toggle count so the screen can tell whether
 * the user changed it.
 */
public class LauncherSettingsItem implements ILauncherSettingsItem {
    private final AppButton mAppBtn;

    private boolean mSelected = false;
    private int mStateCounter;

    /**
     * Parametrized constructor
     * @param btn - app button
     */
    public LauncherSettingsItem(AppButton btn) {
        mAppBtn = btn;
        mStateCounter = 0;
    }

    /**
     * Sets if the button is selected
     * @param selected true if selected, false otherwise
     */
    public void setSelected(boolean selected) {
        // This does not touch the toggle count, so setting the starting state never counts as a
        // change.
        mSelected = selected;
    }

    @Override
    public String getLabel() {
        return mAppBtn.getLabel();
    }

    @Override
    public Drawable getDrawable() {
        return mAppBtn.getIcon();
    }

    @Override
    public AppButton getButton() {
        return mAppBtn;
    }

    @Override
    public int getViewType() {
        return RowType.NORMAL_ITEM.ordinal();
    }

    @Override
    public boolean isSelected() {
        // A required app always reports selected, whatever the local flag holds.
        return mAppBtn.getFacade().isRequired() || mSelected;
    }

    @Override
    public boolean isMandatory() {
        return mAppBtn.getFacade().isRequired();
    }

    @Override
    public void toggle() {
        // The count only grows. E.g. three toggles leave the row changed and four leave it
        // unchanged.
        mStateCounter++;
        mSelected = !mSelected;
    }

    @Override
    public boolean stateChanged() {
        // An odd number of toggles means the state differs from the initial one
        return mStateCounter % 2 == 1;
    }

    /**
     * Returns an app button
     * @return an app button
     */
    public AppButton getApp() {
        return mAppBtn;
    }
}
