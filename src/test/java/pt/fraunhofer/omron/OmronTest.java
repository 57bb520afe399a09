package pt.fraunhofer.omron;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pt.fraunhofer.pandlets.ClockedDevice.await;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;

import pt.fraunhofer.agenda.AgendaReminderFactory;
import pt.fraunhofer.agenda.ModulesTestHost;
import pt.fraunhofer.agenda.domain.service.pojo.ScReminder;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;
import pt.fraunhofer.omron.domain.OmronBleDataHandler;
import pt.fraunhofer.omron.domain.OmronEventListener;
import pt.fraunhofer.omron.domain.OmronService;
import pt.fraunhofer.omron.domain.pojo.BluetoothDeviceInfo;
import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;
import pt.fraunhofer.omron.ui.bloodpressure.BpChartActivity;
import pt.fraunhofer.omron.ui.bloodpressure.BpConnectActivity;
import pt.fraunhofer.omron.ui.bloodpressure.BpMeasureActivity;
import pt.fraunhofer.omron.ui.generic.ChartActivity;
import pt.fraunhofer.omron.ui.reminder.NotificationOmronActivity;
import pt.fraunhofer.omron.ui.scale.ScaleConnectActivity;
import pt.fraunhofer.omron.ui.scale.ScaleInstructionActivity;
import pt.fraunhofer.omron.ui.scale.WeightChartActivity;
import pt.fraunhofer.omron.ui.scale.WeightMeasureActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class OmronTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:02";
    private final Application app = RuntimeEnvironment.getApplication();
    private OmronStandIn device;

    /**
     * The app after its start (which wires the Omron module) on a phone with Bluetooth LE, with its
     * Omron service bindable.
     */
    @Before
    public void startApp() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ModulesTestHost.start();
        OmronService service = Robolectric.buildService(OmronService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, OmronService.class),
                new ComponentName(app, OmronService.class), service.onBind(null));
    }

    @After
    public void stop() {
        if (device != null) {
            device.stop();
        }
        SettingsTestHost.stop();
    }

    private Intent started(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** The connect screen lists the device in range; a tap takes its reading to the measure screen. */
    private Intent measured(Class<? extends Activity> connectScreen, Class<? extends Activity> measureScreen) {
        Activity connect = Robolectric.buildActivity(connectScreen).setup().get();
        ListView devices = connect.findViewById(AppResources.IdRes.device_list);
        await(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 1);
        shadowOf(devices).performItemClick(0);
        return started(measureScreen);
    }

    /**
     * Save on the measure screen, then the chart it returns to, once it has counted the stored
     * measures (its pages are drawn on a surface, which Robolectric does not create).
     */
    private void savedAndCharted(Activity measure, Class<? extends ChartActivity<?>> chartScreen) {
        measure.findViewById(AppResources.IdRes.save).performClick();
        ChartActivity<?> chart = Robolectric.buildActivity(chartScreen, started(chartScreen)).setup().get();
        Object pages = ReflectionHelpers.getField(chart, "presenter");
        await(() -> (int) ReflectionHelpers.getField(pages, "total") == 1);
    }

    @Test
    public void aBloodPressureReadingIsTakenSavedAndCharted() {
        device = OmronStandIn.bloodPressureMonitor(ADDRESS, 128, 82, 70, Calendar.getInstance());

        Intent reading = measured(BpConnectActivity.class, BpMeasureActivity.class);
        BpMeasureActivity measure = Robolectric.buildActivity(BpMeasureActivity.class, reading).setup().get();
        assertEquals("128", ((TextView) measure.findViewById(AppResources.IdRes.tvSystolic)).getText().toString());
        assertEquals("82", ((TextView) measure.findViewById(AppResources.IdRes.tvDiastolic)).getText().toString());
        savedAndCharted(measure, BpChartActivity.class);

        assertEquals(128, OmronRegistry.getInstance().getBloodPressureRepository().getPage(0).get(0).getSystolicVal());
        assertEquals(ADDRESS, OmronRegistry.getInstance().getDataStore().getBpmAddress());
    }

    @Test
    public void aWeightReadingIsTakenSavedAndCharted() {
        device = OmronStandIn.scale(ADDRESS, 72.5, Calendar.getInstance());

        Intent reading = measured(ScaleConnectActivity.class, WeightMeasureActivity.class);
        WeightMeasureActivity measure = Robolectric.buildActivity(WeightMeasureActivity.class, reading).setup().get();
        // In the senior's unit system, pounds.
        assertEquals("159.8", ((TextView) measure.findViewById(AppResources.IdRes.tvWeight)).getText().toString());
        savedAndCharted(measure, WeightChartActivity.class);

        assertEquals(72.5, OmronRegistry.getInstance().getWeightRepository().getPage(0).get(0).getWeight(), 0.001);
    }

    @Test
    public void aScaleReadingAbove163KilogramsKeepsItsWeight() {
        double[] kilograms = new double[1];
        OmronBleDataHandler handler = new OmronBleDataHandler(new OmronEventListener<IWeightMeasure>() {
            @Override public void onServiceStarted() { }
            @Override public void onDeviceFound(BluetoothDeviceInfo deviceInfo) { }
            @Override public void onDeviceConnected(BluetoothDeviceInfo deviceInfo) { }
            @Override public void onDisconnected() { }
            @Override public void onBatteryLevel(int level) { }
            @Override public void onMeasure(IWeightMeasure measure) { kilograms[0] = measure.getWeight(); }
        }, OmronRegistry.getInstance().getBloodPressureRepository(), OmronRegistry.getInstance().getWeightRepository());

        // 170 kg in steps of 5 g is 34000, above the 32767 of a signed 16-bit value.
        handler.onWeightDataReceived(new byte[]{0x00, (byte) 34000, (byte) (34000 >> 8)});
        assertEquals(170.0, kilograms[0], 0.001);
    }

    @Test
    public void aWeightReminderOpensTheScaleFlow() {
        // The weight app paid for, as a valid licence's purchase step makes it (the stand-in refuses).
        SmartCompanionApplication.getAppsHolder().findApp(AppIds.WEIGHT_APP, false).setActive(true, false);
        ScReminder reminder = new AgendaReminderFactory().createOmronWeightReminder(1, 1, System.currentTimeMillis(),
                Collections.emptyList());

        reminder.startNotification(app);

        NotificationOmronActivity shown = Robolectric.buildActivity(NotificationOmronActivity.class,
                started(NotificationOmronActivity.class)).setup().get();
        shown.findViewById(R.id.confirmation_button).performClick();
        started(ScaleInstructionActivity.class);
    }
}
