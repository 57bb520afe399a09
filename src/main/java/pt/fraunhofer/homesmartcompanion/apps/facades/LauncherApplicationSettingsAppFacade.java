/*
 * Describes a hidden launcher entry in the utility group that opens LauncherSettingsSortView. Its
 * metadata is constant: a string-resource label, a drawable icon, an order one below
 * Integer.MAX_VALUE, and state 4. Its only requirement is the Google account prerequisite. It has
 * no listeners, and reset and update do nothing.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.EmptyGoogleAccountPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.mvp.LauncherSettingsSortView;

public class LauncherApplicationSettingsAppFacade extends AbstractAppFacade {

    /**
     * Unparcels through the private constructor.
     */
    public static final Parcelable.Creator<LauncherApplicationSettingsAppFacade> CREATOR = new Parcelable.Creator<LauncherApplicationSettingsAppFacade>() {
        @Override
        public LauncherApplicationSettingsAppFacade createFromParcel(Parcel source) {
            return new LauncherApplicationSettingsAppFacade(source);
        }

        @Override
        public LauncherApplicationSettingsAppFacade[] newArray(int size) {
            return new LauncherApplicationSettingsAppFacade[size];
        }
    };

    public LauncherApplicationSettingsAppFacade() {
        super(AppIds.LAUNCHER_APPLICATION_SETTINGS, LauncherSettingsSortView.class);
    }

    private LauncherApplicationSettingsAppFacade(Parcel in) {
        // The class has no fields of its own, so the superclass restores everything from the
        // parcel.
        super(in);
    }

    @Override
    public String getLabel(Context context) {
        // Uses the launcher settings activity title string as its label.
        return context.getString(R.string.activity_launcher_settings_title);
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.UTIL;
    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_manageapps;
    }

    @Override
    public List<AppStateListener> getListeners() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getOrder() {
        // 0x7ffffffe is Integer.MAX_VALUE minus 1 (2147483646). That is one below the order of
        // LauncherSettingsAppFacade, so the two never tie.
        return 0x7ffffffe;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }

    @Override
    public boolean isHidden() {
        // Hidden, even though isShortcut and isAvailable both return true.
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    protected List getRequirements() {
        return this.createBehaviours();
    }

    protected ArrayList<Prerequisite> createBehaviours() {
        // The singleton list is copied into an ArrayList, so each call returns a new list that the
        // caller can change.
        return new ArrayList<Prerequisite>(Collections.singletonList(
                new EmptyGoogleAccountPrerequisite()));
    }

    @Override
    public int getState() {
        return 4;
    }

    @Override
    public void reset() { } // No resources

    @Override
    public void update() { } // No resources
}
