package pt.fraunhofer.other_apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

    private static ContactCallActivity callContact(String number) {
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), ContactCallActivity.class)
                .putExtra("ContactId", 7L).putExtra("PhoneNumber", number);
        return Robolectric.buildActivity(ContactCallActivity.class, shortcut).create().get();
    }

    private static void sim(int state, String operator) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(state);
        shadowOf(telephony).setNetworkOperatorName(operator);
    }

    @Test
    public void contactShortcutCallsTheNumberAndCloses() {
        sim(TelephonyManager.SIM_STATE_READY, "Operator");
        ContactCallActivity shortcut = callContact("912345678");

        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:912345678", call.getData().toString());
        assertTrue(shortcut.isFinishing());
    }

    @Test
    public void withoutSimTheShortcutExplainsWhyAndOnlyEmergencyNumbersAreDialled() {
        sim(TelephonyManager.SIM_STATE_ABSENT, "");
        callContact("912345678");
        Intent inform = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InformDialogActivity.class.getName(), inform.getComponent().getClassName());
        assertEquals(R.string.no_network_coverage_sim_absent, inform.getIntExtra(InformDialogActivity.EXTRA_MESSAGE, 0));

        callContact("112");
        assertEquals(Intent.ACTION_CALL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void goHealthShowsThePageOfTheSetting() {
        GoHealthAppActivity page = Robolectric.buildActivity(GoHealthAppActivity.class).setup().get();
        assertEquals("http://127.0.0.1:8089/gohealth/", shadowOf(page.mWebView).getLastLoadedUrl());
    }
}
