package pt.fraunhofer.golivewear;

import static pt.fraunhofer.pandlets.ClockedDevice.await;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.couchbase.lite.Database;
import com.couchbase.lite.QueryRow;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.GoLiveWearSettings;
import pt.fraunhofer.homesmartcompanion.couch.util.DocumentUtils;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGoLiveWearSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.updaters.GoLiveWearUpdater;
import pt.fraunhofer.pandlets.PandletsHost;
import pt.fraunhofer.pandlets.hardware.BleSensorManager;
import pt.fraunhofer.pandlets.hardware.listeners.event.EventCode;
import pt.fraunhofer.pandlets.hardware.listeners.event.Session;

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
        // The app's registry, built again now that the phone reports Bluetooth LE, its purchases,
        // alerts store and caregivers.
        startStep("initAppsHolder");
        SettingsTestHost.startPurchases();
        startStep("initAlerts", CouchManager.getInstance().getConnection());
        startStep("initCaregivers");
        // A new process: the manager reads this test's settings store.
        ReflectionHelpers.setStaticField(LiveWearManager.class, "instance", null);
        // A senior who turns Live Wear on, no wearable paired yet, the default options. The
        // settings' updater applies the change, in turn with the store's change notices, and
        // starts Live Wear.
        IGoLiveWearSettings settings = settings();
        settings.forgetDevice();
        settings.setLedNotifications(false);
        settings.setShowGlwAlerts(true);
        settings.setPlacement(GoLiveWearSettings.DEFAULT_PLACEMENT.toString());
        settings.setEnabled(true);
        GoLiveWearUpdater updater = ReflectionHelpers.getField(SettingsManager.getInstance(), "goLiveWearObserver");
        DocumentUtils.getExecutor().submit(() -> updater.onLoadingChanged(false)).get();
        LiveWearHost host = new LiveWearHost(pandlets);
        // Listed once a scan cycle that discovered it has ended (it may end before the listener).
        List<Session> events = new CopyOnWriteArrayList<>();
        await(() -> host.glw.getHardwareManager() != null
                && host.glw.getHardwareManager().registerSystemListener(events::add, 1));
        await(() -> events.stream().anyMatch(e -> e.status == EventCode.scanStopped)
                && host.glw.getConnectedDevices().size() == 1);
        return host;
    }

    /** A step of the app's start (SmartCompanionApplication.initServices). */
    private static void startStep(String name, Object... arguments) throws Exception {
        for (Method step : SmartCompanionApplication.class.getDeclaredMethods()) {
            if (step.getName().equals(name)) {
                step.setAccessible(true);
                step.invoke(RuntimeEnvironment.getApplication(), arguments);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The properties of the alert of this kind that the caregivers receive, once it is stored. */
    public static Map<String, Object> storedAlert(String kind) throws Exception {
        Database db = SyncService.getDatabase();
        Map<String, Object>[] found = new Map[1];
        CouchTestHost.waitFor(() -> {
            for (Iterator<QueryRow> rows = db.createAllDocumentsQuery().run(); rows.hasNext(); ) {
                Map<String, Object> properties = rows.next().getDocument().getProperties();
                if (properties.containsValue(kind)) {
                    found[0] = properties;
                    return true;
                }
            }
            return false;
        });
        return found[0];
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
