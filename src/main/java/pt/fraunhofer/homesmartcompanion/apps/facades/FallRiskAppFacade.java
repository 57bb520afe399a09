/*
 * Describes the fall-risk entry in the health group, opening FallRiskMainScreenView. Several
 * answers are computed at call time. Availability comes from the subscription features and
 * removability from whether activity monitoring is enabled in settings. The state depends on
 * whether the device reports an accelerometer. It declares a dependency on the activity monitoring
 * app and one prerequisite, an EmptyGoogleAccountPrerequisite, which createSections builds fresh
 * on each request.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.fallrisk.main.FallRiskMainScreenView;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.EmptyGoogleAccountPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionFeatures;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;

public class FallRiskAppFacade extends AbstractAppFacade {

    @Override
    protected List getRequirements() {
        return this.createSections();
    }

    public FallRiskAppFacade() {
        super(AppIds.FALL_RISK, FallRiskMainScreenView.class);
    }

    public String getLabel(Context context) {
        return context.getString(R.string.fall_risk_label);
    }

    public String getTitle() {
        return null;
    }

    public LauncherGroup getGroup() {
        return LauncherGroup.HEALTH;
    }

    public List<Integer> getDependencies() {
        // Returns an immutable one-element list; adding to it throws
        // UnsupportedOperationException.
        return Collections.singletonList(AppIds.ACTIVITY_MONITORING);
    }

    public boolean isRemovable() {
        // Follows the activity monitoring switch in settings, so the answer can differ between
        // calls.
        return SettingsManager.getInstance().getRepository().getActivityMonitoringSettings().isActivityMonitoringEnable();
    }

    public boolean isAvailable() {
        return SubscriptionFeatures.INSTANCE.isFallRiskEnabled();
    }

    protected ArrayList<Prerequisite> createSections() {
       // Copying the singleton into an ArrayList makes the returned list mutable.
       return new ArrayList(Collections.singletonList(new EmptyGoogleAccountPrerequisite()));
    }

    /**
     * The Parcel constructor only calls super, so none of the computed answers is parcelled; each
     * one is evaluated again after unparcelling.
     */
    public static final Parcelable.Creator<FallRiskAppFacade> CREATOR = new Parcelable.Creator<FallRiskAppFacade>() {
        public FallRiskAppFacade createFromParcel(Parcel in) {
            return new FallRiskAppFacade(in);
        }

        public FallRiskAppFacade[] newArray(int size) {
            return new FallRiskAppFacade[size];
        }
    };

    private FallRiskAppFacade(Parcel in) {
        super(in);
    }

    public int getState() {
        // Returns 1 when the package manager reports no accelerometer feature and 4 otherwise.
        // GlwAppFacade returns the same pair of codes.
        return !SmartCompanionApplication.getAppContext().getPackageManager().hasSystemFeature("android.hardware.sensor.accelerometer") ? 1 : 4;
    }

    public int getColorRes() {
        return R.drawable.ic_launcher_fallrisk;
    }

    public int getOrder() {
        return 3;
    }

    public boolean isShortcut() {
        return true;
    }

    public boolean isHidden() {
        return false;
    }

    public void reset() {
    }

    public void update() {
    }

    public List<AppStateListener> getListeners() {
        return null;
    }
}
