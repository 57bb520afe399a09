package pt.fraunhofer.pandlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.fraunhofer.pandlets.GlwStandIn.await;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pt.fraunhofer.pandlets.hardware.BleSensorManager;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.pandlets.hardware.listeners.event.EventCode;
import pt.fraunhofer.pandlets.hardware.listeners.event.Session;
import pt.fraunhofer.pandlets.service.BleConfig;
import pt.fraunhofer.pandlets.service.PandletsService;

@RunWith(RobolectricTestRunner.class)
public class PandletsServiceTest {
    static final String ADDRESS = "C0:FF:EE:00:00:01";

    private final List<Session> events = new CopyOnWriteArrayList<>();
    private ServiceController<PandletsService> controller;
    private GlwStandIn wearable;
    private SensorListenerBase sensors;

    @Before
    public void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleConfig.scanIntervalMs = 100;
        BleConfig.connectTimeoutMs = 100;
        wearable = new GlwStandIn(ADDRESS, new byte[]{55, 0, 0}, 2122, -70);
        controller = Robolectric.buildService(PandletsService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PandletsService.class),
                new ComponentName(app, PandletsService.class), controller.get().onBind(null));
        sensors = BleSensorManager.getInstance(app);
        await(() -> sensors.registerSystemListener2(events::add, 1));
    }

    @After
    public void unbindService() {
        wearable.stop();
        sensors.release();
        controller.get().onUnbind(null);
    }

    /** The wearable, once a scan cycle that discovered it has ended. */
    private Pandlet discovered() {
        await(() -> events.stream().map(e -> e.status).dropWhile(s -> s != EventCode.discovered)
                .anyMatch(s -> s == EventCode.scanStopped));
        return sensors.getPandlet(ADDRESS);
    }

    @Test
    public void scanFindsWearableAndListsItsSensors() {
        Pandlet pandlet = discovered();

        assertEquals(5, pandlet.getSensorList().size());
        assertEquals(2, pandlet.getActuators().size());
        assertTrue(events.stream().noneMatch(e -> e.status == EventCode.discoveryFailed));
        assertEquals("GLW Service", shadowOf(controller.get()).getLastForegroundNotification()
                .extras.getString("android.title"));
    }
}
