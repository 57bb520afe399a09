/*
 * Describes the activity-level entry in the health group, which opens
 * ActivityLevelOnBoardingActivity. It is tied to the MoverManager singleton, which both
 * constructors fetch and getListeners returns as the only listener. getState reads the
 * accelerometer feature on each call. reset switches off activity monitoring and fall detection,
 * and update switches activity monitoring back on. Both go through the shared settings repository
 * and end with saveAsync.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.activitylevel.ui.onboarding.ActivityLevelOnBoardingActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.EmptyGoogleAccountPrerequisite;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.mover.MoverManager;

public class MoverAppFacade extends AbstractAppFacade {

    public static final Parcelable.Creator<MoverAppFacade> CREATOR = new Parcelable.Creator<MoverAppFacade>() {

        @Override
        public MoverAppFacade createFromParcel(Parcel source) {
            return new MoverAppFacade(source);
        }

        @Override
        public MoverAppFacade[] newArray(int size) {
            return new MoverAppFacade[size];
        }
    };

    /**
     * Returned by getListeners. It is assigned in both constructors, so unparcelled facades have
     * it too.
     */
    private AppStateListener service;

    public MoverAppFacade() {
        super(AppIds.MOVER, ActivityLevelOnBoardingActivity.class);
        service = MoverManager.getInstance();

    }

    private MoverAppFacade(Parcel in) {
        super(in);
        // The listener is not in the parcel, so it is fetched from the singleton again after
        // super(in) restores the rest.
        service = MoverManager.getInstance();
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.mover_app_label);
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.HEALTH;
    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_activitylevel;
    }

    @Override
    public List<AppStateListener> getListeners() {
        // A one-element immutable list wrapping the manager, so callers cannot change the listener
        // set through it.
        return Collections.singletonList(service);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getOrder() {
        // Order 2 in the health group, below GuideMeAppFacade (5) and MedicationReminderAppFacade
        // (6).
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
        // Each call returns a newly built list holding only the Google account prerequisite.
        return this.createBehaviours();
    }

    protected ArrayList<Prerequisite> createBehaviours() {

        ArrayList<Prerequisite> behaviours = new ArrayList<Prerequisite>();

        behaviours.add(new EmptyGoogleAccountPrerequisite());

        return behaviours;

    }

    @Override
    public int getState() {

        // Features are read from the application context's package manager on each call, not
        // cached.
        PackageManager pm = SmartCompanionApplication.getAppContext().getPackageManager();
        boolean has_accelerometer = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);

        // Only the accelerometer is checked. Without it the result is 1, and with it the result is
        // 4, whatever other sensors the device has.
        if (!has_accelerometer) {
            return 1;
        }

        return 4;
    }

    /**
     * disables mover settings (activity monitoring and fall detection)
     */
    @Override
    public void reset() {
        // Both flags are set on the same settings object before the one saveAsync call, so they
        // are handed over together.
        IActivityMonitoringSettings mover = SettingsManager.getInstance().getRepository().getActivityMonitoringSettings();
        mover.setActivityMonitoring(false);
        mover.setFallDetection(false);

        mover.saveAsync();
    }

    /**
     * Enables mover (activity monitoring) setting
     */
    @Override
    public void update() {

        IActivityMonitoringSettings mover = SettingsManager.getInstance().getRepository().getActivityMonitoringSettings();
        // Only activity monitoring is turned back on. Fall detection keeps its current value, so
        // after reset it stays off unless set elsewhere.
        mover.setActivityMonitoring(true);

        mover.saveAsync();
    }

}
