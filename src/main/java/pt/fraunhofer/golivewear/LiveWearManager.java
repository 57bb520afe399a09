package pt.fraunhofer.golivewear;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionFeatures;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.pandlets.hardware.BleHardwareManager;
import pt.fraunhofer.pandlets.hardware.BleSensorManager;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Singleton for managing Live Wear functionality with the Home Smart Companion app.
 */
public final class LiveWearManager implements AppStateListener {
    private static final String TAG = "c";

    /**
     * Created lazily by getInstance. The method is synchronized, so concurrent first calls share
     * one instance.
     */
    private static LiveWearManager instance;

    private GlwManager manager;

    private LiveWearManager() {
        // The factory looks up the BLE managers from the application context on each call.
        HardwareFactory factory = new HardwareFactory();
        manager = new GlwManager(factory);
    }

    /**
     * Get the singleton object
     * @return a single object
     */
    public static synchronized LiveWearManager getInstance() {
        if(instance == null) {
            instance = new LiveWearManager();
        }
        return instance;
    }

    /**
     * Start the GoLiveWear manager when the device is compatible and Live Wear is enabled in settings.
     */
    public void start() {
        // Device support is checked before the user setting. Both are read again on every start.
        if (!isSupported(SmartCompanionApplication.getInstance())) {
            AppLog.logWarnWithTag(TAG, "Live Wear not initiated because device is not compatible");
            return;
        }
        // check if Live Wear is selected at the settings options
        if (!SettingsManager.getInstance().getRepository().getGoLiveWearSettings().isEnabled()) {
            AppLog.logInfo(TAG, "Live Wear not initiated because its disabled in settings");
            return;
        }
        manager.start();
    }

    /**
     * Stop the GoLiveWear manager
     */
    public void stop() {
        manager.stop();
    }

    /**
     * Coming to the foreground tries to start, which repeats the support and settings checks.
     * Going to the background always stops.
     */
    @Override
    public void onAppStateChanged(AppFacade app, boolean foreground) {
        if (foreground) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Checks if the Live Wear manager is active
     * @return boolean indicating if Live Wear manager is running
     */
    public boolean isActive() {
        return manager.isStarted();
    }

    /**
     * Get the Live Wear manager to use some of its methods
     * @return The Live Wear manager instance
     */
    public GlwManager getManager() {
        return manager;
    }


    /**
     * Store provider of hardware
     */
    static class HardwareFactory implements GlwManager.HardwareProvider {

        @Override
        public SensorListenerBase getHardwareManager() {
            Context context = SmartCompanionApplication.getAppContext();

            return BleSensorManager.getInstance(context);
        }

        @Override
        public BleHardwareManager getSensorProvider() {
            Context context = SmartCompanionApplication.getAppContext();
            return BleHardwareManager.getInstance(context);
        }
    }

    /**
     * Check if Live Wear can be run on this device.
     *
     * @return true if supported, false otherwise
     */
    public static boolean isSupported(Context context) {
        // The checks short-circuit in order: subscription first, then API level 18
        // (JELLY_BEAN_MR2, where BLE support begins), then the BLE system feature.
        return SubscriptionFeatures.isLiveWearAvailable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
