package pt.fraunhofer.pandlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.fraunhofer.pandlets.ClockedDevice.await;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.dfu.PandletsDfuService;
import pt.fraunhofer.pandlets.hardware.Actuator;
import pt.fraunhofer.pandlets.hardware.BleHardwareManager;
import pt.fraunhofer.pandlets.hardware.BleSensorManager;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.pandlets.hardware.listeners.MeasurementListener;
import pt.fraunhofer.pandlets.hardware.listeners.event.Measurement;
import pt.fraunhofer.pandlets.hardware.listeners.event.SensorReading;
import pt.fraunhofer.pandlets.hardware.listeners.event.result.CodedResult;
import pt.fraunhofer.pandlets.hardware.listeners.event.result.ThresholdResult;
import pt.fraunhofer.pandlets.hardware.listeners.event.EventCode;
import pt.fraunhofer.pandlets.hardware.listeners.event.Session;
import pt.fraunhofer.pandlets.service.BleConfig;

@RunWith(RobolectricTestRunner.class)
public class PandletsServiceTest {
    static final String ADDRESS = PandletsHost.ADDRESS;

    private final List<Session> events = new CopyOnWriteArrayList<>();
    private PandletsHost host;
    private GlwStandIn wearable;
    private SensorListenerBase sensors;

    @Before
    public void bindService() {
        host = PandletsHost.start();
        wearable = host.wearable;
        sensors = BleSensorManager.getInstance(RuntimeEnvironment.getApplication());
        await(() -> sensors.registerSystemListener(events::add, 1));
    }

    @After
    public void unbindService() {
        sensors.release();
        host.stop();
    }

    /** The wearable, once a scan cycle that discovered it has ended (it may end before the listener). */
    private Pandlet discovered() {
        await(() -> events.stream().anyMatch(e -> e.status == EventCode.scanStopped)
                && sensors.getPandlet(ADDRESS) != null);
        return sensors.getPandlet(ADDRESS);
    }

    private Pandlet paired() {
        Pandlet pandlet = discovered();
        assertTrue(sensors.bindToPandlet(pandlet, true));
        return pandlet;
    }

    @Test
    public void scanFindsWearableAndListsItsSensors() {
        Pandlet pandlet = discovered();

        assertEquals(5, pandlet.getSensorList().size());
        assertEquals(2, pandlet.getActuators().size());
        assertTrue(events.stream().noneMatch(e -> e.status == EventCode.discoveryFailed));
        assertEquals("GLW Service", shadowOf(host.controller.get()).getLastForegroundNotification()
                .extras.getString("android.title"));
    }

    @Test
    public void pairingBondsTheWearableAndForgettingUnbondsIt() {
        Pandlet pandlet = paired();
        assertEquals(BluetoothDevice.BOND_BONDED, wearable.device.getBondState());

        assertTrue(sensors.unbindFromPandlet(ADDRESS));

        assertEquals(BluetoothDevice.BOND_NONE, wearable.device.getBondState());
        await(() -> events.stream().anyMatch(e -> e.status == EventCode.linkRemoved));
        assertFalse(pandlet.getConnection().isBonded());
    }

