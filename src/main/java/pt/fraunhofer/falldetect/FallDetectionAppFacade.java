/*
 * Adds fall detection to the launcher as a fixed HEALTH-group shortcut with order 10 that is
 * always available and never hidden. Two answers are read live on each call rather than cached:
 * whether the entry is removable comes from the activity monitoring setting, and its state comes
 * from whether the device has an accelerometer. reset and update switch the stored fall detection
 * flag off and on, writing through the same SettingsManager settings object that
 * FallDetectionMainActivity edits. The CREATOR and the private Parcel constructor let instances
 * travel through a Parcel.
 */
package pt.fraunhofer.falldetect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;

/**
 * Facade implementation for Fall Detection app in the Launcher
 */

public class FallDetectionAppFacade extends AbstractAppFacade {

    /**
     * Parcelable needs this static creator to rebuild instances; it only routes to the private
     * Parcel constructor, which hands all reading to AbstractAppFacade.
     */
    public static final Parcelable.Creator<FallDetectionAppFacade> CREATOR = new Parcelable.Creator<FallDetectionAppFacade>() {
        public FallDetectionAppFacade createFromParcel(Parcel in) {
            return new FallDetectionAppFacade(in);
        }

        public FallDetectionAppFacade[] newArray(int size) {
            return new FallDetectionAppFacade[size];
        }
    };

    /**
     * Registers the entry under AppIds.FALL_DETECTION with FallDetectionMainActivity as the screen
     * to open.
     */
    public FallDetectionAppFacade() {
        super(AppIds.FALL_DETECTION, FallDetectionMainActivity.class);
    }

    private FallDetectionAppFacade(Parcel in) {
        super(in);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.fall_detection_label);
    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_falldetection;
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.HEALTH;
    }

    @Override
    public int getOrder() {
        return 10;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }

    @Override
    public List<AppStateListener> getListeners() {
        return null;
    }


    @Override
    public boolean isRemovable() {
        // The settings are fetched on each call, so a change to activity monitoring is reflected
        // the next time the launcher asks.
        IActivityMonitoringSettings activityMonitoringSettings = SettingsManager.getInstance().getRepository().getActivityMonitoringSettings();
        return activityMonitoringSettings.isActivityMonitoringEnable();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getState() {
        // Checked on each call, so the result follows the device: 4 when the accelerometer feature
        // is reported, 1 otherwise.
        PackageManager packageManager = SmartCompanionApplication.getAppContext().getPackageManager();
        // Without an accelerometer the fall detection cannot work
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            return 4;
        } else {
            return 1;
        }
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public void reset() {
        // Clears the fall detection flag and persists it through saveAsync; update below is the
        // mirror image and sets the flag back to true.
        IActivityMonitoringSettings activityMonitoringSettings = SettingsManager.getInstance().getRepository().getActivityMonitoringSettings();

        activityMonitoringSettings.setFallDetection(false);
        activityMonitoringSettings.saveAsync();
    }

    @Override
    public void update() {
        IActivityMonitoringSettings activityMonitoringSettings = SettingsManager.getInstance().getRepository().getActivityMonitoringSettings();

        activityMonitoringSettings.setFallDetection(true);
        activityMonitoringSettings.saveAsync();
    }
}
