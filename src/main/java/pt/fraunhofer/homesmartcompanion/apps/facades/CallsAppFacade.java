/*
 * Describes the calls app entry. It registers AppIds.CALLS with CallsActivity in the CORE launcher
 * group and reports fixed flags. Unlike AgendaAppFacade and CameraAppFacade, isHidden returns
 * true, and it overrides no requirements method of its own. The update and reset methods do
 * nothing, and the state is a constant 4.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.calls.CallsActivity;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;

public class CallsAppFacade extends AbstractAppFacade {

    public static final Parcelable.Creator<CallsAppFacade> CREATOR = new Creator<CallsAppFacade>() {
        @Override
        public CallsAppFacade createFromParcel(Parcel in) {
            return new CallsAppFacade(in);
        }

        @Override
        public CallsAppFacade[] newArray(int size) {
            return new CallsAppFacade[size];
        }
    };

    public CallsAppFacade() {
        super(AppIds.CALLS, CallsActivity.class);
    }

    /**
     * Adds no Parcel fields, so reading is left entirely to AbstractAppFacade.
     */
    protected CallsAppFacade(Parcel in) {
        super(in);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.calls_app_label);
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.CORE;
    }

    @Override
    public void update() {

    }

    @Override
    public void reset() {

    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_calls;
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
        // Always true. It is the only facade in this set that reports itself hidden while still
        // being a shortcut, removable and available.
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public List<AppStateListener> getListeners() {
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getState() {
        return 4;
    }
}
