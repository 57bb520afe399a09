/*
 * Describes the hidden launcher settings entry, whose target class and package are chosen at call
 * time between the senior settings activity and the advanced settings menu. Both components are
 * built once per instance. getClassName and getPackageName each look up the SENIOR_MODE app
 * through the application's apps holder to pick one. The rest is constant: utility group, order
 * Integer.MAX_VALUE, state 4, the Google account prerequisite, no listeners, and reset and update
 * that do nothing.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.ComponentName;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.EmptyGoogleAccountPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsMenu;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySeniorSettings;

public class LauncherSettingsAppFacade extends AbstractAppFacade {

    public static final Parcelable.Creator<LauncherSettingsAppFacade> CREATOR = new Parcelable.Creator<LauncherSettingsAppFacade>() {
        @Override
        public LauncherSettingsAppFacade createFromParcel(Parcel source) {
            return new LauncherSettingsAppFacade(source);
        }

        @Override
        public LauncherSettingsAppFacade[] newArray(int size) {
            return new LauncherSettingsAppFacade[size];
        }
    };
    /**
     * Each component name takes the activity class's Java package as its package and the fully
     * qualified class name as its class.
     */
    private final ComponentName seniorSettingsComponent = new ComponentName(ActivitySeniorSettings.class.getPackage().getName(), ActivitySeniorSettings.class.getName());
    private final ComponentName advancedSettingsComponent = new ComponentName(ActivityAdvancedSettingsMenu.class.getPackage().getName(), ActivityAdvancedSettingsMenu.class.getName());


    public LauncherSettingsAppFacade() {
        // The superclass receives the senior settings activity. The class and package name
        // getters below still choose between the two components.
        super(AppIds.LAUNCHER_SETTINGS, ActivitySeniorSettings.class);
    }

    private LauncherSettingsAppFacade(Parcel in) {
        // Field initializers run in this constructor too, so both components exist after
        // unparcelling.
        super(in);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.activity_settings_header);
    }

    /**
     * The senior-mode entry is read on every call, so the target follows the current state rather
     * than the state at construction. getPackageName makes the same choice.
     */
    @Override
    public String getClassName() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.SENIOR_MODE).isActive() ? seniorSettingsComponent.getClassName() : advancedSettingsComponent.getClassName();
    }

    @Override
    public String getPackageName() {
        // Reads the senior mode state again, separately from getClassName. For a given state, both
        // methods pick the same component: the senior settings one when senior mode is active,
        // otherwise the advanced menu one.
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.SENIOR_MODE).isActive() ? seniorSettingsComponent.getPackageName() : advancedSettingsComponent.getPackageName();
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.UTIL;
    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_settings;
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
        // 0x7fffffff is Integer.MAX_VALUE (2147483647), the largest int, and one above the order
        // of LauncherApplicationSettingsAppFacade.
        return 0x7fffffff;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }

    @Override
    public boolean isHidden() {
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
        // Copied into an ArrayList, so each call yields a new, modifiable list holding one
        // prerequisite.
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
