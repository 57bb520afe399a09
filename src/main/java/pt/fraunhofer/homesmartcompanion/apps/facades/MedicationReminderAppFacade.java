/*
 * Describes the medication reminder entry in the health group, which opens MedicationListActivity.
 * It has two prerequisites: a Google account check, and a Google calendar check built with the
 * argument 2. Everything else is constant: label, icon, order 6, state 4, no listeners, and reset
 * and update that do nothing.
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
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.EmptyGoogleAccountPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.NoGoogleCalendarPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.medication.ui.list.MedicationListActivity;

public class MedicationReminderAppFacade extends AbstractAppFacade {

    /**
     * Unparcels through the private constructor. newArray only allocates.
     */
    public static final Parcelable.Creator<MedicationReminderAppFacade> CREATOR = new Parcelable.Creator<MedicationReminderAppFacade>() {
        @Override
        public MedicationReminderAppFacade createFromParcel(Parcel source) {
            return new MedicationReminderAppFacade(source);
        }

        @Override
        public MedicationReminderAppFacade[] newArray(int size) {
            return new MedicationReminderAppFacade[size];
        }
    };

    public MedicationReminderAppFacade() {
        super(AppIds.MEDICATION_REMINDER, MedicationListActivity.class);
    }

    private MedicationReminderAppFacade(Parcel in) {
        // The class has no fields of its own, so super(in) restores all parcelled state.
        super(in);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.medication_reminder_app_label);
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.HEALTH;
    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_medication;
    }

    @Override
    public List<AppStateListener> getListeners() {
        // Returns null for no listeners, unlike GuideMeAppFacade and MoverAppFacade, which return
        // a one-element list.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getOrder() {
        // Order 6, higher than GuideMeAppFacade (5) and MoverAppFacade (2) in the same health
        // group.
        return 6;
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

        // Arrays.asList is fixed-size, so it is copied into an ArrayList. The result is new on
        // each call and can be grown by the caller. The account prerequisite comes first.
        ArrayList<Prerequisite> behaviours = new ArrayList<Prerequisite>(
                Arrays.asList(
                        new EmptyGoogleAccountPrerequisite(),
                        new NoGoogleCalendarPrerequisite(2)));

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
