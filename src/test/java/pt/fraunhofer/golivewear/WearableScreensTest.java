package pt.fraunhofer.golivewear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pt.fraunhofer.pandlets.GlwStandIn.await;
import static pt.fraunhofer.pandlets.PandletsHost.ADDRESS;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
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

import pt.fraunhofer.golivewear.ui.GlwDeviceActivity;
import pt.fraunhofer.golivewear.ui.GlwMainActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class WearableScreensTest {
    private LiveWearHost host;

    @Before
    public void startLiveWear() throws Exception {
        host = LiveWearHost.start();
    }

    @After
    public void stopLiveWear() {
        host.stop();
    }

    private GlwDeviceActivity openDevice() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GlwDeviceActivity.class)
                .putExtra(GlwDeviceActivity.EXTRA_ADDRESS, ADDRESS);
        return Robolectric.buildActivity(GlwDeviceActivity.class, open).setup().get();
    }

    @Test
    public void theListShowsTheWearableInRangeAndATapOpensIt() {
        GlwMainActivity list = Robolectric.buildActivity(GlwMainActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.devices_list);
        await(() -> rows.getAdapter().getCount() == 1);

        shadowOf(rows).performItemClick(0);

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(GlwDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ADDRESS, next.getStringExtra(GlwDeviceActivity.EXTRA_ADDRESS));
    }

    @Test
    public void theDeviceScreenPairsTheWearableAndShowsItsBattery() {
        GlwDeviceActivity screen = openDevice();
        TextView name = screen.findViewById(R.id.glw_device_name);
        TextView battery = screen.findViewById(R.id.glw_battery_level);

        await(() -> ADDRESS.equals(name.getText().toString()) && "55%".equals(battery.getText().toString()));

        assertEquals(ADDRESS, LiveWearHost.settings().getPairedDevice());
        assertEquals(BluetoothDevice.BOND_BONDED, host.pandlets.wearable.device.getBondState());
    }
}
