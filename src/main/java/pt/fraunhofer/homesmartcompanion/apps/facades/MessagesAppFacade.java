/*
 * Describes the messages entry in the core launcher group, which opens the messages MainActivity.
 * Its one requirement is MessagesPrerequisite. The other facades here that override
 * getRequirements all include EmptyGoogleAccountPrerequisite, but this one does not. The rest is
 * constant metadata: state 4, no listeners, and reset and update that do nothing.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.MessagesPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.messages.ui.MainActivity;

public class MessagesAppFacade extends AbstractAppFacade {

    /**
     * Fully qualified name of the messages MainActivity. It is computed once when the class loads
     * and is public so other classes can read it.
     */
    public static final String activityClassName = MainActivity.class.getName();
    private static final String TAG = "MessagesAppFacade";
    /**
     * Unparcels through the private constructor.
     */
    public static final Parcelable.Creator<MessagesAppFacade> CREATOR = new Parcelable.Creator<MessagesAppFacade>() {
        @Override
        public MessagesAppFacade createFromParcel(Parcel source) {
            return new MessagesAppFacade(source);
        }

        @Override
        public MessagesAppFacade[] newArray(int size) {
            return new MessagesAppFacade[size];
        }
    };

    public MessagesAppFacade() {
        super(AppIds.MESSAGES, MainActivity.class);

    }

    private MessagesAppFacade(Parcel in) {
        // The class has no instance fields of its own, so super(in) restores the whole state.
        super(in);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.messages_app_label);
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.CORE;
    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_messages;
    }

    @Override
    public List<AppStateListener> getListeners() {
        // Returns null rather than an empty list when there are no listeners.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getOrder() {
        // Order 2 within the core group.
        return 2;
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

        // A new list is built on every call, holding only MessagesPrerequisite.
        ArrayList<Prerequisite> behaviours = new ArrayList<Prerequisite>();

        behaviours.add(new MessagesPrerequisite());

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
