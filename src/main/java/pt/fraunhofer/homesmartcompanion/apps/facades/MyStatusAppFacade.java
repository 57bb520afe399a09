/*
 * Supplies the launcher description of a HEALTH-group app that opens MyStatusAppActivity under the
 * AppIds.MY_STATUS id. It gives a localized label, an icon drawable, a fixed state of 4, order 0
 * and constant flags. Its requirements come from createFeatures, reached through getRequirements,
 * and hold a Google account prerequisite and a caregivers prerequisite. Instances come either from
 * the public constructor or, after parceling, from CREATOR through the private Parcel constructor,
 * and both hand their data to AbstractAppFacade.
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
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.other_apps.MyStatusAppActivity;

public class MyStatusAppFacade extends AbstractAppFacade {

    /** CREATOR used by the Android framework to recreate this facade from a Parcel */
    public static final Parcelable.Creator<MyStatusAppFacade> CREATOR = new Parcelable.Creator<MyStatusAppFacade>() {
        @Override
        public MyStatusAppFacade createFromParcel(Parcel source) {
            // Rebuilds the facade by passing the whole Parcel to the superclass constructor, since
            // this class keeps no instance fields of its own to read back.
            return new MyStatusAppFacade(source);
        }

        @Override
        public MyStatusAppFacade[] newArray(int size) {
            return new MyStatusAppFacade[size];
        }


    };

    public MyStatusAppFacade() {
        super(AppIds.MY_STATUS, MyStatusAppActivity.class);
    }

    private MyStatusAppFacade(Parcel source) {
        super(source);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.mystatus_app_label);
    }

    @Override
    public int getColorRes() {
        // The value is a drawable resource id for the launcher icon, not a color resource.
        return R.drawable.ic_launcher_howareyou;
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.HEALTH;
    }

    @Override
    public int getState() {
        // Constant: every call returns 4, with no runtime check as in the Omron facades.
        return 4;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    protected List getRequirements() {
        // Each call builds a new list through createFeatures, so callers never share one list or
        // its prerequisite objects.
        return createFeatures();
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public List<AppStateListener> getListeners() {
        // Returns null rather than an empty list, so code that iterates the result needs a null
        // check first.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void update() {

    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Create MyStatus dependent features
     *
     * @return list of app's features
     */
    protected ArrayList<Prerequisite> createFeatures() {
        // Copying Arrays.asList into an ArrayList gives a resizable list; the fixed-size view from
        // Arrays.asList alone would throw on add or remove.
        ArrayList<Prerequisite> features = new ArrayList<>(Arrays.asList(
                new EmptyGoogleAccountPrerequisite(),
                new EmptyCaregiversPrerequisite()));
        return features;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }
}
