package pt.fraunhofer.homesmartcompanion;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pt.fraunhofer.golivewear.dialogs.CancelableInformDialogActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The device-state service that the app starts: the phone's state reaches the settings, and a
 * battery running low warns the senior.
 */
@RunWith(RobolectricTestRunner.class)
public class StateServiceTest {

    @Test
    public void aBatteryRunningDownToFifteenPercentWarnsTheSenior() {
        SmartCompanionApplication app = Phone.setUp();
        Robolectric.buildService(StateService.class).create();

        app.sendStickyBroadcast(battery(20));
        app.sendStickyBroadcast(battery(15));
        ShadowLooper.idleMainLooper();

        Intent dialog = Phone.nextStarted(CancelableInformDialogActivity.class);
        assertEquals(R.string.dialog_message_battery_alert,
                dialog.getIntExtra(CancelableInformDialogActivity.EXTRA_MESSAGE, 0));
    }

    @Test
    public void wiFiSwitchedOffIsKeptInTheNetworkSettings() {
        SmartCompanionApplication app = Phone.setUp();
        Robolectric.buildService(StateService.class).create();

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        ShadowLooper.idleMainLooper();

        assertFalse(SettingsManager.getInstance().getRepository().getNetworkSettings().isWifiEnabled());
    }

    private static Intent battery(int percent) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
    }
}
