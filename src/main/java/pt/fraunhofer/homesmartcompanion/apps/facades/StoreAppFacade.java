/*
 * Describes a hidden launcher entry in the OTHER group for AppIds.STORE that opens
 * StoreAppsListActivity. Its icon and availability both come from
 * SubscriptionDefaults.SubscriptionFeatures.getAppsFeature(): isAvailable checks that the feature
 * is non-null, and getColorRes reads the feature's icon resource. Requirements are built by
 * createFeatures and contain only a Google account prerequisite. State 4, order 0 and the
 * remaining flags are constants. Parcel restoration goes through CREATOR and the private
 * constructor to AbstractAppFacade.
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
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.store.ui.StoreAppsListActivity;

public class StoreAppFacade extends AbstractAppFacade {

    /**
     * CREATOR used by the Android framework to recreate this facade from a Parcel
     */
    public static final Parcelable.Creator<StoreAppFacade> CREATOR = new Parcelable.Creator<StoreAppFacade>() {
        @Override
        public StoreAppFacade createFromParcel(Parcel source) {
            // The private constructor forwards the Parcel untouched, since only the superclass has
            // state to read.
            return new StoreAppFacade(source);
        }

        @Override
        public StoreAppFacade[] newArray(int size) {
            return new StoreAppFacade[size];
        }
    };

    public StoreAppFacade() {
        super(AppIds.STORE, StoreAppsListActivity.class);
    }

    private StoreAppFacade(Parcel source) {
        super(source);
    }

    @Override
    public boolean isHidden() {
        // The only facade shown here that reports itself as hidden.
        return true;
    }

    @Override
    public List<AppStateListener> getListeners() {
        // Returns null rather than an empty list, so iteration needs a null guard.
        return null;
    }

    @Override
    public int getOrder() {
        // Shares order 0 with the MyStatus facade, but that entry sits in the HEALTH group, not
        // OTHER.
        return 0;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.store_app_label);
    }

    @Override
    public int getColorRes() {
        // Expects getAppsFeature() to be non-null, which is the same condition isAvailable tests;
        // with a null feature the getIconRes call throws NullPointerException.
        return SubscriptionDefaults.SubscriptionFeatures.getAppsFeature().getIconRes();
    }

    @Override
    public int getState() {
        return 4;
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.OTHER;
    }

    @Override
    public void update() {

    }

    @Override
    public void reset() {

    }

    @Override
    protected List getRequirements() {

        // Each call produces a new list through createFeatures.
        return createFeatures();
    }

    @Override
    public boolean isAvailable() {
        // Availability follows the subscription defaults: true exactly when an apps feature object
        // exists.
        return  SubscriptionDefaults.SubscriptionFeatures.getAppsFeature() != null;
    }

    /**
     * Create Store dependent prerequisites
     */
    protected ArrayList<Prerequisite> createFeatures() {
        // The ArrayList copy makes the one-element list resizable, unlike the fixed-size view from
        // Arrays.asList.
        return new ArrayList<>(Arrays.asList(new EmptyGoogleAccountPrerequisite()));
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }
}
