package pt.fraunhofer.homesmartcompanion.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySeniorNetworkSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.WifiNetworkActivity;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.WifiScanSettingsActivity;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiScanManager;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

/** Picking a Wi-Fi network from the network settings, connecting to it with its password and forgetting it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class WifiSettingsTest {

    private WifiManager wifi;
    private Intent opened;
    /** The Wi-Fi screens opened, closed after each test so that their periodic scans stop. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        SettingsTestHost.start();
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("Office", "00:11:22:33:44:66", "[WPA2-EAP-TLS][ESS]", -60, 2437))));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        SettingsTestHost.stop();
    }

    private WifiScanSettingsActivity openScanList() throws Exception {
        ActivitySeniorNetworkSettings network = Robolectric.buildActivity(ActivitySeniorNetworkSettings.class).setup().get();
        Phone.tapText(network, network.getString(R.string.senior_settings_wifi_networks));
        Intent next = shadowOf(network).getNextStartedActivity();
        assertEquals(WifiScanSettingsActivity.class.getName(), next.getComponent().getClassName());
        WifiScanSettingsActivity scan = open(WifiScanSettingsActivity.class, next);
        RecyclerView list = scan.findViewById(R.id.recyclerView);
        CouchTestHost.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return list.getChildCount() == 2;
        });
        return scan;
    }

    /** Taps the row of the given network and opens its details screen. */
    private WifiNetworkActivity openDetails(WifiScanSettingsActivity scan, String ssid) {
        RecyclerView list = scan.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (ssid.equals(((TextView) row.findViewById(R.id.textViewSsid)).getText().toString())) {
                row.performClick();
            }
        }
        opened = shadowOf(scan).getNextStartedActivityForResult().intent;
        return open(WifiNetworkActivity.class, opened);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Opens Home's details and taps connect; returns the scan list's request for the password. */
    private Intent connectToHome(WifiScanSettingsActivity scan) {
        WifiNetworkActivity details = openDetails(scan, "Home");
        Phone.tapText(details, details.getString(R.string.wifi_connect));
        shadowOf(scan).receiveResult(opened, shadowOf(details).getResultCode(), null);
        return shadowOf(scan).getNextStartedActivityForResult().intent;
    }

    /** The device reports that it has joined the given network. */
    private void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra("networkType", ConnectivityManager.TYPE_WIFI).putExtra("extraInfo", "\"" + ssid + "\""));
        CouchTestHost.idle();
    }

    @Test
    public void aPickedNetworkIsJoinedWithItsPasswordAndThenForgotten() throws Exception {
        WifiScanSettingsActivity scan = openScanList();
        Intent ask = connectToHome(scan);
        assertEquals(ScWriteTextActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(scan).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(ScWriteTextActivity.USER_INPUT_KEY, "secret"));

        WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"Home\"", added.SSID);
        assertEquals("\"secret\"", added.preSharedKey);
        assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        joined("Home");
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Connected to \"Home\"", told.getStringExtra(InformDialogActivity.EXTRA_MESSAGE));

        WifiNetworkActivity details = openDetails(scan, "Home");
        Phone.tapText(details, details.getString(R.string.wifi_forget));
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(917, shadowOf(details).getResultCode());
        shadowOf(scan).receiveResult(opened, 917, null);
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    /** A Wi-Fi service whose disconnect is accepted, which the default one refuses when nothing is joined. */
    @Implements(WifiManager.class)
    public static class DisconnectingWifi extends ShadowWifiManager {
        @Implementation
        protected boolean disconnect() {
            return true;
        }
    }

    @Test
    @Config(shadows = DisconnectingWifi.class)
    public void forgettingANetworkThatIsDisabledAndRemovedReportsSuccess() {
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        wifi.enableNetwork(wifi.addNetwork(home), false);
        assertEquals(1, new WifiScanManager(RuntimeEnvironment.getApplication()).forgetNetwork("Home"));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void networksFoundAgainAfterAnEmptyScanAreListedAgain() throws Exception {
        WifiScanSettingsActivity scan = openScanList();
        List<ScanResult> found = wifi.getScanResults();
        for (List<ScanResult> results : Arrays.asList(new ArrayList<ScanResult>(), found)) {
            shadowOf(wifi).setScanResults(new ArrayList<>(results));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            CouchTestHost.idle();
        }
        assertEquals(View.VISIBLE, scan.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void aJoinStillAssociatingAtTheFirstWifiEventGoesOnToConnect() throws Exception {
        WifiScanSettingsActivity scan = openScanList();
        Intent ask = connectToHome(scan);
        shadowOf(scan).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(ScWriteTextActivity.USER_INPUT_KEY, "secret"));

        WifiInfo associating = ShadowWifiInfo.newInstance();
        shadowOf(associating).setSupplicantState(SupplicantState.ASSOCIATING);
        shadowOf(wifi).setConnectionInfo(associating);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra("networkType", ConnectivityManager.TYPE_WIFI));
        CouchTestHost.idle();
        joined("Home");
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Connected to \"Home\"", told.getStringExtra(InformDialogActivity.EXTRA_MESSAGE));
    }

    @Test
    public void aNetworkWithCertificateLoginOffersNoConnect() throws Exception {
        WifiNetworkActivity details = openDetails(openScanList(), "Office");
        assertEquals(View.INVISIBLE, details.findViewById(R.id.connect_btn).getVisibility());
    }
}
