/*
 * Describes the GoLive Active entry: the core group, order 7, a fixed drawable, and
 * GlActiveMainActivity as the target. Every answer is a constant and no state is kept, so reset
 * and update do nothing and parcelling adds nothing beyond the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pt.fraunhofer.goliveactive.GlActiveMainActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;

public class GoliveActiveAppFacade extends AbstractAppFacade {

    public String getLabel(Context context) {
        return context.getString(R.string.golive_active);
    }

    public String getTitle() {
        return null;
    }

    public LauncherGroup getGroup() {
        return LauncherGroup.CORE;
    }

    /**
     * Returns a drawable resource id, here the ic_launcher_golivehealth drawable.
     */
    public int getColorRes() {
        return R.drawable.ic_launcher_golivehealth;
    }

    public int getOrder() {
        return 7;
    }

    public boolean isRemovable() {
        return true;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isShortcut() {
        return true;
    }

    public int getState() {
        return 4;
    }

    public boolean isHidden() {
        return false;
    }

    public void reset() {
        // Do nothing.
    }

    public void update() {
        // Do nothing.
    }

    /**
     * All identity comes from the app id and activity class given to the superclass; the class
     * adds no fields of its own.
     */
    public GoliveActiveAppFacade() {
        super(AppIds.GOLIVE_ACTIVE, GlActiveMainActivity.class);
    }

    @Override
    public List<AppStateListener> getListeners() {
        return null;
    }


    /**
     * Declared after the members, which doesn't matter; only its name and its public static
     * modifiers let Android find it.
     */
    public static final Parcelable.Creator<GoliveActiveAppFacade> CREATOR = new Parcelable.Creator<GoliveActiveAppFacade>() {
        @Override
        public GoliveActiveAppFacade createFromParcel(Parcel in) {
            return new GoliveActiveAppFacade(in);
        }

        @Override
        public GoliveActiveAppFacade[] newArray(int size) {
            return new GoliveActiveAppFacade[size];
        }
    };

    /**
     * Leaves all reading to the superclass, matching whatever the superclass writes.
     */
    private GoliveActiveAppFacade(Parcel in) {
        super(in);
    }
}
