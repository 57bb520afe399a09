/*
 * Describes the GoLiveWear entry in the health group, opening GlwMainActivity. Support is checked
 * through LiveWearManager against the application context on each call, and that check decides
 * both removability and the state code, while availability is always true. As in
 * FallRiskAppFacade, the requirements are a fresh list holding one EmptyGoogleAccountPrerequisite.
 * The entry is marked hidden.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.golivewear.LiveWearManager;
import pt.fraunhofer.golivewear.ui.GlwMainActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.EmptyGoogleAccountPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;

public class GlwAppFacade extends AbstractAppFacade {

    public static final Parcelable.Creator<GlwAppFacade> CREATOR = new Parcelable.Creator<GlwAppFacade>() {
        @Override
        public GlwAppFacade createFromParcel(Parcel in) {
            return new GlwAppFacade(in);
        }

        @Override
        public GlwAppFacade[] newArray(int size) {
            return new GlwAppFacade[size];
        }
    };

    @Override
    protected List getRequirements() {
        return this.createSections();
    }

    public GlwAppFacade() {
        super(AppIds.GLW, GlwMainActivity.class);
    }

    private GlwAppFacade(Parcel in) {
        super(in);
    }

    public String getLabel(Context context) {
        return context.getString(R.string.golivewear);
    }

    @Override
    public String getTitle() {
        return null;
    }

    public LauncherGroup getGroup() {
        return LauncherGroup.HEALTH;
    }

    @Override
    public boolean isAvailable() {
       return true;
    }

    public boolean isRemovable() {
        // Uses the application context, so callers don't need to supply one.
        return LiveWearManager.isSupported(SmartCompanionApplication.getAppContext());
    }

    protected ArrayList<Prerequisite> createSections() {
        return new ArrayList(Collections.singletonList(new EmptyGoogleAccountPrerequisite()));
    }

    public int getState() {
        // Returns 4 when LiveWearManager reports support and 1 otherwise. This matches
        // FallRiskAppFacade, where the feature being present also gives 4.
        return LiveWearManager.isSupported(SmartCompanionApplication.getAppContext()) ? 4 : 1;
    }

    public int getColorRes() {
        return R.drawable.ic_launcher_glw;
    }

    public int getOrder() {
        // Has the same order value as contacts, though the two are in different groups.
        return 4;
    }

    public boolean isShortcut() {
        return true;
    }

    /**
     * Hidden even when support is present; the state code and hidden flag are independent.
     */
    public boolean isHidden() {
        return true;
    }

    public void reset() {
    }

    public void update() {

    }

    public List<AppStateListener> getListeners() {
        return null;
    }
}
