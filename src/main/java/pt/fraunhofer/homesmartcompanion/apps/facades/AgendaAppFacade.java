/*
 * Describes the agenda app for the launcher. It registers AppIds.AGENDA with AgendaMainActivity,
 * places it in the HEALTH group and reports fixed flags: shortcut, removable, not hidden and
 * available. Its requirements are an EmptyGoogleAccountPrerequisite and a
 * NoGoogleCalendarPrerequisite constructed with 1, built afresh on every call. The update and
 * reset hooks do nothing, and the state is a constant.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.agenda.ui.main.AgendaMainActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.EmptyGoogleAccountPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.NoGoogleCalendarPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;

public class AgendaAppFacade extends AbstractAppFacade {

    public static final Parcelable.Creator<AgendaAppFacade> CREATOR = new Creator<AgendaAppFacade>() {
        @Override
        public AgendaAppFacade createFromParcel(Parcel in) {
            return new AgendaAppFacade(in);
        }

        @Override
        public AgendaAppFacade[] newArray(int size) {
            return new AgendaAppFacade[size];
        }
    };

    public AgendaAppFacade() {
        super(AppIds.AGENDA, AgendaMainActivity.class);
    }

    /**
     * Reads only what AbstractAppFacade writes, because this class adds no fields to the Parcel.
     */
    private AgendaAppFacade(Parcel in) {
        super(in);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.agenda_app_label);
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.HEALTH;
    }

    @Override
    public void update() {

    }

    @Override
    public void reset() {

    }

    /**
     * Builds a new mutable ArrayList on every call, so callers can change the result without
     * affecting later calls. The order is kept: the account prerequisite comes before the calendar
     * prerequisite.
     */
    protected ArrayList<Prerequisite> createItems() {
        return new ArrayList<>(Arrays.asList(
                new EmptyGoogleAccountPrerequisite(),
                new NoGoogleCalendarPrerequisite(1)
        ));
    }

    @Override
    protected List getRequirements() {
        // Returns the raw List from createItems, so each call to getRequirements also gets fresh
        // prerequisite instances.
        return createItems();
    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_agenda;
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }

    @Override
    public boolean isRemovable() {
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
    public List<AppStateListener> getListeners() {
        // No listeners are supplied, and callers receive null rather than an empty list.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getState() {
        // Returns a fixed 4 whatever the runtime conditions. CameraAppFacade returns the same
        // value when the device has a camera.
        return 4;
    }
}
