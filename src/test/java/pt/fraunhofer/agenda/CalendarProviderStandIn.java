package pt.fraunhofer.agenda;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.fraunhofer.agenda.domain.event.EventRecurrence;

/**
 * Stand-in for Android's calendar provider (authority com.android.calendar), which Robolectric
 * lacks: Calendars, Events, Reminders, Attendees and the Instances of a time range, in an in-memory
 * SQLite database. Instances expands each event's RRULE (through the app's EventRecurrence), drops
 * the instances that an exception replaces or cancels, and answers any projection and selection.
 * Calls are serialised, as the page loaders query from several threads at once: each Instances
 * query refills one table, and its rows are read before the next call may refill it.
 */
public class CalendarProviderStandIn extends ContentProvider {

    private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)W)?(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    private static CalendarProviderStandIn current;
    private SQLiteDatabase db;

    /** Registers a fresh provider for the calendar authority (closing the previous test's). */
    public static CalendarProviderStandIn install() {
        if (current != null) {
            current.db.close();
        }
        current = Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        return current;
    }

    /** Adds a calendar of the given Google account; returns its id. */
    public long addCalendar(String account, String name) {
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("account_type", "com.google");
        values.put("name", name);
        values.put("calendar_displayName", name);
        values.put("ownerAccount", account);
        return db.insert("Calendars", null, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                + " name TEXT, calendar_displayName TEXT, ownerAccount TEXT, visible INTEGER DEFAULT 1,"
                + " sync_events INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, rrule TEXT,"
                + " allDay INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0, hasAttendeeData INTEGER DEFAULT 0,"
                + " eventTimezone TEXT, organizer TEXT, _sync_id TEXT, original_id INTEGER, original_sync_id TEXT,"
                + " originalInstanceTime INTEGER, originalAllDay INTEGER, eventStatus INTEGER, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER)");
        db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeName TEXT,"
                + " attendeeEmail TEXT, attendeeRelationship INTEGER, attendeeType INTEGER, attendeeStatus INTEGER)");
        db.execSQL("CREATE VIEW view_events AS SELECT Events.*, Calendars.ownerAccount, Calendars.account_name,"
                + " Calendars.account_type FROM Events LEFT JOIN Calendars ON Events.calendar_id = Calendars._id");
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        return Character.toUpperCase(table.charAt(0)) + table.substring(1);
    }

    /** The selection narrowed to the row of a ".../table/<id>" URI. */
    private static String select(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String id = "_id = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? id : "(" + selection + ") AND " + id;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        if (table.equals("Instances")) {
            List<String> segments = uri.getPathSegments();
            expandInstances(Long.parseLong(segments.get(2)), Long.parseLong(segments.get(3)));
        } else if (table.equals("Events")) {
            table = "view_events";
            selection = select(uri, selection);
        } else {
            selection = select(uri, selection);
        }
        String columns = projection == null ? "*" : TextUtils.join(", ", projection);
        Cursor rows = db.rawQuery("SELECT " + columns + " FROM " + table
                + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder), args);
        rows.getCount();
        return rows;
    }

    /** Fills the Instances table with the instances overlapping [begin, end]. */
    private void expandInstances(long begin, long end) {
        db.execSQL("DROP TABLE IF EXISTS Instances");
        db.execSQL("CREATE TEMP TABLE Instances AS SELECT CAST(0 AS INTEGER) AS event_id, CAST(0 AS INTEGER) AS \"begin\", CAST(0 AS INTEGER) AS \"end\", * FROM view_events WHERE 0");
        Cursor events = db.rawQuery("SELECT _id, dtstart, dtend, duration, rrule FROM Events"
                + " WHERE deleted = 0 AND (eventStatus IS NULL OR eventStatus != 2)", null);
        while (events.moveToNext()) {
            long id = events.getLong(0);
            long start = events.getLong(1);
            long length = events.isNull(2) ? parseDuration(events.getString(3)) : events.getLong(2) - start;
            String rule = events.getString(4);
            if (TextUtils.isEmpty(rule)) {
                addInstance(id, start, length, begin, end);
            } else {
                EventRecurrence recurrence = new EventRecurrence();
                recurrence.parse(rule);
                for (long time : recurrence.occurrences(start, begin - length, end + 1, Integer.MAX_VALUE)) {
                    addInstance(id, time, length, begin, end);
                }
            }
        }
        events.close();
        // Exceptions (changed or cancelled instances) replace the instance of the series they name
        db.execSQL("DELETE FROM Instances WHERE EXISTS (SELECT 1 FROM Events e WHERE e.original_id = Instances.event_id"
                + " AND e.originalInstanceTime = Instances.begin)");
    }

    private void addInstance(long eventId, long start, long length, long begin, long end) {
        if (start <= end && start + length >= begin) {
            db.execSQL("INSERT INTO Instances SELECT ?, ?, ?, * FROM view_events WHERE _id = ?",
                    new Object[]{eventId, start, start + length, eventId});
            db.execSQL("UPDATE Instances SET _id = ? WHERE event_id = ? AND begin = ?",
                    new Object[]{eventId * 100000 + start / 60000 % 100000, eventId, start});
        }
    }

    private static long parseDuration(String duration) {
        Matcher matcher = DURATION.matcher(duration == null ? "" : duration);
        if (!matcher.matches()) {
            return 0;
        }
        long[] unitSeconds = {7 * 86400, 86400, 3600, 60, 1};
        long seconds = 0;
        for (int i = 0; i < unitSeconds.length; i++) {
            if (matcher.group(i + 1) != null) {
                seconds += Long.parseLong(matcher.group(i + 1)) * unitSeconds[i];
            }
        }
        return seconds * 1000;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = db.update(table(uri), values, select(uri, selection), args);
        notifyChange(uri);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        if (table.equals("Events")) {
            // An event goes with its reminders, attendees and exceptions
            Cursor ids = db.query("Events", new String[]{"_id"}, select(uri, selection), args, null, null, null);
            while (ids.moveToNext()) {
                String[] id = {ids.getString(0)};
                db.delete("Reminders", "event_id = ?", id);
                db.delete("Attendees", "event_id = ?", id);
                db.delete("Events", "original_id = ?", id);
            }
            ids.close();
        }
        int count = db.delete(table, select(uri, selection), args);
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        if (uri.getPathSegments().get(0).equals("calendars")) {
            getContext().getContentResolver().notifyChange(CalendarContract.Calendars.CONTENT_URI, null);
        } else {
            getContext().getContentResolver().notifyChange(CalendarContract.Events.CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(CalendarContract.Instances.CONTENT_URI, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
