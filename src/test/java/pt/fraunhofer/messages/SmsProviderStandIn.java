package pt.fraunhofer.messages;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the phone's messages store (the platform's telephony provider: authorities sms,
 * mms-sms and mms), which Robolectric lacks: SMS rows, threads and their canonical addresses in an
 * in-memory SQLite database, reached through the URIs that the messages code uses.
 */
public class SmsProviderStandIn extends ContentProvider {

    private static final Uri SMS = Uri.parse("content://sms");
    private static final String[] FOLDERS = {"", "inbox", "sent", "draft", "outbox", "failed", "queued"};

    private SQLiteDatabase db;

    public static SmsProviderStandIn install() {
        SmsProviderStandIn provider = Robolectric.setupContentProvider(SmsProviderStandIn.class, "sms");
        ShadowContentResolver.registerProviderInternal("mms-sms", provider);
        ShadowContentResolver.registerProviderInternal("mms", provider);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0,"
                   + " recipient_ids TEXT, snippet TEXT, read INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER,"
                   + " date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                   + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
                   + " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0)");
        return true;
    }

    /** The messages in the folder, oldest first. */
    public List<String> bodies(int folder) {
        Cursor cursor = db.query("sms", new String[]{"body"}, "type=" + folder, null, null, null, "date, _id");
        List<String> bodies = new ArrayList<>();
        while (cursor.moveToNext()) {
            bodies.add(cursor.getString(0));
        }
        cursor.close();
        return bodies;
    }

    private static boolean isSms(Uri uri) {
        return uri.getAuthority().equals("sms");
    }

    private static String where(Uri uri, String selection) {
        List<String> parts = new ArrayList<>();
        if (selection != null) {
            parts.add("(" + selection + ")");
        }
        for (String segment : uri.getPathSegments()) {
            int folder = java.util.Arrays.asList(FOLDERS).indexOf(segment);
            if (folder > 0) {
                parts.add("type=" + folder);
            } else if (segment.matches("\\d+")) {
                parts.add("_id=" + segment);
            }
        }
        return parts.isEmpty() ? null : android.text.TextUtils.join(" AND ", parts);
    }

    private long canonicalId(String address) {
        Cursor cursor = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (PhoneNumberUtils.compare(address, cursor.getString(1))) {
                    return cursor.getLong(0);
                }
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }

    private long threadId(List<String> recipients) {
        List<Long> ids = new ArrayList<>();
        for (String recipient : recipients) {
            ids.add(canonicalId(recipient));
        }
        Collections.sort(ids);
        String recipientIds = android.text.TextUtils.join(" ", ids);
        Cursor cursor = db.query("threads", new String[]{"_id"}, "recipient_ids=?", new String[]{recipientIds}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipientIds);
        values.put("date", System.currentTimeMillis());
        return db.insert("threads", null, values);
    }

    private void updateThreads(boolean dropEmpty) {
        db.execSQL("UPDATE threads SET message_count = (SELECT COUNT(*) FROM sms WHERE thread_id = threads._id),"
                   + " date = IFNULL((SELECT MAX(date) FROM sms WHERE thread_id = threads._id), date),"
                   + " snippet = (SELECT body FROM sms WHERE thread_id = threads._id ORDER BY date DESC LIMIT 1)");
        if (dropEmpty) {
            db.delete("threads", "message_count = 0", null);
        }
        getContext().getContentResolver().notifyChange(SMS, null);
        getContext().getContentResolver().notifyChange(Telephony.Threads.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        Cursor cursor;
        if (isSms(uri)) {
            cursor = db.query("sms", projection, where(uri, selection), args, null, null, sortOrder == null ? "date DESC" : sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), SMS);
            return cursor;
        }
        switch (path.get(0)) {
            case "threadID":
                MatrixCursor id = new MatrixCursor(new String[]{"_id"});
                id.addRow(new Object[]{threadId(uri.getQueryParameters("recipient"))});
                return id;
            case "canonical-address":
                return db.query("canonical_addresses", new String[]{"address"}, "_id=?", new String[]{path.get(1)}, null, null, null);
            default:
                if (path.size() == 1) {
                    cursor = db.query("threads", projection, selection, args, null, null, sortOrder);
                } else {
                    cursor = threadMessages(Long.parseLong(path.get(1)), projection);
                }
                cursor.setNotificationUri(getContext().getContentResolver(), Telephony.Threads.CONTENT_URI);
                return cursor;
        }
    }

    /** The SMS of one thread, oldest first, in the columns of the platform's thread query. */
    private Cursor threadMessages(long threadId, String[] projection) {
        Cursor sms = db.query("sms", null, "thread_id=" + threadId, null, null, null, "date, _id");
        MatrixCursor result = new MatrixCursor(projection);
        while (sms.moveToNext()) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                int column = sms.getColumnIndex(projection[i].equals("sub") ? "subject" : projection[i]);
                row[i] = projection[i].equals("transport_type") ? "sms" : column < 0 ? null : sms.getString(column);
            }
            result.addRow(row);
        }
        sms.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        int folder = java.util.Arrays.asList(FOLDERS).indexOf(uri.getLastPathSegment());
        if (folder > 0) {
            row.put("type", folder);
        } else if (!row.containsKey("type")) {
            row.put("type", 1);
        }
        if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        Long thread = row.getAsLong("thread_id");
        if (thread == null || thread <= 0) {
            row.put("thread_id", threadId(Collections.singletonList(row.getAsString("address"))));
        }
        long id = db.insert("sms", null, row);
        updateThreads(false);
        return ContentUris.withAppendedId(SMS, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = db.update("sms", values, where(uri, selection), args);
        updateThreads(false);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String where = isSms(uri) ? where(uri, selection)
                : "thread_id=" + uri.getLastPathSegment() + (selection == null ? "" : " AND (" + selection + ")");
        int count = db.delete("sms", where, args);
        updateThreads(true);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
