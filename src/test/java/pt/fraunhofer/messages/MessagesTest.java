package pt.fraunhofer.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.contacts.ContactsTest;
import pt.fraunhofer.contacts.ContactsTestHost;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.messages.data.ContactEntry;
import pt.fraunhofer.messages.sms.SmsSender;
import pt.fraunhofer.messages.sms.TextMessage;
import pt.fraunhofer.messages.transaction.ServiceStateReceiver;
import pt.fraunhofer.messages.transaction.SmsReceiver;
import pt.fraunhofer.messages.transaction.SmsReceiverService;
import pt.fraunhofer.messages.ui.InsertNumberActivity;
import pt.fraunhofer.messages.ui.MainActivity;
import pt.fraunhofer.messages.ui.MessageList;
import pt.fraunhofer.messages.ui.MessagesContactListActivity;
import pt.fraunhofer.messages.ui.SelectContactActivity;
import pt.fraunhofer.messages.ui.SelectedMessageActivity;
import pt.fraunhofer.messages.ui.WriteMessageActivity;
import pt.fraunhofer.messages.ui.dialog.DialogMessageReceived;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsRadioStandIn.class)
public class MessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SmsProviderStandIn sms;
    private ServiceController<SmsReceiverService> service;

    @Before
    public void phoneWithMessagesAndContacts() {
        sms = SmsProviderStandIn.install();
        ContactsTestHost.prepare();
        ContactEntry.clearAll(app);
        radio().clearLastSentMultipartTextMessageParams();
    }

    @After
    public void stopApp() {
        ContactsTestHost.stop();
    }

    private void inbox(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    private static void tap(Activity activity, int button) {
        activity.findViewById(button).performClick();
        ContactsTestHost.settle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the SMS service for every start the receivers asked for, as Android would. */
    private void runSmsService() {
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(SmsReceiverService.class, start).create();
            }
            service.withIntent(start).startCommand(0, 1);
            ContactsTestHost.settle();
        }
    }

    private static ShadowSmsManager radio() {
        return shadowOf(SmsManager.getDefault());
    }

    /** The radio reports the result of the last part it was given. */
    private void radioReports(int result) throws Exception {
        List<PendingIntent> sent = radio().getLastSentMultipartTextMessageParams().getSentIntents();
        sent.get(sent.size() - 1).send(app, result, null);
        ContactsTestHost.settle();
        runSmsService();
    }

    private void waitFor(int folder) throws InterruptedException {
        for (int i = 0; i < 50 && sms.bodies(folder).isEmpty(); i++) {
            Thread.sleep(100);
            ContactsTestHost.settle();
        }
    }

    @Test
    public void theConversationListShowsEachSenderAndDeletesTheChosenOnes() {
        ContactsTest.addContact("Ana", "912345678");
        inbox("912345678", "Hello", 1000);
        inbox("961111111", "Hi", 2000);
        MainActivity list = Robolectric.buildActivity(MainActivity.class,
                ContactsTestHost.tapOnHomeScreen(R.string.messages_app_label, MainActivity.class)).setup().get();
        ContactsTestHost.settle();
        ListView rows = (ListView) list.findViewById(R.id.scrolling_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("961111111", text(rows.getAdapter().getView(0, null, rows), R.id.name));
        assertEquals("Ana", text(rows.getAdapter().getView(1, null, rows), R.id.name));

        tap(list, R.id.action);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        tap(list, R.id.confirm_delete);
        Intent question = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionDialogActivity.class.getName(), question.getComponent().getClassName());
        shadowOf(list).receiveResult(question, Activity.RESULT_OK, null);
        ContactsTestHost.settle();

        assertEquals(Collections.singletonList("Hello"), sms.bodies(1));
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void theDeleteActionComesBackWhenAMessageReachesAnEmptyList() {
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactsTestHost.settle();
        assertEquals(View.GONE, list.findViewById(R.id.action).getVisibility());

        inbox("912345678", "Hello", 1000);
        ContactsTestHost.settle();
        assertEquals(1, ((ListView) list.findViewById(R.id.scrolling_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.action).getVisibility());
    }

    @Test
    public void aConversationOpensItsMessagesAndOneMessageIsAnsweredOrDeleted() {
        ContactsTest.addContact("Ana", "912345678");
        inbox("912345678", "Hello", 1000);
        inbox("912345678", "Are you there?", 2000);
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactsTestHost.settle();
        ListView rows = (ListView) list.findViewById(R.id.scrolling_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

        MessageList thread = Robolectric.buildActivity(MessageList.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ContactsTestHost.settle();
        ListView messages = (ListView) thread.findViewById(R.id.scrolling_list);
        assertEquals(2, messages.getAdapter().getCount());
        View first = messages.getAdapter().getView(0, null, messages);
        assertEquals("Ana", text(first, R.id.name));
        assertEquals("Hello", text(first, R.id.message_body));

        messages.performItemClick(first, 0, 0);
        SelectedMessageActivity message = Robolectric.buildActivity(SelectedMessageActivity.class,
                shadowOf(thread).getNextStartedActivity()).setup().get();
        assertEquals("Hello", ((TextView) message.findViewById(R.id.message_body)).getText().toString());

        message.findViewById(R.id.container_answer_message).performClick();
        Intent reply = shadowOf(message).getNextStartedActivity();
        assertEquals(WriteMessageActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("912345678", reply.getStringExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER"));

        message.findViewById(R.id.container_delete_message).performClick();
        shadowOf(message).receiveResult(shadowOf(message).getNextStartedActivity(), Activity.RESULT_OK, null);
        ContactsTestHost.settle();
        assertEquals(Collections.singletonList("Are you there?"), sms.bodies(1));
        assertEquals(MessageList.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrittenMessageIsQueuedSentAndReported() throws Exception {
        ContactsTest.addContact("Ana", "912345678");
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:912345678"));
        assertEquals(WriteMessageActivity.class.getName(),
                     app.getPackageManager().resolveActivity(sendTo, 0).activityInfo.name);
        WriteMessageActivity write = Robolectric.buildActivity(WriteMessageActivity.class, sendTo).setup().get();
        ((EditText) write.findViewById(R.id.write_text)).setText("See you at five");
        write.findViewById(R.id.button_confirm).performClick();

        assertEquals(SpinnerDialogActivity.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
        waitFor(6);
        runSmsService();
        assertEquals("912345678", radio().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(Collections.singletonList("See you at five"), sms.bodies(4));

        radioReports(Activity.RESULT_OK);
        assertEquals(Collections.singletonList("See you at five"), sms.bodies(2));
        Intent told = shadowOf(write).getNextStartedActivity();
        assertEquals(app.getString(R.string.dialog_sent_message_success), told.getStringExtra(InformDialogActivity.EXTRA_MESSAGE));
    }

    @Test
    public void leavingAWrittenMessageKeepsItAsADraft() {
        ActivityController<WriteMessageActivity> screen = Robolectric.buildActivity(WriteMessageActivity.class,
                new Intent().putExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER", "961111111")).setup();
        WriteMessageActivity write = screen.get();
        ((EditText) write.findViewById(R.id.write_text)).setText("Half a thought");
        write.onBackPressed();
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(write.isFinishing());
        screen.pause().stop();
        assertEquals(Collections.singletonList("Half a thought"), sms.bodies(3));
    }

    @Test
    public void aDraftStaysWhenTheScreenIsLeftASecondTimeUnchanged() {
        long thread = Telephony.Threads.getOrCreateThreadId(app, "961111111");
        ActivityController<WriteMessageActivity> screen = Robolectric.buildActivity(WriteMessageActivity.class,
                new Intent().putExtra("pt.fraunhofer.homesmartcompanion.THREAD_ID", thread)
                        .putExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER", "961111111")).setup();
        ((EditText) screen.get().findViewById(R.id.write_text)).setText("Half a thought");
        screen.pause().stop().restart().resume().pause().stop();
        assertEquals(Collections.singletonList("Half a thought"), sms.bodies(3));
    }

    @Test
    public void aMessageSentWithoutServiceWaitsAndGoesWhenServiceReturns() throws Exception {
        ContentValues queued = new ContentValues();
        queued.put("address", "912345678");
        queued.put("body", "Later");
        app.getContentResolver().insert(Uri.parse("content://sms/queued"), queued);
        app.sendBroadcast(new Intent("com.android.mms.transaction.SEND_MESSAGE", null, app, SmsReceiver.class));
        ContactsTestHost.settle();
        runSmsService();

        radioReports(SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals(Collections.singletonList("Later"), sms.bodies(6));
        ComponentName waiter = new ComponentName(app, ServiceStateReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(waiter));

        radio().clearLastSentMultipartTextMessageParams();
        app.sendBroadcast(new Intent("pt.fraunhofer.action.SERVICE_STATE").putExtra("EXTRA_SERVICE_STATE", 0));
        ContactsTestHost.settle();
        runSmsService();
        assertEquals("Later", radio().getLastSentMultipartTextMessageParams().getParts().get(0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(waiter));
    }

    /** An SMS-DELIVER PDU from the number, its text in GSM 7-bit. */
    private static byte[] pdu(String from, String text) {
        StringBuilder hex = new StringBuilder(String.format("0004%02X81", from.length()));
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        hex.append("0000").append("42107121436500").append(String.format("%02X", text.length()));
        int bits = 0;
        int value = 0;
        for (char c : text.toCharArray()) {
            value |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8) {
                hex.append(String.format("%02X", value & 0xFF));
                value >>= 8;
            }
        }
        if (bits > 0) {
            hex.append(String.format("%02X", value & 0xFF));
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void aReceivedMessageIsStoredAndAnnouncedEvenFromAnUnknownSender() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                                  .putExtra("pdus", new Object[]{pdu("961111111", "Hello there")}).putExtra("format", "3gpp"));
        ContactsTestHost.settle();
        runSmsService();

        assertEquals(Collections.singletonList("Hello there"), sms.bodies(1));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogMessageReceived.class.getName(), alert.getComponent().getClassName());
        assertEquals("961111111", alert.getStringExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER"));
    }

    @Test
    public void theNewMessageAlertNamesTheSenderAndOpensTheConversation() {
        Intent extras = new Intent(app, DialogMessageReceived.class)
                .putExtra("pt.fraunhofer.homesmartcompanion.THREAD_ID", 4L)
                .putExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NAME", "Ana")
                .putExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER", "912345678");
        DialogMessageReceived alert = Robolectric.buildActivity(DialogMessageReceived.class, extras).setup().get();
        assertEquals("New message from Ana", ((TextView) alert.findViewById(R.id.dialogMessage)).getText().toString());

        ((ViewGroup) alert.findViewById(R.id.buttonsLayout)).getChildAt(0).performClick();
        Intent read = shadowOf(alert).getNextStartedActivity();
        assertEquals(MessageList.class.getName(), read.getComponent().getClassName());
        assertEquals(4L, read.getLongExtra("pt.fraunhofer.homesmartcompanion.THREAD_ID", 0));
        assertTrue(alert.isFinishing());
    }

    @Test
    public void theRecipientIsATypedNumberOrANumberOfAContact() {
        ContactsTest.addContact("Ana", "912345678");
        SelectContactActivity choose = Robolectric.buildActivity(SelectContactActivity.class).setup().get();
        choose.findViewById(R.id.container_first_option).performClick();
        InsertNumberActivity pad = Robolectric.buildActivity(InsertNumberActivity.class,
                shadowOf(choose).getNextStartedActivity()).setup().get();
        for (int key : new int[]{R.id.buttonPad9, R.id.buttonPad6, R.id.buttonPad1}) {
            ((ViewGroup) pad.findViewById(key)).getChildAt(0).performClick();
        }
        pad.findViewById(R.id.button_confirm).performClick();
        Intent write = shadowOf(pad).getNextStartedActivity();
        assertEquals(WriteMessageActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("961", write.getStringExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER"));

        choose.findViewById(R.id.container_second_option).performClick();
        MessagesContactListActivity contacts = Robolectric.buildActivity(MessagesContactListActivity.class,
                shadowOf(choose).getNextStartedActivity()).setup().get();
        ContactsTestHost.settle();
        ListView rows = (ListView) contacts.findViewById(R.id.list);
        View ana = rows.getAdapter().getView(0, null, rows);
        assertEquals("912345678", text(ana, R.id.sub_text));
        ana.performClick();
        write = shadowOf(contacts).getNextStartedActivity();
        assertEquals("Ana", write.getStringExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NAME"));
        assertEquals("912345678", write.getStringExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER"));
    }

    @Test
    public void alertMessagesAreSentInTheBackgroundAndResentWhenTheNetworkReturns() throws Exception {
        final List<String> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra(SpinnerDialogActivity.EXTRA_RESULT));
            }
        }, new IntentFilter("MY_STATUS"));
        SmsSender sender = SmartCompanionApplication.smsSender;
        sender.sendMessage("MY_STATUS", new TextMessage("912 345 678", "I am fine"));
        for (int i = 0; i < 50 && radio().getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("912345678", radio().getLastSentMultipartTextMessageParams().getDestinationAddress());

        radio().getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        ContactsTestHost.settle();
        assertEquals(Collections.singletonList("ERROR_TYPE_1"), results);
        assertTrue(app.getFileStreamPath("sms").exists());

        radio().clearLastSentMultipartTextMessageParams();
        sender.onNetworkAvailable(0);
        for (int i = 0; i < 80 && radio().getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("I am fine", radio().getLastSentMultipartTextMessageParams().getParts().get(0));
    }

    @Test
    public void anAlertThatFailsWithoutServiceIsTheOneSentAgainWhenAnotherWentOutAfterIt() throws Exception {
        SmsSender sender = new SmsSender();
        sender.init();
        sender.send(new TextMessage("912345678", "First"));
        sender.send(new TextMessage("961111111", "Second"));
        for (int i = 0; i < 50 && radio().getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(100);
        }
        PendingIntent first = radio().getLastSentMultipartTextMessageParams().getSentIntents().get(0);
        for (int i = 0; i < 80 && radio().getLastSentMultipartTextMessageParams().getDestinationAddress().equals("912345678"); i++) {
            Thread.sleep(100);
        }

        first.send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        ContactsTestHost.settle();
        radio().clearLastSentMultipartTextMessageParams();
        sender.onNetworkAvailable(0);
        for (int i = 0; i < 80 && radio().getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("First", radio().getLastSentMultipartTextMessageParams().getParts().get(0));
    }
}
