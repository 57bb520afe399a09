/*
 * Sends text messages over the platform SMS service and keeps undelivered ones in a private file
 * across restarts. init loads the saved queue, and onNetworkAvailable drains it on a mobile
 * network, passing each unexpired message to sendMessage. sendMessage splits the text and hands
 * the parts to the SMS manager on one background thread. Per-part sent broadcasts come back to
 * sentReceiver, which requeues the message when the radio is off or there is no service and
 * resends it on other errors. The delivery broadcast for the last part reaches deliveredReceiver.
 * Both receivers report to the caller action, or to fixed alarm actions, through local broadcasts,
 * and are registered only when a send starts.
 */
package pt.fraunhofer.messages.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.acra.ACRA;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.other_apps.HelpAlarmController;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class SmsSender {

    private static final String TAG = "a";

    /**
     * Messages waiting for a network. It is null until init runs, which onNetworkAvailable checks
     * for; loadQueue replaces it wholesale and saveQueue writes it to the file.
     */
    private Queue<TextMessage> queue;
    private Context context;
    private boolean receiversRegistered = false;
    /**
     * Incremented on each sendMessage run, so every send gets its own PendingIntent request code.
     */
    private int requestCode = 0;
    /**
     * Counts sent broadcasts still expected. It is raised by the part count after a successful
     * hand-off, lowered once per sentReceiver call, and read by deliveredReceiver before
     * unregistering.
     */
    private final AtomicInteger pendingSentResults = new AtomicInteger();
    /**
     * A single worker thread runs sends one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable runnable) {

            return new Thread(runnable, TAG);
        }
    });
    /**
     * Receives one SMS_SENT broadcast per message part, since every part of a send carries the
     * same sent intent.
     */
    private final BroadcastReceiver sentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {

            int resultCode = getResultCode();
            // Decremented before the null check, so a broadcast without a message still settles
            // the pending count.
            pendingSentResults.decrementAndGet();

            TextMessage message = (TextMessage) paramIntent.getSerializableExtra("EXTRA_SMS");

            if (message == null) {
                return;
            }
            // The message is a copy read back from the intent, so the retries it has left come
            // beside it; reading resets them.
            message.setRetries(paramIntent.getIntExtra("EXTRA_RETRIES", 1));

            String callerAction = paramIntent.getExtras().getString("EXTRA_CALLER_INTENT_ACTION", null);

            // On success nothing else happens here; the queue is next touched when the delivery
            // report arrives.
            if (resultCode == Activity.RESULT_OK) {
                AppLog.logDebugWithTag(TAG, "SMSManager: sms #" + message.getTextMessageId() + " sent successfully, waiting for delivery confirmation");

            } else {
                Intent i;

                // Radio off or no service: the message is not resent now but kept in the queue for
                // the next time onNetworkAvailable drains it.
                if (resultCode == SmsManager.RESULT_ERROR_RADIO_OFF
                        || resultCode == SmsManager.RESULT_ERROR_NO_SERVICE) {

                    if (!TextUtils.isEmpty(callerAction)) {
                        i = new Intent(callerAction);
                        // ERROR_TYPE_1 marks a radio or service failure for the caller;
                        // ERROR_TYPE_2 below covers every other failing result code.
                        i.putExtra(SpinnerDialogActivity.EXTRA_RESULT, "ERROR_TYPE_1");
                        LocalBroadcastManager.getInstance(paramContext).sendBroadcast(i);

                    } else {
                        i = new Intent(HelpAlarmController.SMS_NO_SERVICE_ACTION);
                        LocalBroadcastManager.getInstance(paramContext).sendBroadcast(i);

                    }

                    // Equality is by message id, so a three-part message whose three parts each
                    // report failure is queued once, not three times.
                    if (!queue.contains(message)) {
                        AppLog.logDebugWithTag(TAG, "SMSManager: sms #" + message.getTextMessageId() + " send failed -> putting back on queue");
                        queue.add(message);
                        saveQueue();
                    }

                } else {

                    if (!TextUtils.isEmpty(callerAction)) {
                        i = new Intent(callerAction);
                        i.putExtra(SpinnerDialogActivity.EXTRA_RESULT, "ERROR_TYPE_2");
                        LocalBroadcastManager.getInstance(paramContext).sendBroadcast(i);

                    } else {
                        i = new Intent(HelpAlarmController.SMS_OTHER_ACTION);
                        LocalBroadcastManager.getInstance(paramContext).sendBroadcast(i);

                    }

                    // retry() spends one attempt. With the restored count of 1, the first failure
                    // resends with 0 carried in EXTRA_RETRIES, and the next failure stops and only
                    // logs.
                    if (message.retry()) {
                        AppLog.logDebugWithTag(TAG, "SMSManager: sms #" + message.getTextMessageId() + " send failed. Retrying...");
                        sendMessage(callerAction, message);
                    } else {
                        AppLog.logDebugWithTag(TAG, "SMSManager: Message #" + message.getTextMessageId() + " failed with error code: " + resultCode);
                    }
                }
            }
        }
    };
    /**
     * Handles the delivery report, which is requested only for the last part of each send.
     */
    private final BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {

            AppLog.logDebugWithTag(TAG, "SMS delivery confirmation");
            String callerAction = paramIntent.getExtras().getString("EXTRA_CALLER_INTENT_ACTION", "");

            if (!TextUtils.isEmpty(callerAction)) {
                Intent i = new Intent(callerAction);
                LocalBroadcastManager.getInstance(paramContext).sendBroadcast(i);
            } else {
                Intent i = new Intent(HelpAlarmController.SMS_OK_ACTION);
                LocalBroadcastManager.getInstance(paramContext).sendBroadcast(i);
            }


            // All three checks must hold, because a queued message or a part still awaiting its
            // sent result would otherwise have no receiver. sendMessage registers the receivers
            // again on the next send.
            if (queue.isEmpty() && receiversRegistered && pendingSentResults.get() <= 0) {
                unregisterReceivers();
            }

            // Persists the current queue, which onNetworkAvailable drains without writing it to
            // the file.
            saveQueue();
        }
    };

    /**
     * Must run before onNetworkAvailable can do anything. loadQueue may replace the fresh empty
     * list with the saved one, and the pending messages are then offered in the default mode,
     * which sends only if it equals TYPE_MOBILE.
     */
    public void init() {
        this.context = SmartCompanionApplication.getAppContext();
        queue = new LinkedList<>();
        loadQueue();

        onNetworkAvailable(GuideMeFacade.defaultMode);
    }

    /**
     * Synchronized with saveQueue and loadQueue on this instance. Draining polls every message out
     * and drops the expired ones. send only submits work to the executor, so this returns before
     * any SMS goes out. Other network types leave the queue untouched.
     */
    public synchronized void onNetworkAvailable(int mode) {
        if (queue == null) {
            AppLog.logWarnWithTag(TAG, "Queue not yet initialized.");
            return;
        }
        if (mode == ConnectivityManager.TYPE_MOBILE) {
            AppLog.logDebugWithTag(TAG, "SMSManager: Network became available, queue size: " + queue.size());
            while (!queue.isEmpty()) {
                TextMessage message = queue.poll();
                if (!isExpired(message)) {
                    AppLog.logDebugWithTag(TAG, "SMSManager: Sending sms #" + message.getTextMessageId() + ", text -> " + message.getText());
                    send(message);
                }
            }
        }
    }

    /**
     * Registers both receivers on the context taken in init. The flag lets sendMessage skip repeat
     * registration and lets deliveredReceiver know there is something to remove.
     */
    private void registerReceivers() {
        this.context.registerReceiver(this.sentReceiver, new IntentFilter("SMS_SENT"));
        this.context.registerReceiver(this.deliveredReceiver, new IntentFilter("SMS_DELIVERED"));
        receiversRegistered = true;
    }

    private void unregisterReceivers() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that exception is printed and the flag is still cleared.
        try {
            this.context.unregisterReceiver(this.sentReceiver);
            this.context.unregisterReceiver(this.deliveredReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        receiversRegistered = false;
    }

    /**
     * Sends with no caller action, so results go to the fixed HelpAlarmController actions.
     */
    public void send(TextMessage message) {
        sendMessage(null, message);
    }

    /**
     * Submits the send to the executor and returns at once; a null message is ignored inside the
     * task.
     */
    public void sendMessage(final String callerAction, final TextMessage message) {
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                if (message == null) return;

                // Registered before sending, so no sent or delivered broadcast for this message
                // arrives without a receiver.
                if (!receiversRegistered) {
                    registerReceivers();
                }

                AppLog.logDebugWithTag(TAG, "SMSManager: Sending sms #" + message.getTextMessageId() + ", text -> " + message.getText());

                String destinationNumber = message.getDestination();
                // Spaces are stripped and written back onto the message, so the copy serialized
                // into the intent, and any requeued copy, carry the cleaned number; for example
                // "12 34 56" becomes "123456".
                destinationNumber = destinationNumber.replaceAll(" ", "");
                message.setDestination(destinationNumber);

                SmsManager sms = SmsManager.getDefault();
                ArrayList<String> parts = sms.divideMessage(message.getText());
                int messageCount = parts.size();

                // An empty split sends nothing and adds no pending count.
                if (messageCount == 0) {
                    return;
                }

                ArrayList<PendingIntent> sentIntents = new ArrayList<>(messageCount);
                ArrayList<PendingIntent> deliverIntents = new ArrayList<>(messageCount);

                Intent smsSentIntent = new Intent("SMS_SENT");
                // The whole message travels in the intent so that sentReceiver can requeue or
                // resend it. Its retry count goes separately because TextMessage serialization
                // does not keep it.
                smsSentIntent.putExtra("EXTRA_SMS", message);
                smsSentIntent.putExtra("EXTRA_RETRIES", message.getRetries());

                Intent deliverIntent = new Intent("SMS_DELIVERED");

                if (!TextUtils.isEmpty(callerAction)) {
                    smsSentIntent.putExtra("EXTRA_CALLER_INTENT_ACTION", callerAction);
                    deliverIntent.putExtra("EXTRA_CALLER_INTENT_ACTION", callerAction);
                }

                // All parts of this send share one request code. With the same action and code,
                // getBroadcast with FLAG_UPDATE_CURRENT returns one shared PendingIntent. A new
                // code per send, for example 0 and then 1, keeps the next message from overwriting
                // this one's extras.
                int code = requestCode++;
                for (int j = 0; j < messageCount; j++) {
                    sentIntents.add(PendingIntent.getBroadcast(context, code, smsSentIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));

                    // a delivery report is only requested for the last part
                    if (j == messageCount - 1) {
                        deliverIntents.add(PendingIntent.getBroadcast(context,
                                code, deliverIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    } else {
                        deliverIntents.add(null);
                    }
                }
                try {
                    sms.sendMultipartTextMessage(message.getDestination(), null, parts, sentIntents, deliverIntents);
                    // Counted only after the hand-off returns normally. A thrown exception leaves
                    // the count unchanged, and the message is not put back on the queue.
                    pendingSentResults.addAndGet(messageCount);

                } catch (IllegalArgumentException e) {

                    AppLog.logErrorWithTag(TAG, "send SMS: " + e.getMessage());
                } catch (NullPointerException e) {


                    AppLog.logErrorWithTag(TAG, "send SMS: " + e.getMessage());

                    // The diagnostic report is guarded, so a failure while building it is only
                    // logged.
                    try {
                        logSendFailure(parts, sentIntents, deliverIntents, e);
                    } catch (Exception e1) {
                        AppLog.logErrorWithTag(TAG, "send SMS: " + e.getMessage());
                    }

                }
                try {
                    // Holds the single worker for five seconds after each send, so a burst of
                    // queued messages goes out at that spacing.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Collects the destination, the part texts and both intent lists into one string. It
            // attaches the string to the ACRA report as custom data and reports the exception
            // silently, so the app keeps running.
            protected void logSendFailure(ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
                                          ArrayList<PendingIntent> delivereIntent, NullPointerException e) {
                String str = "sms.GetDestination: " + message.getDestination() + "\n";
                str += "nr of messages: " + parts.size();
                for (String part : parts) {
                    str += part + "\n";
                }
                str += "SendIntents size: " + sentIntents.size() + "\n";
                for (PendingIntent intent : sentIntents) {
                    str += intent + "\n";

                }
                str += "DeliverIntents size: " + delivereIntent.size() + "\n";
                for (PendingIntent intent : delivereIntent) {
                    str += intent + "\n";
                }

                ACRA.getErrorReporter().putCustomData("bug GLP-926", str);
                ACRA.getErrorReporter().handleSilentException(e);
            }
        });
    }

    /**
     * Measures age from the message's creation time and truncates it to whole hours by dividing by
     * 3,600,000 ms. An age of 11 h 59 min gives 11, so the message is kept; 12 h or more drops it.
     */
    private boolean isExpired(TextMessage msg) {
        Time now = new Time();
        now.setToNow();

        final long diffMills = now.toMillis(false) - msg.getTime().toMillis(false);

        int minutes = 60;
        long diffHours = diffMills / (minutes * 60 * 1000);

        if (diffHours >= 12) {
            AppLog.logDebugWithTag(TAG, "An sms has been marked as expired and ignored");
            return true;
        }

        return false;
    }

    /**
     * Serializes the whole list into memory first, so a serialization error returns before the
     * file is opened. The private file "sms" is then replaced in full.
     */
    private synchronized void saveQueue() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(queue);
            out.close();
        } catch (IOException e) {
            AppLog.logErrorWithTag(TAG, "Serializing sms queue error: " + e.getMessage());
            return;
        }

        try {
            FileOutputStream fos = context.openFileOutput("sms", Context.MODE_PRIVATE);
            fos.write(bos.toByteArray());
            fos.close();
        } catch (Exception e) {
            AppLog.logErrorWithTag(TAG, "Writing sms queue error: " + e.getMessage());
        }
        AppLog.logDebugWithTag(TAG, "SMSManager: wrote queue");
    }

    /**
     * A missing or unreadable file leaves the current queue as it is. Only a LinkedList is
     * accepted; anything else, or a readObject failure such as a serialVersionUID mismatch, keeps
     * the current queue and is logged.
     */
    private synchronized void loadQueue() {
        byte[] data;
        try {

            FileInputStream fis = context.openFileInput("sms");
            // read the whole file, the serialized queue may exceed one buffer
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int read;
            while ((read = fis.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            fis.close();
            data = buffer.toByteArray();
        } catch (Exception e) {
            AppLog.logWarnWithTag(TAG, "Reading from sms file error: " + e.getMessage());
            return;
        }

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bis);
            Object retObject = ois.readObject();
            ois.close();
            if (retObject instanceof LinkedList) {
                this.queue = (LinkedList<TextMessage>) retObject;
            } else {
                AppLog.logWarnWithTag(TAG, "SMS Queue file corrupted");
            }
        } catch (Exception e) {
            AppLog.logErrorWithTag(TAG, "Deserializing sms queue error: " + e.getMessage());
        }
        AppLog.logDebugWithTag(TAG, "SMSManager: read queue");
    }
}
