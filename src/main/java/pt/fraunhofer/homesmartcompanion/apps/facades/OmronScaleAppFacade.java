/*
 * Describes the HEALTH-group launcher entry for AppIds.OMRON_SCALE that opens WeightChartActivity,
 * giving its label, weight icon drawable, order 8 and constant flags. The state is computed on
 * each call: OmronRegistry's Bluetooth LE check on the application context selects 4 or 1.
 * isAvailable is false unconditionally. Requirements are a freshly built list of a Google account
 * prerequisite and a Google calendar prerequisite created with 2. CREATOR and the private Parcel
 * constructor restore instances by handing the Parcel to AbstractAppFacade.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.EmptyGoogleAccountPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.NoGoogleCalendarPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.ui.scale.WeightChartActivity;

public class OmronScaleAppFacade extends AbstractAppFacade {

    /** CREATOR used by the Android framework to recreate this facade from a Parcel */
    public static final Parcelable.Creator<OmronScaleAppFacade> CREATOR = new Parcelable.Creator<OmronScaleAppFacade>() {
        @Override
        public OmronScaleAppFacade createFromParcel(Parcel source) {
            // Only the superclass reads from the Parcel, since this class declares no instance
            // state.
            return new OmronScaleAppFacade(source);
        }

        @Override
        public OmronScaleAppFacade[] newArray(int size) {
            return new OmronScaleAppFacade[size];
        }


    };

    public OmronScaleAppFacade() {
        super(AppIds.OMRON_SCALE, WeightChartActivity.class);
    }

    private OmronScaleAppFacade(Parcel source) {
        super(source);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.omron_scale);
    }

    @Override
    public int getColorRes() {
        // Returns a drawable resource id for the launcher icon, despite the method name.
        return R.drawable.ic_launcher_weight;
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.HEALTH;
    }

    @Override
    public int getState() {
        // Takes its context from SmartCompanionApplication rather than from a parameter; with
        // Bluetooth LE present the result is 4, without it 1.
        return OmronRegistry.hasBluetoothLe(SmartCompanionApplication.getAppContext()) ? 4 : 1;
    }

    @Override
    public boolean isAvailable() {
        // Independent of getState: this returns false even when Bluetooth LE is reported.
        return false;
    }

    @Override
    public int getOrder() {
        return 8;
    }

    @Override
    protected List<Prerequisite> getRequirements() {
        // Wrapping Arrays.asList in an ArrayList yields a list that supports add and remove; new
        // prerequisite objects are made per call.
        return new ArrayList<>(Arrays.asList(
                new EmptyGoogleAccountPrerequisite(),
                new NoGoogleCalendarPrerequisite(2)));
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
        // Null, not an empty list, so a caller must check before iterating.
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
        // Marks the entry as not removable, the same as the blood pressure facade.
        return false;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }
}
