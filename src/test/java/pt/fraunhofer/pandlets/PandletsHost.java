package pt.fraunhofer.pandlets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pt.fraunhofer.pandlets.service.BleConfig;
import pt.fraunhofer.pandlets.service.PandletsService;

/**
 * A phone with Bluetooth LE whose pandlets service binds as Android would bind it, with the
 * stand-in wearable in range. Scans run every 100 ms of the phone's clock.
 */
public final class PandletsHost {
    public static final String ADDRESS = "C0:FF:EE:00:00:01";

    public final GlwStandIn wearable;
    public final ServiceController<PandletsService> controller;

    private PandletsHost(GlwStandIn wearable, ServiceController<PandletsService> controller) {
        this.wearable = wearable;
        this.controller = controller;
    }

    /** The wearable reports 55 % battery, firmware 2.1.2 (THORIUM) and -70 dBm. */
    public static PandletsHost start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleConfig.scanIntervalMs = 100;
        BleConfig.connectTimeoutMs = 100;
        GlwStandIn wearable = new GlwStandIn(ADDRESS, new byte[]{55, 0, 0}, 2122, -70);
        ServiceController<PandletsService> controller = Robolectric.buildService(PandletsService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PandletsService.class),
                new ComponentName(app, PandletsService.class), controller.get().onBind(null));
        return new PandletsHost(wearable, controller);
    }

    public void stop() {
        wearable.stop();
        controller.get().onUnbind(null);
    }
}
