/*
 * Describes a HEALTH-group launcher entry for AppIds.OMRON_BP that opens BpChartActivity, with its
 * label, icon drawable, order 7 and constant flags. Its state is decided on each call from whether
 * OmronRegistry reports Bluetooth LE support for the application context. isAvailable returns
 * false whatever that check gives. Its requirements are a new list holding a Google account
 * prerequisite and a Google calendar prerequisite built with the argument 2. Parcel restoration
 * runs through CREATOR and the private constructor, which pass the Parcel on to AbstractAppFacade.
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
import pt.fraunhofer.omron.ui.bloodpressure.BpChartActivity;

public class OmronBpAppFacade extends AbstractAppFacade {

    /** CREATOR used by the Android framework to recreate this facade from a Parcel */
    public static final Parcelable.Creator<OmronBpAppFacade> CREATOR = new Parcelable.Creator<OmronBpAppFacade>() {
        @Override
        public OmronBpAppFacade createFromParcel(Parcel source) {
            // Delegates to the private constructor, which leaves all unparceling to the superclass
            // because this class has no instance fields.
            return new OmronBpAppFacade(source);
        }

        @Override
        public OmronBpAppFacade[] newArray(int size) {
            return new OmronBpAppFacade[size];
        }


    };

    public OmronBpAppFacade() {
        super(AppIds.OMRON_BP, BpChartActivity.class);
    }

    private OmronBpAppFacade(Parcel source) {
        super(source);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.omron_bp);
    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_bloodpressure;
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.HEALTH;
    }

    @Override
    public int getState() {
        // Uses the application-wide context from SmartCompanionApplication instead of a caller's
        // context, so it can be called without one; yields 4 when hasBluetoothLe is true and 1
        // otherwise.
        return OmronRegistry.hasBluetoothLe(SmartCompanionApplication.getAppContext()) ? 4 : 1;
    }

    @Override
    public boolean isAvailable() {
        // Returns false regardless of the Bluetooth result used by getState.
        return false;
    }

    @Override
    public int getOrder() {
        return 7;
    }

    @Override
    protected List<Prerequisite> getRequirements() {
        // The ArrayList copy makes the list resizable, and each call creates new prerequisite
        // instances.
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
        // Returns null rather than an empty list; iterate only after a null check.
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
        // Unlike the MyStatus and questionnaire entries, this one reports that it cannot be
        // removed.
        return false;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }
}
