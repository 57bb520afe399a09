package pt.fraunhofer.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.calls.receivers.IncomingCallReceiver;
import pt.fraunhofer.contacts.ContactsTest;
import pt.fraunhofer.contacts.ContactsTestHost;
import pt.fraunhofer.contacts.ViewFavouritesActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class CallsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phoneWithACallLog() {
        CallLogProviderStandIn.install();
        ContactsTestHost.prepare();
    }

    @After
    public void stopApp() {
        ContactsTestHost.stop();
    }

    private void call(String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private List<String> calls(String column) {
        Cursor cursor = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{column}, null, null, "_id");
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    @Test
    public void theCallsHomeOpensTheLogTheContactsAndTheNumberPad() {
        // The DIAL that the launcher's Calls button sends (LauncherTest) is answered by the calls home.
        Intent dial = new Intent(Intent.ACTION_DIAL);
        assertEquals(CallsMainActivity.class.getName(),
                app.getPackageManager().resolveActivity(dial, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        Activity home = Robolectric.buildActivity(CallsMainActivity.class, dial).setup().get();
        home.findViewById(R.id.calls_log_button).performClick();
        assertEquals(CallLogMenuActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.calls_contacts_button).performClick();
        assertEquals(ViewFavouritesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.calls_number_button).performClick();
        Intent pad = shadowOf(home).getNextStartedActivity();
        assertEquals(InsertNumberActivity.class.getName(), pad.getComponent().getClassName());
        InsertNumberActivity numberPad = Robolectric.buildActivity(InsertNumberActivity.class, pad).setup().get();
        for (int digit = 0; digit < 22; digit++) {
            ((ViewGroup) numberPad.findViewById(R.id.buttonPad9)).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        numberPad.findViewById(R.id.button_confirm).performClick();
        assertEquals(app.getString(R.string.invalid_phone_number),
                shadowOf(numberPad).getNextStartedActivity().getStringExtra(InformDialogActivity.EXTRA_MESSAGE));
        assertTrue(!numberPad.isFinishing());
    }

    @Test
    public void theMissedCallsAreListedMarkedSeenAndCleared() throws Exception {
        ContactsTest.addContact("Ana", "912345678");
        call("912345678", CallLog.Calls.MISSED_TYPE, 1000);
        call("961111111", CallLog.Calls.INCOMING_TYPE, 2000);
        Activity menu = Robolectric.buildActivity(CallLogMenuActivity.class).setup().get();
        menu.findViewById(R.id.calls_log_missed).performClick();
        CallLogListActivity missed = Robolectric.buildActivity(CallLogListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) missed.findViewById(R.id.calls_log_list);
        for (int i = 0; i < 50 && rows.getAdapter().getCount() < 3; i++) {
            Thread.sleep(100);
            ContactsTestHost.settle();
        }
        assertEquals("Missed calls", ((TextView) missed.findViewById(R.id.calls_log_title)).getText().toString());
        assertEquals(Arrays.asList("0", "1"), calls(CallLog.Calls.NEW));
        View ana = rows.getAdapter().getView(1, null, rows);
        assertEquals("Ana", ((TextView) ana.findViewById(R.id.main_text)).getText().toString());

        rows.performItemClick(ana, 1, 0);
        Intent detail = shadowOf(missed).getNextStartedActivity();
        assertEquals(SingleCallActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("912345678", detail.getStringExtra(SingleCallActivity.EXTRA_CONTACT_NUMBER));

        missed.findViewById(R.id.calls_log_clear).performClick();
        Intent question = shadowOf(missed).getNextStartedActivity();
        assertEquals(QuestionDialogActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("Delete all missed calls?", app.getString(question.getIntExtra(QuestionDialogActivity.EXTRA_MESSAGE, 0)));
        shadowOf(missed).receiveResult(question, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("961111111"), calls(CallLog.Calls.NUMBER));
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                                  .putExtra(TelephonyManager.EXTRA_STATE, state)
                                  .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "912345678"));
        ContactsTestHost.settle();
    }

    @Test
    public void aCallThatRangAndWasNotAnsweredIsAnnouncedAsMissed() {
        final List<Intent> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("MISSED_CALL_ACTION");
        filter.addAction(IncomingCallReceiver.RINGING_ACTION);
        filter.addAction(IncomingCallReceiver.IDLE_ACTION);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(3, heard.size());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        Intent missed = heard.get(4);
        assertEquals("MISSED_CALL_ACTION", missed.getAction());
        Intent open = missed.getParcelableExtra("BUTTON_INTENT_EXTRA");
        assertEquals(CallLogListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("pt.fraunhofer.homesmartcompanion.activityExtra", 0));
        assertTrue(heard.get(5).getAction().equals(IncomingCallReceiver.IDLE_ACTION));
    }
}
