/*
 * Describes the emergency entry, placed in the emergency group with order 0 and opening
 * EmergencyDialogActivity. Unlike the fixed-icon facades, its drawable id is read from the
 * emergency settings held by SettingsManager. createButton builds its own LauncherButton from that
 * drawable and the localized label, so the icon matches the setting in force whenever a button is
 * made. Parcel support adds nothing beyond the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.dialogs.EmergencyDialogActivity;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;

public class EmergencyAppFacade extends AbstractAppFacade {

    public static final Parcelable.Creator<EmergencyAppFacade> CREATOR = new Parcelable.Creator<EmergencyAppFacade>() {
        @Override
        public EmergencyAppFacade createFromParcel(Parcel in) {
            return new EmergencyAppFacade(in);
        }

        @Override
        public EmergencyAppFacade[] newArray(int size) {
            return new EmergencyAppFacade[size];
        }
    };

    public EmergencyAppFacade() {
        super(AppIds.EMERGENCY, EmergencyDialogActivity.class);
    }

    private EmergencyAppFacade(Parcel in) {
        super(in);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.emergency_app_label);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.EMERGENCY;
    }

    @Override
    public int getColorRes() {
       // Reads the id from the stored emergency settings on every call rather than returning a
       // constant. buildLauncherButton therefore picks up a changed setting the next time a button
       // is created.
       return SettingsManager.getInstance().getRepository().getEmergencySettings().getLauncherDrawableResId();
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }

    @Override
    public int getState() {
        return 4;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public void reset() {
        // Do nothing.
    }

    @Override
    public void update() {
        // Do nothing.
    }

    @Override
    public List<AppStateListener> getListeners() {
        return null;
    }

    /**
     * Overrides the superclass button creation so that the button's icon always comes from
     * getColorRes.
     */
    @Override
    public LauncherButton createButton(Context context) {
        return buildLauncherButton(context);
    }

    private LauncherButton buildLauncherButton(Context context) {

        // Loads the drawable with the context's theme so theme attributes inside the resource
        // resolve. The id from settings must name a drawable resource, or Resources throws
        // NotFoundException here.
        Drawable appIcon = ResourcesCompat.getDrawable(context.getResources(), getColorRes(), context.getTheme());

        // The label is resolved from the same context, so it follows that context's locale.
        return new LauncherButton(this, getLabel(context), appIcon);
    }
}
