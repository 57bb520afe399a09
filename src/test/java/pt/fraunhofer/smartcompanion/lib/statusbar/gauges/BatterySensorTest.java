package pt.fraunhofer.smartcompanion.lib.statusbar.gauges;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.BatteryLevel;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.BatterySensor;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.NetworkState;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.WifiSignal;

@RunWith(RobolectricTestRunner.class)
public class BatterySensorTest {

    private final List<BatteryLevel> reported = new ArrayList<>();

    private final GaugeObserver observer = new GaugeObserver() {
        @Override public void onWifiChanged(WifiSignal wifiData) { }
        @Override public void onNetworkChanged(NetworkState networkState) { }
        @Override public void onBatteryChanged(BatteryLevel level) { reported.add(level); }
    };

    private static Intent battery(int level, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    @Test
    public void reportsEachChangeOfTheBatteryBroadcastOnce() {
        Context context = RuntimeEnvironment.getApplication();
        BatterySensor sensor = new BatterySensor(context, observer);
        sensor.start();
        context.sendBroadcast(battery(40, 0));
        context.sendBroadcast(battery(40, 0));
        context.sendBroadcast(battery(41, BatteryManager.BATTERY_PLUGGED_AC));
        ShadowLooper.idleMainLooper();
        sensor.stop();
        context.sendBroadcast(battery(10, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(3, reported.size()); // the placeholder at start, then two changes
        assertEquals(40, reported.get(1).getLevel());
        assertEquals(41, reported.get(2).getLevel());
        assertEquals(BatteryManager.BATTERY_PLUGGED_AC, reported.get(2).getPlugged());
    }
}
