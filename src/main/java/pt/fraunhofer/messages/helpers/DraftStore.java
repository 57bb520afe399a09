package pt.fraunhofer.messages.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Patterns;

/**
 * The SMS store of the phone (the platform's messages provider): drafts, folders, threads.
 */
public final class DraftStore {

    private static final Uri DRAFT_URI = Uri.parse("content://sms/draft");

    private DraftStore() {
    }

    /**
     * Stores the text as the draft of the conversation with the address.
     */
    public static Uri saveDraft(ContentResolver resolver, String address, String body, String subject,
                                Long date, long threadId) {
        return MessageFolder.addMessageToUri(resolver, DRAFT_URI, address, body, subject, date, true, false,
                                             threadId);
    }

    public static void deleteDraft(ContentResolver resolver, long threadId) {
        resolver.delete(DRAFT_URI, "thread_id=?", new String[]{String.valueOf(threadId)});
    }

    /**
     * SMS messages and the folders they are kept in (the provider's "type" column).
     */
    public static final class MessageFolder {

        public static final Uri CONTENT_URI = Uri.parse("content://sms");

        private static final int SENT = 2;
        private static final int OUTBOX = 4;
        private static final int FAILED = 5;
        private static final int QUEUED = 6;

        private MessageFolder() {
        }

        public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address, String body,
                                          String subject, Long date, boolean read, boolean deliveryReport,
                                          long threadId) {
            ContentValues values = new ContentValues(8);
            values.put("address", address);
            if (date != null) {
                values.put("date", date);
            }
            values.put("read", read ? 1 : 0);
            values.put("subject", subject);
            values.put("body", body);
            if (deliveryReport) {
                values.put("status", 32);
            }
            if (threadId != -1L) {
                values.put("thread_id", threadId);
            }
            return resolver.insert(uri, values);
        }

        /**
         * Moves the message to the folder; a message leaving for the outbox is marked read, one
         * that failed keeps the error code.
         */
        public static boolean moveMessageToFolder(Context context, Uri uri, int folder, int error) {
            if (uri == null) {
                return false;
            }
            ContentValues values = new ContentValues(3);
            values.put("type", folder);
            if (folder == FAILED) {
                values.put("error_code", error);
            } else if (folder == OUTBOX) {
                values.put("read", 1);
            }
            return ErrorReporter.update(context.getContentResolver(), uri, values, null, null) == 1;
        }

        public static boolean isOutgoing(int box) {
            return box == FAILED || box == OUTBOX || box == SENT || box == QUEUED;
        }

        public static final class SmsIntentParser {

            private SmsIntentParser() {
            }

            public static SmsMessage[] getMessagesFromIntent(Intent intent) {
                return Telephony.Sms.Intents.getMessagesFromIntent(intent);
            }
        }
    }

    public static final class MmsUris {

        public static final Uri uri = Uri.parse("content://mms");

        private MmsUris() {
        }

        /**
         * An e-mail address is sent by MMS, not SMS.
         */
        public static boolean isMmsAddress(String address) {
            return address != null && Patterns.EMAIL_ADDRESS.matcher(address).matches();
        }
    }

    public static final class Threads {

        private Threads() {
        }

        public static long getOrCreateThreadId(Context context, String address) {
            return Telephony.Threads.getOrCreateThreadId(context, address);
        }
    }
}
