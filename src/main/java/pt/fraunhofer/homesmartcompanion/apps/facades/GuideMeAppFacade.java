/*
 * Describes the guide-me launcher entry: a fixed label, group, icon and order, one prerequisite, a
 * state code worked out from device features, and reset and update hooks that write location
 * settings. Both constructors fetch the GuideMeFacade singleton, and getListeners hands it out as
 * the only state listener. getState reads hardware features on every call. reset and update go
 * through the shared settings repository and each ends with saveAsync.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.ui.home.mvp.GuideMeHomeView;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.EmptyGoogleAccountPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;

public class GuideMeAppFacade extends AbstractAppFacade {

    /**
     * Rebuilds facades from a parcel through the private constructor. newArray only allocates, so
     * every slot starts as null.
     */
    public static final Parcelable.Creator<GuideMeAppFacade> CREATOR = new Parcelable.Creator<GuideMeAppFacade>() {
        @Override
        public GuideMeAppFacade createFromParcel(Parcel source) {
            return new GuideMeAppFacade(source);
        }

        @Override
        public GuideMeAppFacade[] newArray(int size) {
            return new GuideMeAppFacade[size];
        }
    };

    /**
     * Used only by getListeners. It is set in both constructors, so an unparcelled facade has it
     * as well.
     */
    private AppStateListener service;

    public GuideMeAppFacade() {
        super(AppIds.GUIDE_ME, GuideMeHomeView.class);
        service = GuideMeFacade.getInstance();
    }

    private GuideMeAppFacade(Parcel in) {
        super(in);
        // The listener is not read from the parcel, so it is fetched again from the singleton
        // after super(in) restores the rest.
        service = GuideMeFacade.getInstance();
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.guide_me_app_label);
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.HEALTH;
    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_guideme;
    }

    @Override
    public List<AppStateListener> getListeners() {
        // A one-element immutable list, so callers cannot add or remove listeners through it.
        return Collections.singletonList(service);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getOrder() {
        return 5;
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
        // A new list is built on each call, so a caller's changes do not carry over to the next
        // call.
        return this.createBehaviours();
    }

    protected ArrayList<Prerequisite> createBehaviours() {

        ArrayList<Prerequisite> behaviours = new ArrayList<Prerequisite>();

        behaviours.add(new EmptyGoogleAccountPrerequisite());

        return behaviours;

    }

    @Override
    public int getState() {
        // Features are queried on every call rather than cached. The application context is used
        // because no Context is passed in.
        PackageManager pm = SmartCompanionApplication.getAppContext().getPackageManager();
        boolean gps_available = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        boolean sensors_available = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
                && pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
                && pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

        // GPS is tested first, so a device with neither GPS nor a gyroscope yields 1, not 2. With
        // GPS present but any one of accelerometer, gyroscope or compass missing, the result is 2.
        // With all four features present it is 4.
        if (!gps_available) {
            return 1;
        }

        if (!sensors_available) {
            return 2;
        }

        return 4;
    }

    /**
     * Disables POI monitoring and location monitoring
     */
    @Override
    public void reset() {

        // Both flags are cleared on the same settings object before the one saveAsync call, so
        // they are handed over together.
        ILocationMonitoringSettings location = SettingsManager.getInstance().getRepository().getLocationMonitoringSettings();
        location.setPoiMonitoring(false);
        location.setLocationMonitoring(false);

        location.saveAsync();
    }

    /**
     * Enables location monitoring setting (POI Monitoring)
     */
    @Override
    public void update() {

        ILocationMonitoringSettings location = SettingsManager.getInstance().getRepository().getLocationMonitoringSettings();
        // Only POI monitoring is switched on. Location monitoring keeps its current value, so
        // after reset it stays off.
        location.setPoiMonitoring(true);

        location.saveAsync();
    }

}
