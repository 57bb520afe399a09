package pt.fraunhofer.messages.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.fraunhofer.messages.helpers.ErrorReporter;

/**
 * One SMS thread of the phone's messages store: its id, the people in it and how many messages it
 * holds. Conversations are kept per thread id, so a row's check state outlives the list's views.
 */
public class Conversation {

    private static final Uri ALL_THREADS_URI =
            Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
    private static final String[] ALL_THREADS_PROJECTION = {"_id", "date", "message_count", "recipient_ids"};
    private static final Uri CANONICAL_ADDRESS_URI = Uri.parse("content://mms-sms/canonical-address");

    private static final Map<Long, Conversation> cache = new HashMap<>();
    private static boolean loaded;

    private final Context context;
    private long threadId;
    private List<ContactEntry> recipients;
    private int messageCount;
    private boolean checked;

    private Conversation(Context context, long threadId, List<ContactEntry> recipients) {
        this.context = context.getApplicationContext();
        this.threadId = threadId;
        this.recipients = recipients;
    }

    public static void initialize(Context context) {
        refresh(context);
    }

    /**
     * Reloads the conversations in the background.
     */
    public static void refresh(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                reloadCache(context);
            }
        }, "Conversation.refresh").start();
    }

    public static void reloadCache(Context context) {
        Cursor cursor = ErrorReporter.query(context.getContentResolver(), ALL_THREADS_URI, ALL_THREADS_PROJECTION,
                                            null, null, null);
        Set<Long> seen = new HashSet<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    seen.add(getConversation(context, cursor).getThreadId());
                }
            } finally {
                cursor.close();
            }
        }
        synchronized (cache) {
            cache.keySet().retainAll(seen);
        }
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * The conversation of the thread row the cursor stands on (a row of {@link #startQueryForAll}).
     */
    public static Conversation getConversation(Context context, Cursor cursor) {
        long threadId = cursor.getLong(0);
        Conversation conversation;
        synchronized (cache) {
            conversation = cache.get(threadId);
            if (conversation == null) {
                conversation = new Conversation(context, threadId, new ArrayList<ContactEntry>());
                cache.put(threadId, conversation);
            }
        }
        conversation.messageCount = cursor.getInt(2);
        conversation.recipients = loadRecipients(context, cursor.getString(3));
        return conversation;
    }

    /**
     * @param allowQuery whether a thread not yet known may be read from the store
     * @return null when there is no such thread
     */
    public static Conversation get(Context context, long threadId, boolean allowQuery) {
        synchronized (cache) {
            Conversation conversation = cache.get(threadId);
            if (conversation != null || !allowQuery) {
                return conversation;
            }
        }
        Cursor cursor = ErrorReporter.query(context.getContentResolver(), ALL_THREADS_URI, ALL_THREADS_PROJECTION,
                                            "_id=?", new String[]{String.valueOf(threadId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? getConversation(context, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The known conversation with these people, or a new one whose thread is made on
     * {@link #ensureThreadId()} (at once when allowQuery is set).
     */
    public static Conversation get(Context context, List<ContactEntry> recipients, boolean allowQuery) {
        Set<String> numbers = numbersOf(recipients);
        synchronized (cache) {
            for (Conversation conversation : cache.values()) {
                if (numbersOf(conversation.recipients).equals(numbers)) {
                    return conversation;
                }
            }
        }
        Conversation conversation = new Conversation(context, 0, recipients);
        if (allowQuery) {
            conversation.ensureThreadId();
        }
        return conversation;
    }

    public static long getOrCreateThreadId(Context context, List<ContactEntry> recipients) {
        return Telephony.Threads.getOrCreateThreadId(context, numbersOf(recipients));
    }

    public static void startQueryForAll(AsyncQueryHandler handler, int token) {
        handler.cancelOperation(token);
        handler.startQuery(token, null, ALL_THREADS_URI, ALL_THREADS_PROJECTION, null, null, "date DESC");
    }

    /**
     * Counts the unread messages.
     */
    public static void startQueryStats(AsyncQueryHandler handler, int token) {
        handler.startQuery(token, null, Telephony.Sms.CONTENT_URI, new String[]{"_id"}, "read=0", null, null);
    }

    /**
     * Deletes the threads; the cookie of each delete is its thread id.
     *
     * @param deleteLocked whether locked messages go as well
     */
    public static void startDelete(AsyncQueryHandler handler, int token, boolean deleteLocked, Collection<Long> threadIds) {
        for (Long threadId : threadIds) {
            handler.startDelete(token, threadId, ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId),
                                deleteLocked ? null : "locked=0", null);
        }
    }

    public static void notifyThreadChanged(Context context, long threadId) {
        context.getContentResolver().notifyChange(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId), null);
    }

    public static void notifyConversationsChanged(Context context) {
        context.getContentResolver().notifyChange(Telephony.Threads.CONTENT_URI, null);
    }

    private static List<ContactEntry> loadRecipients(Context context, String recipientIds) {
        List<ContactEntry> entries = new ArrayList<>();
        if (TextUtils.isEmpty(recipientIds)) {
            return entries;
        }
        for (String id : recipientIds.split(" ")) {
            Cursor cursor = ErrorReporter.query(context.getContentResolver(),
                                                Uri.withAppendedPath(CANONICAL_ADDRESS_URI, id), null, null, null, null);
            if (cursor == null) {
                continue;
            }
            try {
                if (cursor.moveToFirst()) {
                    entries.add(ContactEntry.lookup(cursor.getString(cursor.getColumnIndex("address")), false));
                }
            } finally {
                cursor.close();
            }
        }
        return entries;
    }

    private static Set<String> numbersOf(List<ContactEntry> recipients) {
        Set<String> numbers = new HashSet<>();
        for (ContactEntry entry : recipients) {
            numbers.add(entry.getNumber());
        }
        return numbers;
    }

    /**
     * Makes the thread of a new conversation in the store.
     */
    public long ensureThreadId() {
        if (threadId <= 0) {
            threadId = getOrCreateThreadId(context, recipients);
            synchronized (cache) {
                cache.put(threadId, this);
            }
        }
        return threadId;
    }

    public long getThreadId() {
        return threadId;
    }

    public List<ContactEntry> getRecipients() {
        return recipients;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Runs the queries and deletes of {@link #startQueryForAll} and {@link #startDelete}.
     */
    public static class ConversationQueryHandler extends AsyncQueryHandler {

        public ConversationQueryHandler(ContentResolver resolver) {
            super(resolver);
        }
    }
}
