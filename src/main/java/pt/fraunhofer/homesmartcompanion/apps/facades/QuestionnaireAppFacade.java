/*
 * Describes the HEALTH-group launcher entry for AppIds.QUESTIONNAIRES, which opens
 * QuestionnaireListActivity, with its label, icon drawable and order 9. Unlike the Omron facades,
 * its state is a fixed 4 and it reports itself available, removable and a shortcut with no runtime
 * checks. Requirements are a newly built list of a Google account prerequisite and a Google
 * calendar prerequisite constructed with 2. CREATOR restores instances through the private
 * constructor, which passes the Parcel to AbstractAppFacade.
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
import pt.fraunhofer.questionnaires.ui.list.QuestionnaireListActivity;

public class QuestionnaireAppFacade extends AbstractAppFacade {

    /** CREATOR used by the Android framework to recreate this facade from a Parcel */
    public static final Parcelable.Creator<QuestionnaireAppFacade> CREATOR = new Parcelable.Creator<QuestionnaireAppFacade>() {
        @Override
        public QuestionnaireAppFacade createFromParcel(Parcel source) {
            // Defers all Parcel reading to the superclass constructor; this class holds no
            // instance fields to restore.
            return new QuestionnaireAppFacade(source);
        }

        @Override
        public QuestionnaireAppFacade[] newArray(int size) {
            return new QuestionnaireAppFacade[size];
        }


    };

    public QuestionnaireAppFacade() {
        super(AppIds.QUESTIONNAIRES, QuestionnaireListActivity.class);
    }

    private QuestionnaireAppFacade(Parcel source) {
        super(source);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.questionnaires);
    }

    @Override
    public int getColorRes() {
        // The returned id names a drawable icon, not a color.
        return R.drawable.ic_launcher_questionnaires;
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.HEALTH;
    }

    @Override
    public int getOrder() {
        return 9;
    }

    @Override
    protected List<Prerequisite> getRequirements() {
        // Each call allocates a new resizable ArrayList and new prerequisite instances, so callers
        // can change their copy without touching the others.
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
        // Returns null instead of an empty list; callers must check before iterating.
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

    @Override
    public int getState() {
        // Fixed at 4 regardless of device state, unlike the Bluetooth-dependent Omron entries.
        return 4;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }
}
