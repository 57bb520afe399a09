/*
 * Runs SMS sending and receiving on one background HandlerThread. onStartCommand packs each
 * intent, its start id and result code into a Message, and ServiceHandler routes it by action to
 * the sent, received, send-next or service-state handler, then calls
 * SmsReceiver.stopServiceAndRelease. Sending takes the oldest queued row, moves it to the outbox
 * and hands its parts to SmsManager with sent callbacks that return through SmsReceiver as
 * MESSAGE_SENT. The sending flag, the resultCode field and the enabled state of
 * ServiceStateReceiver carry state between these steps. Received messages from known contacts are
 * stored, announced and shown in a dialog.
 */
package pt.fraunhofer.messages.transaction;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Telephony;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.DeviceInfoManager;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.messages.data.ContactEntry;
import pt.fraunhofer.messages.data.Conversation;
import pt.fraunhofer.messages.helpers.AddressUtils;
import pt.fraunhofer.messages.helpers.DefaultSmsHelper;
import pt.fraunhofer.messages.helpers.DraftStore;
import pt.fraunhofer.messages.helpers.ErrorReporter;
import pt.fraunhofer.messages.ui.dialog.DialogMessageReceived;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class SmsReceiverService extends Service {
    private static final String TAG = SmsReceiverService.class.getSimpleName();

    // Indicates next message can be picked up and sent out.
    private static final String SEND_MESSAGE_ACTION =
            "com.android.mms.transaction.SEND_MESSAGE";

    // Reports the result of sending a message part.
    private static final String MESSAGE_SENT_ACTION =
            "com.android.mms.transaction.MESSAGE_SENT";

    /**
     * Bound to the worker thread's looper in onCreate, so every intent is processed on that thread
     * one message at a time.
     */
    private ServiceHandler handler;
    private Looper looper;
    /**
     * Result code of the broadcast being handled; handleMessage overwrites it for each message, so
     * handleSmsSent sees the value of its own intent.
     */
    private int resultCode;
    /**
     * True from a successful hand-off to SmsManager until the next sent callback; sendNextIfIdle
     * checks it so a SEND_MESSAGE broadcast does not start another message while one is in flight.
     */
    private boolean sending;

    /**
     * Read by index in getServiceCenter: column 0 is the reply-path flag and column 1 the service
     * center address.
     */
    private static final String[] REPLY_PROJECTION = new String[] {
            "reply_path_present",
            "service_center"
    };

    /**
     * Read by index in sendFirstQueuedMessage: 0 is the id, 1 the thread, 2 the address and 3 the
     * body.
     */
    private static final String[] QUEUED_PROJECTION = new String[] {
            "_id",
            "thread_id",
            "address",
            "body",
            "status"
    };

    /**
     * Starts the background-priority thread whose looper drives ServiceHandler until onDestroy
     * quits it.
     */
    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    /**
     * Work is queued to the handler rather than done on the main thread; the result code travels
     * in arg2 and is 0 when the intent is null.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        AppLog.logDebugWithTag(TAG, "onStartCommand");
        // Carried in the message. handleMessage copies it to the field that handleSmsSent reads
        // on the handler thread.
        int result = intent != null ? intent.getIntExtra("result", 0) : 0;

        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.arg2 = result;
        msg.obj = intent;
        handler.sendMessage(msg);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to run it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops the worker thread's loop; messages still queued on it are not processed.
        looper.quit();
    }

    /**
     * Processes one start request at a time on the worker thread, in arrival order.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // arg1 carries the start id and arg2 the broadcast result code, as packed by
            // onStartCommand.
            int serviceId = msg.arg1;
            resultCode = msg.arg2;
            Intent intent = (Intent) msg.obj;

            if (intent != null) {
                String action = intent.getAction();
                AppLog.logDebugWithTag(TAG, "handleMessage: " + action);
                // Error code reported with the broadcast, 0 when absent; it is passed on to the
                // sent and received handlers.
                int error = intent.getIntExtra("errorCode", 0);

                /**
                 * Process the new intent based on the state of the service.
                 */
                if (action == null) {
                    // An intent with no action cannot be routed, but the start is still closed so
                    // the wake lock can be released.
                    SmsReceiver.stopServiceAndRelease(SmsReceiverService.this, serviceId);
                    return;
                }

                // The per-part sent callbacks registered in sendMessage arrive with this action
                // and the message URI as data.
                if (MESSAGE_SENT_ACTION.equals(action)) {
                    handleSmsSent(intent, error);

                } else if (DefaultSmsHelper.getSmsReceivedAction(getApplicationContext()).equals(action)) {
                    // The same received-SMS action that SmsReceiver checks in dispatch.
                    handleSmsReceived(intent, error);

                } else if (SEND_MESSAGE_ACTION.endsWith(action)) {
                    // Queue trigger sent by QueuedSmsTask and by the failure path of
                    // sendFirstQueuedMessage.
                    sendNextIfIdle();

                } else if ("pt.fraunhofer.action.SERVICE_STATE".equals(action)) {
                    // Forwarded by ServiceStateReceiver while it is enabled after a no-service
                    // send result.
                    handleServiceStateChanged(intent);
                }
            }

            // NOTE: We MUST not call stopSelf() directly, since we need to
            // make sure the wake lock acquired by SmsReceiver is released.
            SmsReceiver.stopServiceAndRelease(SmsReceiverService.this, serviceId);
        }
    }

    /**
     * Retries the queue once the phone reports being in service.
     */
    private void handleServiceStateChanged(final Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // A missing extra reads as 0, which is the value of STATE_IN_SERVICE, so it also triggers
        // a send.
        final int state = intent.getExtras().getInt("EXTRA_SERVICE_STATE");
        AppLog.logDebugWithTag(TAG, "handleServiceStateChanged: " + state);
        // Unlike sendNextIfIdle, this path does not check the sending flag.
        if (state == ServiceState.STATE_IN_SERVICE) {
            sendFirstQueuedMessage();
        }
    }

    /**
     * Entry point for SEND_MESSAGE broadcasts; it does nothing while a message still awaits its
     * sent callback, because the last part's callback continues the queue itself.
     */
    private void sendNextIfIdle() {
        // Only one message is sent at a time.
        if (!sending) {
            sendFirstQueuedMessage();
        }
    }

    /**
     * Sends at most one message per call, the oldest row of the queued folder; the sent callback
     * of its last part calls back here for the next one.
     */
    private synchronized void sendFirstQueuedMessage() {
        boolean success = true;
        Uri uri = Uri.parse("content://sms/queued");

        Cursor c = ErrorReporter.query(getContentResolver(), uri, QUEUED_PROJECTION, null, null, "date ASC"); // date ASC so we send oldest first

        if (c != null) {
            try {
                // Only the first row is used; an empty queue leaves success true, which disables
                // the service-state receiver below.
                if (c.moveToFirst()) {
                    String msgText = c.getString(3);
                    String address = c.getString(2);
                    int threadId = c.getInt(1);
                    int messageId = c.getInt(0);

                    // Addresses the row through DraftStore's message URI so that sendMessage and
                    // the folder moves can act on it by id.
                    Uri msgUri = ContentUris.withAppendedId(DraftStore.MessageFolder.CONTENT_URI, messageId);

                    AppLog.logDebugWithTag(TAG, "sendFirstQueuedMessage " + msgUri +
                            ", address: " + address +
                            ", threadId: " + threadId +
                            ", body: " + msgText);

                    try {
                        sendMessage(address, msgText, threadId, msgUri);
                        // Set only after SmsManager has accepted the parts, and cleared again by
                        // handleSmsSent.
                        sending = true;

                    } catch (final Exception e) {
                        Log.e(TAG, "sendFirstQueuedMessage: failed to send message " + msgUri + ", caught ", e);
                        success = false;
                        sending = false;
                        // Moving the row to the failed folder takes it out of the queued query, so
                        // the next attempt does not pick the same message again.
                        messageFailedToSend(msgUri, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
                        // Re-enters the queue through SmsReceiver so the next queued message is
                        // tried after this failure.
                        sendBroadcast(new Intent(SmsReceiverService.SEND_MESSAGE_ACTION, null, this,
                                SmsReceiver.class));
                    }
                }

            } finally {
                c.close();
            }
        }

        // success is false only when sendMessage threw; a null cursor or an empty queue still
        // counts as success.
        if (success) {
            // No send failure, so service state changes are no longer needed.
            unregisterServiceStateReceiver();
        }
    }

    /**
     * Throws rather than returning on every failure, so the caller can mark the message failed;
     * the row is in the outbox before SmsManager is called, and the sent callbacks move it on from
     * there.
     */
    private boolean sendMessage(final String address, final String body, final long threadId, final Uri messageUri) throws Exception {
        if (body == null) {
            throw new Exception("Null message body or have multiple destinations.");
        }

        SmsManager smsManager = SmsManager.getDefault();
        String serviceCenter = getServiceCenter(threadId);

        AppLog.logDebugWithTag(TAG, "Service center: " + serviceCenter);
        AppLog.logDebugWithTag(TAG, "Msg text: " + body);

        // Splits the body into SMS-sized parts, and each part gets its own sent callback below.
        ArrayList<String> messages = smsManager.divideMessage(body);
        // Spaces are stripped from the destination, e.g. "12 34 56" becomes "123456".
        String dest = address.replaceAll(" ", "");
        int messageCount = messages.size();

        AppLog.logDebugWithTag(TAG, "message count: " + messageCount);
        if (messageCount == 0) {
            throw new Exception("SmsMessageSender.sendMessage: divideMessage returned " +
                    "empty messages. Original message is \"" + body + "\"");
        }

        // If this move fails, the exception leads the caller to move the row to the failed folder
        // instead.
        boolean moved = DraftStore.MessageFolder.moveMessageToFolder(this,
                messageUri, Telephony.Sms.MESSAGE_TYPE_OUTBOX, 0);
        if (!moved) {
            throw new Exception("SmsMessageSender.sendMessage: couldn't move message " +
                    "to outbox: " + messageUri);
        }

        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(messageCount);

        for (int i = 0; i < messageCount; i++) {
            // Each callback targets SmsReceiver explicitly and carries the message URI as data,
            // which handleSmsSent reads back to move the row.
            Intent onSent = new Intent(MESSAGE_SENT_ACTION, messageUri, this, SmsReceiver.class);
            // Only the last part's callback carries SendNextMsg, so handleSmsSent continues the
            // queue once per message rather than once per part.
            if (i == messageCount - 1) {
                onSent.putExtra("SendNextMsg", true);
            }
            // Request code 1 for the last part keeps its PendingIntent apart from the others,
            // whose intents differ only by the extra, which PendingIntent matching ignores; with 3
            // parts the codes are 0, 0, 1, so the first two share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    (i == messageCount - 1) ? 1 : 0, onSent, 0);
            sentIntents.add(pendingIntent);
        }

        try {
            // A null service center lets SmsManager use its default one; no delivery intents are
            // requested.
            smsManager.sendMultipartTextMessage(dest, serviceCenter, messages, sentIntents, null);

        } catch (Exception ex) {
            throw new Exception("SmsMessageSender.sendMessage: caught " + ex +
                    " from SmsManager.sendTextMessage()");
        }

        return false;
    }

    /**
     * Called from sendFirstQueuedMessage with RESULT_ERROR_GENERIC_FAILURE when sendMessage
     * throws.
     */
    private void messageFailedToSend(final Uri msgUri, final int error) {
        AppLog.logDebugWithTag(TAG, "messageFailedToSend msg failed uri: " + msgUri + " error: " + error);

        DraftStore.MessageFolder.moveMessageToFolder(this,
                msgUri, Telephony.Sms.MESSAGE_TYPE_FAILED, error);
    }

    /**
     * Read by index in storeReplacedMessage, which uses column 0 as the id of the row to
     * overwrite.
     */
    private static final String[] PROTOCOL_PROJECTION = new String[] {
            "_id",
            "address",
            "protocol"
    };

    /**
     * Takes the service center of the newest message in the thread, and only when that message has
     * the reply-path flag set; otherwise, or when the thread has no messages, it returns null.
     */
    private String getServiceCenter(final long threadId) {
        String serviceCenter = null;
        Cursor cursor = null;

        try {
            cursor = ErrorReporter.query(getContentResolver(), DraftStore.MessageFolder.CONTENT_URI,
                    REPLY_PROJECTION, "thread_id = " + threadId, null, "date DESC");
            if ((cursor == null) || !cursor.moveToFirst()) {
                return null;
            }

            // Return the SC of the last message if it has an SC.
            boolean hasServiceCenter = 1 == cursor.getInt(0);
            if (hasServiceCenter) {
                serviceCenter = cursor.getString(1);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return serviceCenter;
    }

    /**
     * Runs once per sent part; resultCode came from this broadcast in handleMessage, where
     * SmsManager set RESULT_OK or an error code when it fired the PendingIntent.
     */
    private void handleSmsSent(final Intent intent, final int error) {
        Uri uri = intent.getData();

        // Cleared on every part's callback, not only on the last one.
        sending = false;
        boolean sendNextMsg = intent.getBooleanExtra("SendNextMsg", false);

        String errorMsg = null;

        // Each successful part moves the row to the sent folder; only the last part continues the
        // queue.
        if (resultCode == Activity.RESULT_OK) {
            AppLog.logDebugWithTag(TAG, "handleSmsSent sending uri: " + uri);

            if (SubscriptionDefaults.SubscriptionFeatures.isStatisticsEnabled()) {
                DeviceInfoManager.getInstance().getPhoneStatistics().onSmsSent();
            }

            if (!DraftStore.MessageFolder.moveMessageToFolder(this, uri,
                    Telephony.Sms.MESSAGE_TYPE_SENT, error)) {
                AppLog.logErrorWithTag(TAG, "handleSmsSent: failed to "
                        + "move message " + uri + " to sent folder");
            }

            if (sendNextMsg) {
                sendFirstQueuedMessage();
            }

        } else if ((resultCode == SmsManager.RESULT_ERROR_RADIO_OFF) ||
                (resultCode == SmsManager.RESULT_ERROR_NO_SERVICE)) {
            // The queue is not continued here; the retry comes from handleServiceStateChanged once
            // service returns, and it picks this row again because the row is back in the queued
            // folder.
            AppLog.logDebugWithTag(TAG, "handleSmsSent: no service, queuing message w/ uri: " + uri);

            // We got an error with no service or no radio. Register for state changes, so
            // when the status of the connection/radio changes, we can try to send the
            // queued up messages.
            registerServiceStateReceiver();

            // Move the message to the queued folder and report the error.
            DraftStore.MessageFolder.moveMessageToFolder(this,
                    uri, Telephony.Sms.MESSAGE_TYPE_QUEUED, error);

            errorMsg = getString(R.string.message_queued);

        } else {
            // Any other result code is a final failure for this message, while the rest of the
            // queue still continues.
            AppLog.logDebugWithTag(TAG, "handleSmsSent msg failed uri: " + uri);

            errorMsg = getString(R.string.dialog_message_not_sent_text);

            DraftStore.MessageFolder.moveMessageToFolder(this, uri,
                    Telephony.Sms.MESSAGE_TYPE_FAILED, error);

            if (sendNextMsg) {
                sendFirstQueuedMessage();
            }
        }

        // Sent for every part, with an error text only when the part did not succeed.
        broadcastSentResult(errorMsg);
    }

    /**
     * Listeners tell success from failure by whether the error extra is present.
     */
    private void broadcastSentResult(final String errorMsg) {
        Intent intent = new Intent("pt.fraunhofer.homesmartcompanion.SMS_SENT");

        if (errorMsg!= null) {
            intent.putExtra("pt.fraunhofer.homesmartcompanion.SMS_SENT_ERROR", errorMsg);
        }

        sendBroadcast(intent);
    }

    /**
     * Messages whose sender has no contact entry are dropped here: they are neither stored nor
     * shown.
     */
    private void handleSmsReceived(final Intent intent, final int error) {
        AppLog.logDebugWithTag(TAG, "handleSmsReceived " + error);

        SmsMessage[] msgs = DraftStore.MessageFolder.SmsIntentParser.getMessagesFromIntent(intent);
        // The sender of the first PDU stands for the whole message.
        ContactEntry entry = ContactEntry.lookup(msgs[0].getOriginatingAddress(), false);

        if (entry == null) {
            return;
        }

        // This thread id serves only the dialog arguments and change notifications;
        // storeNewMessage resolves the stored row's thread through Conversation.
        long threadId = DraftStore.Threads.getOrCreateThreadId(getApplicationContext(), msgs[0].getOriginatingAddress());

        // The format extra is passed on, but only the class-0 path receives it.
        storeReceivedMessages(this, msgs, error, intent.getStringExtra("format"));

        AppLog.logDebugWithTag(TAG, "Building intent");
        Bundle args = DefaultSmsHelper.createConversationArgs(threadId, entry.getName(), entry.getNumber());

        /**
         * Notify that the conversation changed.
         */
        Conversation.notifyThreadChanged(getApplicationContext(), threadId);
        Conversation.notifyConversationsChanged(getApplicationContext());

        /**
         * Start the dialog to show the message to the user.
         */
        Intent notifyIntent = DeviceInfo.buildIntent(this, DialogMessageReceived.class);
        notifyIntent.putExtras(args);

        // Opens the received-message dialog with the conversation arguments built above.
        startActivity(notifyIntent);

        if (SubscriptionDefaults.SubscriptionFeatures.isStatisticsEnabled()) {
            DeviceInfoManager.getInstance().getPhoneStatistics().onSmsReceived();
        }
    }

    /**
     * Chooses how to store by the first PDU: class 0 is not stored and returns null, replace
     * messages overwrite an earlier row, and everything else is inserted.
     */
    private Uri storeReceivedMessages(final Context mContext, final SmsMessage[] msgs, final int error, final String format) {
        SmsMessage sms = msgs[0];

        if (sms.getMessageClass() == SmsMessage.MessageClass.CLASS_0) {
            handleClassZeroMessage(mContext, sms, format);
            return null;

        } else if (sms.isReplace()) {
            return storeReplacedMessage(mContext, msgs, error);
        }

        return storeNewMessage(mContext, msgs, error);
    }

    /**
     * Overwrites the first stored message with the incoming sender's address and protocol
     * identifier, or inserts a new row when none matches.
     */
    private Uri storeReplacedMessage(final Context context, final SmsMessage[] msgs, final int error) {
        SmsMessage sms = msgs[0];

        ContentValues values = buildContentValues(sms);
        values.put("error_code", error);

        if (msgs.length == 1) {
            values.put("body", normalizeBody(sms.getDisplayMessageBody()));

        } else {
            StringBuilder body = new StringBuilder();

            // After this loop, sms refers to the last PDU, so the address and protocol below come
            // from the last part.
            for (SmsMessage msg : msgs) {
                sms = msg;
                body.append(sms.getDisplayMessageBody());
            }

            values.put("body", normalizeBody(body.toString()));
        }

        // Find the last message matching this one (from the address and with the PID).
        ContentResolver resolver = context.getContentResolver();
        String address = sms.getOriginatingAddress();

        int protocolID = sms.getProtocolIdentifier();
        String selection = "address = ? AND protocol = ?";
        String[] selectionArgs = new String[] { address, Integer.toString(protocolID) };

        Cursor cursor = ErrorReporter.query(resolver, DraftStore.MessageFolder.CONTENT_URI,
                PROTOCOL_PROJECTION, selection, selectionArgs, null);

        if (cursor != null) {
            try {
                // Only the first row the provider returns is replaced, since the query sets no
                // sort order.
                if (cursor.moveToFirst()) {
                    long messageId = cursor.getLong(0);

                    Uri messageUri = ContentUris.withAppendedId(
                            DraftStore.MessageFolder.CONTENT_URI, messageId);

                    ErrorReporter.update(resolver, messageUri, values, null, null);
                    return messageUri;
                }
            } finally {
                cursor.close();
            }
        }

        // With no earlier message to replace, the message is stored as new.
        return storeNewMessage(context, msgs, error);
    }

    /**
     * Null becomes an empty body and each form feed becomes a newline, e.g. "a\fb" becomes "a\nb".
     */
    private static String normalizeBody(final String body) {
        if (body == null) {
            return "";
        }

        return body.replace('\f', '\n');
    }

    /**
     * Inserts one row holding all parts' text joined in order and returns the URI from
     * ErrorReporter.insert.
     */
    private Uri storeNewMessage(final Context context, final SmsMessage[] msgs, final int error) {
        SmsMessage sms = msgs[0];
        ContentValues values = buildContentValues(sms);

        values.put("error_code", error);

        if (msgs.length == 1) {
            values.put("body", normalizeBody(sms.getDisplayMessageBody()));
        } else {
            StringBuilder body = new StringBuilder();
            for (SmsMessage msg : msgs) {
                body.append(msg.getDisplayMessageBody());
            }

            values.put("body", normalizeBody(body.toString()));
        }

        String address;
        // buildContentValues puts no thread_id, so this starts null and the thread is resolved
        // below.
        Long threadId = values.getAsLong("thread_id");

        // An empty sender address is stored as the localized private-number text.
        if (TextUtils.isEmpty(address = values.getAsString("address"))) {
            address = getString(R.string.private_number);
            values.put("address", address);
        } else {
            // A contact match replaces the address used to find the thread, but the stored address
            // stays as received.
            ContactEntry cEntry = ContactEntry.lookup(address, true);

            if (cEntry != null) {
                address = cEntry.getNumber();
            }
        }

        // With the address from above, finds or creates the thread and stores its id on the row.
        if (((threadId == null) || (threadId == 0)) && (address != null)) {
            threadId = Conversation.getOrCreateThreadId(context,
                    AddressUtils.splitAddresses(address, false, true));
            values.put("thread_id", threadId);
        }

        ContentResolver resolver = context.getContentResolver();
        Uri insertedUri = ErrorReporter.insert(resolver, DraftStore.MessageFolder.CONTENT_URI, values);

        return insertedUri;
    }

    /**
     * Builds the fields shared by new and replacing rows from one PDU; body and error_code are
     * added by the callers.
     */
    private ContentValues buildContentValues(final SmsMessage sms) {
        ContentValues values = new ContentValues();

        /**
         * Store time
         */
        GregorianCalendar calValid = new GregorianCalendar(2011, 8, 18);
        GregorianCalendar calCurr = new GregorianCalendar();

        long msgTimeStamp = System.currentTimeMillis();
        calCurr.setTimeInMillis(msgTimeStamp);

        values.put("address", sms.getDisplayOriginatingAddress());
        // When the device clock reads earlier than the fixed cutoff in calValid, the PDU's own
        // timestamp is stored as date; otherwise the local receive time is used.
        values.put("date", calCurr.before(calValid) ?
                sms.getTimestampMillis() : msgTimeStamp);

        values.put("date_sent", sms.getTimestampMillis());
        values.put("protocol", sms.getProtocolIdentifier());
        // New rows start unread and unseen.
        values.put("read", 0);
        values.put("seen", 0);

        // subject is set only when the PDU has a non-empty pseudo-subject.
        if (sms.getPseudoSubject().length() > 0) {
            values.put("subject", sms.getPseudoSubject());
        }

        // Stored as 1 or 0; getServiceCenter later reuses this row's service center only when it
        // is 1.
        values.put("reply_path_present", sms.isReplyPathPresent() ? 1 : 0);
        values.put("service_center", sms.getServiceCenterAddress());

        return values;
    }

    /**
     * Class 0 messages are only logged, and storeReceivedMessages returns null for them without
     * storing anything.
     */
    private void handleClassZeroMessage(final Context context, final SmsMessage sms, final String format) {
        AppLog.logDebugWithTag(TAG, "Received class zero message");
    }

    /**
     * Enables the ServiceStateReceiver after a send error, so that the
     * queued messages are sent again once the service state changes to
     * IN_SERVICE. sendFirstQueuedMessage() disables it again when a send
     * attempt does not fail.
     */
    private void registerServiceStateReceiver() {
        // We may get several results in a row that are failures. To avoid multiple registrations
        // just unregister and register.
        unregisterServiceStateReceiver();

        AppLog.logDebugWithTag(TAG, "registerForServiceStateChanges");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pt.fraunhofer.action.SERVICE_STATE");

        PackageManager pm = getPackageManager();

        ComponentName componentName = new ComponentName(SmsReceiverService.this,
                ServiceStateReceiver.class);

        // Enables the ServiceStateReceiver component itself; DONT_KILL_APP keeps the running app
        // alive through the change.
        if (pm != null) {
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Disables the ServiceStateReceiver component, so its broadcasts stop reaching this service
     * until the next no-service result enables it again.
     */
    private void unregisterServiceStateReceiver() {
        AppLog.logDebugWithTag(TAG, "unRegisterForServiceStateChanges");

        PackageManager pm = getPackageManager();
        ComponentName componentName = new ComponentName(SmsReceiverService.this, ServiceStateReceiver.class);

        if (pm != null) {
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