    @Test
    public void sensorSamplesReachTheListenerUntilItUnregisters() throws Exception {
        Pandlet pandlet = paired();
        Sensor accelerometer = pandlet.getSensorByType(1);
        List<float[]> samples = new CopyOnWriteArrayList<>();
        MeasurementListener listener = new MeasurementListener() {
            @Override public void onMeasurement(Measurement event) { samples.add(event.values.clone()); }
            @Override public void onSensorState(Sensor sensor, int state) { }
        };
        assertTrue(((BleSensorManager) sensors).registerListener(listener, accelerometer, 1));

        wearable.notify(0x1021, 0, 0, 0, 0, 0x20, 0, 0, 0, 0xE0, 0);
        await(() -> !samples.isEmpty());
        assertEquals(9.80665f, samples.get(0)[0], 0.001f);
        assertEquals(-9.80665f, samples.get(0)[2], 0.001f);

        sensors.unregisterListener(listener);
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, wearable.notificationSwitch(0x1021));
    }

    @Test
    public void withTwoWearablesInRangeTheButtonIsThePairedOnes() throws Exception {
        String otherAddress = "C0:FF:EE:00:00:02";
        GlwStandIn other = new GlwStandIn(otherAddress, new byte[]{55, 0, 0}, 2122, -70);
        try {
            discovered();
            await(() -> sensors.getPandlet(otherAddress) != null);
            Pandlet pandlet = sensors.getPandlet(otherAddress);
            assertTrue(sensors.bindToPandlet(pandlet, true));
            List<Float> presses = new CopyOnWriteArrayList<>();
            MeasurementListener listener = new MeasurementListener() {
                @Override public void onMeasurement(Measurement event) { presses.add(event.values[0]); }
                @Override public void onSensorState(Sensor sensor, int state) { }
            };

            assertTrue(((BleSensorManager) sensors).registerListener(listener, pandlet.getSensorByType(200), 4));
            assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, other.notificationSwitch(0x1221));
            other.notify(0x1221, 1);
            wearable.notify(0x1221, 1);
            other.notify(0x1221, 0);
            await(() -> presses.size() >= 2);
            assertEquals(Arrays.asList(1f, 0f), presses);

            // The wearable that is not paired leaves the scans; the paired one's button is still heard.
            sensors.updateMacFilterList(Collections.singletonList(otherAddress));
            await(() -> sensors.getPandlet(ADDRESS) == null);
            other.notify(0x1221, 1);
            await(() -> presses.size() == 3);
        } finally {
            other.stop();
        }
    }

    @Test
    public void ledCommandIsWrittenToThePairedWearable() {
        paired();
        BleHardwareManager leds = BleHardwareManager.getInstance(RuntimeEnvironment.getApplication());
        await(() -> leds.getFirstActuatorByType(1) != null);
        Actuator led = leds.getFirstActuatorByType(1);

        assertTrue(leds.triggerLed(led, 2, 50));

        assertArrayEquals(new byte[]{2, 50}, wearable.written(0x1223));
        leds.release();
    }

    @Test
    public void batteryIsReadOnceThenFollowedByNotifications() {
        Pandlet pandlet = paired();
        List<SensorReading> readings = new CopyOnWriteArrayList<>();

        assertTrue(sensors.registerBatteryListener(readings::add, pandlet));
        await(() -> readings.size() == 1);
        wearable.notify(0x0921, 50, 0, 1);
        await(() -> readings.size() == 2);

        assertEquals(55f, readings.get(0).value, 0f);
        assertEquals(50f, readings.get(1).value, 0f);
        assertTrue(readings.get(1).valid);
    }

    @Test
    public void firmwareVersionAndSignalAreReadFromTheWearable() {
        Pandlet pandlet = paired();

        assertEquals("Acme_GLW_v_2.1.2.THORIUM", sensors.getFirmwareVersion(pandlet));
        assertEquals(-70, sensors.getRssi(pandlet));
        assertEquals(Integer.MIN_VALUE, sensors.getRssi(null));
    }

    @Test
    public void firmwareUpdateRunsThroughTheDfuServiceAndReportsCompletion() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File firmware = new File(app.getCacheDir(), "glw.bin");
        try (FileOutputStream out = new FileOutputStream(firmware)) {
            out.write(new byte[10000]);
        }
        paired();
        BleConfig.retryDelayMs = 10;
        List<CodedResult> results = new CopyOnWriteArrayList<>();

        assertTrue(sensors.startDfu(ADDRESS, firmware.getPath(), 4, results::add));
        Intent[] update = new Intent[1];
        await(() -> (update[0] = shadowOf(app).getNextStartedService()) != null
                && update[0].getComponent().getClassName().equals(PandletsDfuService.class.getName()));
        Robolectric.buildIntentService(PandletsDfuService.class, update[0]).create().handleIntent();
        await(() -> !results.isEmpty() && ((ThresholdResult) results.get(results.size() - 1)).id == -6);

        assertEquals(BluetoothDevice.BOND_NONE, wearable.device.getBondState());
        // The session has ended, so a next update starts (here for a wearable not in range).
        assertTrue(sensors.startDfu("C0:FF:EE:00:00:99", "/missing.bin", 4, results::add));
    }

    @Test
    public void tuningChangesScanTimingAndPrunesWearablesOutsideTheFilter() {
        discovered();

        sensors.setScanPeriod(150, 150);
        assertFalse(sensors.setTimeouts(999, 1000, 1000, 1000, 1000));
        sensors.updateMacFilterList(Collections.singletonList("C0:FF:EE:00:00:99"));

        assertEquals(150, BleConfig.scanIntervalMs);
        await(() -> events.stream().anyMatch(e -> e.status == EventCode.scanTimeChanged));
        await(() -> sensors.getPandlet(ADDRESS) == null);
    }
}
