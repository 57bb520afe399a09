/*
 * Describes the emergency help launcher entry: a fixed label, group, icon and order, an overridden
 * launcher button, and two prerequisites. It has no state listener and reports state 4 on every
 * call. reset and update do nothing, so none of its methods touch settings or device features.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.EmptyCaregiversPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.EmptyGoogleAccountPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.CallCenterButton;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.other_apps.EmergencyHelpAppActivity;

/**
 * Class Responsible to encapsulate behaviour
 */
public class HelpAppFacade extends AbstractAppFacade {

    /**
     * Rebuilds the facade from a parcel through the private constructor.
     */
    public static final Parcelable.Creator<HelpAppFacade> CREATOR = new Parcelable.Creator<HelpAppFacade>() {
        @Override
        public HelpAppFacade createFromParcel(Parcel source) {
            return new HelpAppFacade(source);
        }

        @Override
        public HelpAppFacade[] newArray(int size) {
            return new HelpAppFacade[size];
        }
    };

    public HelpAppFacade() {
        super(AppIds.HELP, EmergencyHelpAppActivity.class);
    }

    private HelpAppFacade(Parcel in) {
        // The class has no fields of its own, so super(in) restores everything.
        super(in);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.help_app_label);
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.EMERGENCY;
    }

    @Override
    public LauncherButton createButton(final Context context) {
        // Among these facades, only this one overrides createButton. It returns a CallCenterButton
        // built from this facade and the given context.
        return new CallCenterButton(this, context);
    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_help;
    }

    @Override
    public List<AppStateListener> getListeners() {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getOrder() {
        // Order 1. IceAppFacade, in the same emergency group, returns 2.
        return 1;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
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

        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList. The account
        // check is listed before the caregivers check, and a fresh list is built on each call.
        ArrayList<Prerequisite> behaviours = new ArrayList<Prerequisite>(
                Arrays.asList(
                        new EmptyGoogleAccountPrerequisite(),
                        new EmptyCaregiversPrerequisite()));

        return behaviours;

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
