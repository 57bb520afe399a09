package pt.fraunhofer.golivewear;

import static pt.fraunhofer.pandlets.GlwStandIn.await;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGoLiveWearSettings;
import pt.fraunhofer.pandlets.PandletsHost;
import pt.fraunhofer.pandlets.hardware.BleSensorManager;

/**
 * Live Wear started as the app's start starts it, on a phone with Bluetooth LE, its settings store
 * and its purchases, with the stand-in wearable in range.
 */
public final class LiveWearHost {
    public final PandletsHost pandlets;
    public final GlwManager glw;

    private LiveWearHost(PandletsHost pandlets) {
        this.pandlets = pandlets;
        this.glw = LiveWearManager.getInstance().getManager();
    }

    public static LiveWearHost start() throws Exception {
        PandletsHost pandlets = PandletsHost.start();
        SettingsTestHost.start();
        // The app's registry, built again now that the phone reports Bluetooth LE, then its purchases.
        Method registry = SmartCompanionApplication.class.getDeclaredMethod("initAppsHolder");
        registry.setAccessible(true);
        registry.invoke(RuntimeEnvironment.getApplication());
        SettingsTestHost.startPurchases();
        settings().setEnabled(true);
        // A new process: the manager reads this test's settings store.
        ReflectionHelpers.setStaticField(LiveWearManager.class, "instance", null);
        LiveWearManager.getInstance().start();
        LiveWearHost host = new LiveWearHost(pandlets);
        await(() -> host.glw.getConnectedDevices().size() == 1);
        return host;
    }

    public static IGoLiveWearSettings settings() {
        return SettingsManager.getInstance().getRepository().getGoLiveWearSettings();
    }

    public void stop() {
        LiveWearManager.getInstance().stop();
        await(() -> BleSensorManager.getInstance(null) == null);
        pandlets.stop();
        SettingsTestHost.stop();
    }
}
