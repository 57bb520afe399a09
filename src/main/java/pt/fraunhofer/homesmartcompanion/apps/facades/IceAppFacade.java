/*
 * Supplies fixed launcher metadata for the ICE entry, which opens ICEAppActivity: a label from a
 * string resource, the emergency group, a drawable icon, order 2, and state 4 on every call.
 * Whether it is a shortcut, hidden, available or removable is a constant value.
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
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.other_apps.ICEAppActivity;

/**
 * Emergency-group entry with no state listener and no resources to switch. It does not override
 * getRequirements, so the superclass behaviours apply.
 */
public class IceAppFacade extends AbstractAppFacade {

    /**
     * Rebuilds the facade through the private constructor below. newArray returns an array filled
     * with null.
     */
    public static final Parcelable.Creator<IceAppFacade> CREATOR = new Parcelable.Creator<IceAppFacade>() {
        @Override
        public IceAppFacade createFromParcel(Parcel source) {
            return new IceAppFacade(source);
        }

        @Override
        public IceAppFacade[] newArray(int size) {
            return new IceAppFacade[size];
        }
    };

    public IceAppFacade() {
        super(AppIds.ICE, ICEAppActivity.class);

    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.ice_app_label);
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.EMERGENCY;
    }

    private IceAppFacade(Parcel in) {
        // The class holds no extra fields, so the superclass restores all parcelled state.
        super(in);
    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_ice;
    }

    @Override
    public List<AppStateListener> getListeners() {
        // When there are no listeners, null is returned rather than an empty list.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getOrder() {
        // Shares order 2 with MessagesAppFacade and MoverAppFacade, which sit in other groups.
        // HelpAppFacade, in this emergency group, returns 1.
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
    public int getState() {
        return 4;
    }

    @Override
    public void reset() { } // No resources

    @Override
    public void update() { } // No resources

}
