package pt.fraunhofer.other_apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.couchbase.lite.QueryRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.agenda.ModulesTestHost;
import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.messages.SmsRadioStandIn;
import pt.fraunhofer.smartcompanion.lib.dialog.CountdownDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;

/**
 * "I need help", "My status" and the ICE card, opened from their launcher buttons after the app's
 * start, for a senior whose main caregiver has a phone number, on a phone with a SIM and network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class, shadows = SmsRadioStandIn.class)
public class CaregiverAppsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ModulesTestHost.start(() -> {
            ICaregiversInformationSettings caregivers = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings();
            caregivers.setNameMain("Joana");
            caregivers.setPhonesMain("912345678");
            SettingsManager.getInstance().getRepository().getPersonalInformationSettings().setName("Maria");
        });
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setNetworkOperatorName("Operator");
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        CouchTestHost.idle();
    }

    @After
    public void tearDown() {
        SettingsTestHost.stop();
    }

    private <T extends Activity> T openFromLauncher(int appId, Class<T> screen) {
        AppFacade facade = SmartCompanionApplication.getAppsHolder().findApp(appId, false);
        assertNull(facade.getLaunchIntent(app));
        return Robolectric.buildActivity(screen, facade.createButton(app).createIntent(app)).setup().get();
    }

    /** The text message sent to the given number, once the sender's thread has sent it. */
    private static ShadowSmsManager.TextMultipartParams smsTo(String number) throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        CouchTestHost.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals(number, sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        return sms.getLastSentMultipartTextMessageParams();
    }

    /** Waits for an alert document of the given subtype, as sync hands it to the caregivers. */
    private static void alertStored(String subtype) throws Exception {
        CouchTestHost.waitFor(() -> {
            for (Iterator<QueryRow> rows = SyncService.getDatabase().createAllDocumentsQuery().run(); rows.hasNext(); ) {
                QueryRow row = rows.next();
                if ("Alert".equals(row.getDocument().getProperty("type")) && subtype.equals(row.getDocument().getProperty("subtype"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void helpCountsDownThenAlertsTheCaregiverBySmsAndStoresTheAlert() throws Exception {
        EmergencyHelpAppActivity help = openFromLauncher(AppIds.HELP, EmergencyHelpAppActivity.class);
        help.onWindowFocusChanged(true);
        ShadowActivity.IntentForResult countdown = shadowOf(help).getNextStartedActivityForResult();
        assertEquals(CountdownDialogActivity.class.getName(), countdown.intent.getComponent().getClassName());

        // The countdown ran out: help is sent
        shadowOf(help).receiveResult(countdown.intent, 131, null);
        assertEquals(SpinnerDialogActivity.class.getName(),
                shadowOf(help).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // No confirmation within 5 s: the senior is told that the request is still being sent
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(R.string.dialog_inform_help_app_message_timeout,
                Phone.nextStarted(InformDialogActivity.class).getIntExtra(InformDialogActivity.EXTRA_MESSAGE, 0));
        // No location fix comes: after a minute and a half the request goes without one
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(app.getString(R.string.sms_help_app_message_no_location, "Maria"),
                String.join("", smsTo("912345678").getParts()));
        alertStored("HELP_REQUEST");
    }

    @Test
    public void helpConfirmedOnAScreenMadeAgainUnderTheCountdownIsSent() {
        EmergencyHelpAppActivity help = openFromLauncher(AppIds.HELP, EmergencyHelpAppActivity.class);
        help.onWindowFocusChanged(true);
        Intent countdown = shadowOf(help).getNextStartedActivityForResult().intent;

        // The phone turned under the countdown dialog: the screen is made again and has no focus yet.
        EmergencyHelpAppActivity again = openFromLauncher(AppIds.HELP, EmergencyHelpAppActivity.class);
        shadowOf(again).receiveResult(countdown, 131, null);
        assertEquals(SpinnerDialogActivity.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
        again.onWindowFocusChanged(true);
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void theHelpTextSaysWhoNeedsHelpAndWhereThePhoneIs() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.71);
        fix.setLongitude(-9.14);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address street = new Address(Locale.UK);
        street.setAddressLine(0, "Rua Augusta 1");
        shadowOf(LocationSystem.getOrCreateInstance(app).getGeocoder()).setFromLocation(Collections.singletonList(street));

        EmergencyHelpAppActivity help = openFromLauncher(AppIds.HELP, EmergencyHelpAppActivity.class);
        help.onWindowFocusChanged(true);
        shadowOf(help).receiveResult(shadowOf(help).getNextStartedActivityForResult().intent, 131, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        String text = String.join("", smsTo("912345678").getParts());
        assertTrue(text, text.matches("Maria needs help\\. At .+ the phone was at Rua Augusta 1.* "
                + "\\(https://\\S+=38\\.71,-9\\.14\\), accurate to \\d+ \\S+\\."));
    }

    @Test
    public void myStatusSendsTheChosenSmileyToTheCaregiverAndStoresIt() throws Exception {
        MyStatusAppActivity status = openFromLauncher(AppIds.MY_STATUS, MyStatusAppActivity.class);
        Phone.tapText(status, app.getString(R.string.mystatus_status_fine));
        Phone.tapText(status, app.getString(R.string.send));

        assertEquals(SpinnerDialogActivity.class.getName(),
                shadowOf(status).getNextStartedActivityForResult().intent.getComponent().getClassName());
        String text = String.join("", smsTo("912345678").getParts());
        assertTrue(text, text.contains(app.getString(R.string.mystatus_status_fine)));
        alertStored("MY_STATUS");
    }

    @Test
    public void theIceCardShowsTheSeniorAndCallsTheCaregiver() {
        ICEAppActivity card = openFromLauncher(AppIds.ICE, ICEAppActivity.class);
        assertEquals("Maria", ((TextView) card.findViewById(R.id.username)).getText().toString());
        assertEquals("Joana", ((TextView) card.findViewById(R.id.name)).getText().toString());

        Phone.tapText(card, "Joana");
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:912345678", call.getData().toString());
    }
}
