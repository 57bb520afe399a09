package pt.fraunhofer.golivewear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.fraunhofer.pandlets.ClockedDevice.await;
import static pt.fraunhofer.pandlets.PandletsHost.ADDRESS;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;

import no.nordicsemi.android.dfu.PandletsDfuService;

import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.golivewear.dialogs.CancelableInformDialogActivity;
import pt.fraunhofer.golivewear.sensors.SensorFactory;
import pt.fraunhofer.golivewear.ui.GlwDeviceActivity;
import pt.fraunhofer.golivewear.ui.GlwMainActivity;
import pt.fraunhofer.golivewear.ui.GlwSettingsActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.calls.IncomingCallReceiver;
import pt.fraunhofer.homesmartcompanion.dialogs.EmptyCaregiversDialog;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsAbout;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IPersonalInformationSettings;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.questionnaires.QuestionnaireRepository;
import pt.fraunhofer.mover.MoverManager;
import pt.fraunhofer.questionnaires.QuestionnaireController;
import pt.fraunhofer.questionnaires.QuestionnaireFacade;
import pt.fraunhofer.questionnaires.QuestionnaireNotifier;
import pt.fraunhofer.mover.alerts.FallAlertHandler;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.pandlets.hardware.BleSensorManager;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class LiveWearTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LiveWearHost host;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startLiveWear() throws Exception {
        host = LiveWearHost.start();
    }

    /** The wearable's screens live until the test ends, then close as the app's would. */
    private <T extends Activity> T open(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    @After
    public void stopLiveWear() {
        // As on a phone, what the screens already posted runs before they close (the wearable's reconnection among it).
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        host.stop();
        MoverManager.getInstance().stopMover();
    }

    /** The device screen of the wearable in range, which pairs with it. */
    private GlwDeviceActivity openDevice() {
        Intent open = new Intent(app, GlwDeviceActivity.class).putExtra(GlwDeviceActivity.EXTRA_ADDRESS, ADDRESS);
        return open(Robolectric.buildActivity(GlwDeviceActivity.class, open));
    }

    /** The device screen, once it shows the wearable paired and connected. */
    private GlwDeviceActivity paired() {
        GlwDeviceActivity screen = openDevice();
        TextView name = screen.findViewById(R.id.glw_device_name);
        await(() -> host.glw.isConnected() && ADDRESS.equals(name.getText().toString()));
        return screen;
    }

    /** The next screen started with the given class, skipping any other. */
    private Intent started(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    @Test
    public void startingListsTheWearableInRangeAndStoppingReleasesTheService() {
        assertTrue(LiveWearManager.getInstance().isActive());
        assertEquals(ADDRESS, host.glw.getConnectedDevices().get(0).getAddress());

        LiveWearManager.getInstance().stop();

        assertFalse(LiveWearManager.getInstance().isActive());
        await(() -> BleSensorManager.getInstance(null) == null);
    }

    @Test
    public void theListShowsTheWearableInRangeAndATapOpensIt() {
        GlwMainActivity list = open(Robolectric.buildActivity(GlwMainActivity.class));
        ListView rows = list.findViewById(R.id.devices_list);
        await(() -> rows.getAdapter().getCount() == 1);

        shadowOf(rows).performItemClick(0);

        assertEquals(ADDRESS, started(GlwDeviceActivity.class).getStringExtra(GlwDeviceActivity.EXTRA_ADDRESS));
    }

    @Test
    public void theDeviceScreenPairsTheWearableAndShowsItsBattery() {
        GlwDeviceActivity screen = paired();
        TextView battery = screen.findViewById(R.id.glw_battery_level);

        await(() -> "55%".equals(battery.getText().toString()));
        assertEquals(ADDRESS, LiveWearHost.settings().getPairedDevice());
        assertEquals(BluetoothDevice.BOND_BONDED, host.pandlets.wearable.device.getBondState());
    }

    @Test
    public void settingsSaveThePlacementAndLightsAndChangeDeviceUnpairs() {
        paired();
        boolean lights = LiveWearHost.settings().isLedNotification();
        GlwSettingsActivity settings = open(Robolectric.buildActivity(GlwSettingsActivity.class));
        settings.findViewById(R.id.led_enable).performClick();
        settings.findViewById(R.id.option_pocket).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.save_btn).performClick();

        assertTrue(settings.isFinishing());
        assertEquals(MoverConstants.PhoneUsage.POCKET, host.glw.getPhoneUsage());
        assertEquals(!lights, LiveWearHost.settings().isLedNotification());

        GlwSettingsActivity again = open(Robolectric.buildActivity(GlwSettingsActivity.class));
        again.findViewById(R.id.change_device).performClick();

        await(() -> host.pandlets.wearable.device.getBondState() == BluetoothDevice.BOND_NONE
                && LiveWearHost.settings().getPairedDevice().isEmpty() && host.glw.isDisconnected());
        assertTrue(started(GlwMainActivity.class).getBooleanExtra(GlwMainActivity.DEVICE_CHANGED_ACTION, false));
    }

    @Test
    public void aClickAsksForHelpAndALongPressCancelsTheAlarms() {
        paired();
        shadowOf(app).clearNextStartedActivities();

        host.pandlets.wearable.notify(0x1221, 1);
        host.pandlets.wearable.notify(0x1221, 0);
        // The help app's launch, which first asks for the caregivers that a help request goes to.
        started(EmptyCaregiversDialog.class);

        host.pandlets.wearable.notify(0x1221, 1);
        await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> FallAlertHandler.ACTION_FULL_CANCEL_ALERT.equals(i.getAction())));
    }

    @Test
    public void lowBatteryIsStoredForCaregiversAndShownUntilCharging() throws Exception {
        paired();

        host.pandlets.wearable.notify(0x0921, 15, 0, 0);
        Intent alert = started(CancelableInformDialogActivity.class);
        CancelableInformDialogActivity dialog = Robolectric.buildActivity(CancelableInformDialogActivity.class, alert)
                .setup().get();
        assertEquals(R.string.dialog_message_glw_battery_alert, alert.getIntExtra(InformDialogActivity.EXTRA_MESSAGE, 0));
        assertEquals(15, LiveWearHost.storedAlert("GOLIVEWEAR_BATTERY").get("Level"));

        host.pandlets.wearable.notify(0x0921, 15, 0, 1);
        await(dialog::isFinishing);
    }

    @Test
    public void linkLossIsAlertedAfterItsDelayAndTheRecoveryShown() {
        paired();

        host.pandlets.wearable.setInRange(false);
        Object[] alert = new Object[1];
        await(() -> (alert[0] = ReflectionHelpers.getField(ReflectionHelpers.getField(host.glw, "alertsManager"),
                "linkLossAlert")) != null);
        // The alert's delay runs out.
        RunnableScheduledFuture<?> delay = ReflectionHelpers.getField(alert[0], "scheduledAlert");
        delay.run();
        Intent lost = started(CancelableInformDialogActivity.class);
        assertEquals(R.string.glw_connection_lost, lost.getIntExtra(InformDialogActivity.EXTRA_MESSAGE, 0));

        host.pandlets.wearable.setInRange(true);
        Intent recovered = started(CancelableInformDialogActivity.class);
        assertEquals(R.string.glw_connection_recovered, recovered.getIntExtra(InformDialogActivity.EXTRA_MESSAGE, 0));
        assertTrue(host.glw.isConnected());
    }

    @Test
    public void aLinkLostWithTheAlertsOffRecoversAfterTheyAreTurnedOn() {
        paired();
        LiveWearHost.settings().setShowGlwAlerts(false);

        host.pandlets.wearable.setInRange(false);
        Object alerts = ReflectionHelpers.getField(host.glw, "alertsManager");
        await(() -> ReflectionHelpers.getField(alerts, "linkLossAlert") != null);
        LiveWearHost.settings().setShowGlwAlerts(true);
        host.pandlets.wearable.setInRange(true);

        await(() -> host.glw.isConnected() && ReflectionHelpers.getField(alerts, "linkLossAlert") == null);
        // The recovery, handled on the main thread, runs without crashing the app.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmsLightTheWearableAndRingingOnlyWithLedNotificationsOn() {
        paired();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);

        broadcasts.sendBroadcast(new Intent(IncomingCallReceiver.RINGING_ACTION));
        broadcasts.sendBroadcast(new Intent("ALARM_ACTION_STARTED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{3, 3}, host.pandlets.wearable.written(0x1223));
        assertFalse(Arrays.equals(new byte[]{3, 3}, host.pandlets.wearable.written(0x1224)));

        LiveWearHost.settings().setLedNotifications(true);
        broadcasts.sendBroadcast(new Intent(IncomingCallReceiver.RINGING_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{3, 3}, host.pandlets.wearable.written(0x1224));
    }

    @Test
    public void theWearableAccelerometerFeedsMoverInsteadOfThePhone() throws Exception {
        LocationSystem.getOrCreateInstance(app);
        // A senior whose personal information has been filled in.
        IPersonalInformationSettings senior = SettingsManager.getInstance().getRepository().getPersonalInformationSettings();
        senior.setMedications("");
        senior.setMedicalConditions("");
        // The questionnaires that the fall risk reads, wired as the app's start wires them.
        QuestionnaireController.getInstance().initialize(new QuestionnaireRepository(CouchManager.getInstance()
                .getConnection()), new QuestionnaireFacade(), new QuestionnaireNotifier());
        MoverManager.getInstance().startMover();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        paired();
        List<ActivityMetrics> windows = new ArrayList<>();
        Mover.getInstance().getActivityMonitor().getAlgorithms().addListener(windows::add);
        assertTrue(Mover.getInstance().getSensorManager().getSensorFactory() instanceof SensorFactory);

        // Eleven seconds of the wearable lying still, a sample every 30 ms.
        for (int micros = 0; micros < 11_000_000; micros += 30_000) {
            host.pandlets.wearable.notify(0x1021, micros, micros >> 8, micros >> 16, micros >> 24, 0, 0, 0, 0, 0x20, 0x03);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(windows.isEmpty());
    }

    @Test
    public void anOlderFirmwareIsUpdatedAfterPairing() {
        host.pandlets.wearable.setFirmware(2112);
        openDevice();

        Intent[] update = new Intent[1];
        await(() -> (update[0] = shadowOf(app).getNextStartedService()) != null
                && PandletsDfuService.class.getName().equals(update[0].getComponent().getClassName()));
        Robolectric.buildIntentService(PandletsDfuService.class, update[0]).create().handleIntent();

        String updated = app.getString(R.string.glw_version_updated, "FhP_GLC_v_2.1.2.THORIUM");
        await(() -> updated.equals(started(InformDialogActivity.class).getStringExtra(InformDialogActivity.EXTRA_MESSAGE)));
        // The wearable restarts with the firmware that the update brought.
        host.pandlets.wearable.setFirmware(2122);
        await(host.glw::isConnected);
    }

    @Test
    public void theAboutScreenShowsTheConnectedWearablesFirmware() {
        paired();

        ActivityAdvancedSettingsAbout about = Robolectric.buildActivity(ActivityAdvancedSettingsAbout.class).setup().get();

        FlatOptionListElement version = about.findViewById(R.id.about_glw_version);
        assertEquals("Acme_GLW_v_2.1.2.THORIUM", version.getSubLabel().getText().toString());
    }

    @Test
    public void withoutBluetoothLeLiveWearDoesNotStart() {
        LiveWearManager.getInstance().stop();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);

        LiveWearManager.getInstance().start();

        assertFalse(LiveWearManager.isSupported(app));
        assertFalse(LiveWearManager.getInstance().isActive());
    }
}
