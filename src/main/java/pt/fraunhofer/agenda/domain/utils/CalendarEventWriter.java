package pt.fraunhofer.agenda.domain.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import java.util.TimeZone;

import pt.fraunhofer.agenda.domain.event.EventModel;
import pt.fraunhofer.agenda.domain.event.EventRecurrence;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Writes event models to the calendar provider, with their reminders and attendees, and reads them
 * back from Events and Instances rows (EventProjections).
 */
public class CalendarEventWriter {

    private static final String TAG = CalendarEventWriter.class.getSimpleName();

    /** saveEvent modes for a changed repeating event. */
    private static final int MODIFY_SELECTED = 1;
    private static final int MODIFY_ALL_FOLLOWING = 2;

    private final ContentResolver resolver;

    public CalendarEventWriter(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Inserts the model when there is no original; otherwise changes the original event: 1 = only
     * the edited instance (an exception of the series), 2 = this and the following instances (the
     * original series ends before it and a new one starts), 3 = the whole series, which moves by as
     * much as the edited instance moved.
     *
     * @return whether the provider took the change
     */
    public boolean saveEvent(EventModel model, EventModel original, int modifyWhich) {
        if (original == null) {
            return insert(values(model), model);
        }
        if (modifyWhich == MODIFY_SELECTED && original.hasRepetition()) {
            ContentValues values = values(model);
            values.put(Events.ORIGINAL_ID, original.mId);
            values.put(Events.ORIGINAL_SYNC_ID, original.mSyncId);
            values.put(Events.ORIGINAL_INSTANCE_TIME, model.mOriginalStart);
            values.put(Events.ORIGINAL_ALL_DAY, original.mAllDay ? 1 : 0);
            return insert(values, model);
        }
        if (modifyWhich == MODIFY_ALL_FOLLOWING && original.hasRepetition() && !model.mIsFirstEventInSeries) {
            EventRecurrence recurrence = new EventRecurrence();
            recurrence.parse(original.mRrule);
            recurrence.setUntil(model.mOriginalStart - 1000);
            ContentValues ended = new ContentValues();
            ended.put(Events.RRULE, recurrence.toString());
            return resolver.update(Uri.parse(original.mUri), ended, null, null) > 0 && insert(values(model), model);
        }
        ContentValues values = values(model);
        if (original.hasRepetition() && model.mOriginalStart >= 0) {
            values.put(Events.DTSTART, original.mStart + model.mStart - model.mOriginalStart);
        }
        Uri uri = Uri.parse(original.mUri);
        if (resolver.update(uri, values, null, null) == 0) {
            return false;
        }
        writeReminders(ContentUris.parseId(uri), model);
        return true;
    }

    /**
     * Moves a series to start at nextStart, its next repetition; with no next repetition (-1) the
     * event is deleted.
     */
    public void updateRecurrence(String eventUri, long nextStart, String rrule) {
        Uri uri = Uri.parse(eventUri);
        if (nextStart < 0) {
            resolver.delete(uri, null, null);
        } else {
            ContentValues values = new ContentValues();
            values.put(Events.DTSTART, nextStart);
            values.put(Events.RRULE, rrule);
            resolver.update(uri, values, null, null);
        }
    }

    /** Fills the model from an Instances row of INSTANCE_PROJECTION; mUri is the event's. */
    public static void setModelFromCursor(EventModel model, Cursor cursor, Context context) {
        populateFromCursor(model, cursor, context);
        model.mBeginInstance = cursor.getLong(EventProjections.BEGIN);
        model.mIsFirstEventInSeries = model.mBeginInstance == model.mStart;
    }

    /** Fills the model from an Events row of EVENT_PROJECTION, with its reminders and attendees. */
    public static void populateFromCursor(EventModel model, Cursor cursor, Context context) {
        model.mId = cursor.getLong(EventProjections.ID);
        model.mUri = ContentUris.withAppendedId(Events.CONTENT_URI, model.mId).toString();
        model.mCalendarId = cursor.getLong(EventProjections.CALENDAR_ID);
        model.mTitle = cursor.getString(EventProjections.TITLE);
        model.mDescription = cursor.getString(EventProjections.DESCRIPTION);
        model.mLocation = cursor.getString(EventProjections.LOCATION);
        model.mStart = cursor.getLong(EventProjections.DTSTART);
        // A repeating event has no end, and its duration string is used instead
        model.mEnd = cursor.isNull(EventProjections.DTEND) ? -1 : cursor.getLong(EventProjections.DTEND);
        model.mDuration = cursor.getString(EventProjections.DURATION);
        model.mRrule = cursor.getString(EventProjections.RRULE);
        model.mAllDay = cursor.getInt(EventProjections.ALL_DAY) != 0;
        model.mHasAlarm = cursor.getInt(EventProjections.HAS_ALARM) != 0;
        model.mSyncId = cursor.getString(EventProjections.SYNC_ID);
        model.mOwnerAccount = cursor.getString(EventProjections.OWNER_ACCOUNT);
        model.mHasAttendeeData = cursor.getInt(EventProjections.HAS_ATTENDEE_DATA) != 0;

        ContentResolver resolver = context.getContentResolver();
        String[] eventId = {String.valueOf(model.mId)};
        model.mReminders.clear();
        Cursor reminders = resolver.query(Reminders.CONTENT_URI, new String[]{Reminders.MINUTES},
                Reminders.EVENT_ID + " = ?", eventId, Reminders.MINUTES + " ASC");
        if (reminders != null) {
            while (reminders.moveToNext()) {
                model.mReminders.add(EventModel.ReminderEntry.valueOf(reminders.getInt(0)));
            }
            reminders.close();
        }
        model.mAttendeesList.clear();
        Cursor attendees = resolver.query(Attendees.CONTENT_URI,
                new String[]{Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_EMAIL},
                Attendees.EVENT_ID + " = ?", eventId, null);
        if (attendees != null) {
            while (attendees.moveToNext()) {
                model.addAttendee(new EventModel.Attendee(attendees.getString(0), attendees.getString(1)));
            }
            attendees.close();
        }
    }

    private boolean insert(ContentValues values, EventModel model) {
        Uri uri = resolver.insert(Events.CONTENT_URI, values);
        if (uri == null) {
            AppLog.logErrorWithTag(TAG, "The calendar refused " + model);
            return false;
        }
        writeReminders(ContentUris.parseId(uri), model);
        return true;
    }

    private ContentValues values(EventModel model) {
        ContentValues values = new ContentValues();
        if (model.mCalendarId >= 0) {
            values.put(Events.CALENDAR_ID, model.mCalendarId);
        }
        values.put(Events.TITLE, model.mTitle);
        values.put(Events.DESCRIPTION, model.mDescription);
        values.put(Events.EVENT_LOCATION, model.mLocation);
        values.put(Events.DTSTART, model.mStart);
        values.put(Events.ALL_DAY, model.mAllDay ? 1 : 0);
        values.put(Events.HAS_ALARM, model.mHasAlarm ? 1 : 0);
        values.put(Events.HAS_ATTENDEE_DATA, model.mHasAttendeeData ? 1 : 0);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        if (model.mOwnerAccount != null) {
            values.put(Events.ORGANIZER, model.mOwnerAccount);
        }
        long duration = model.mEnd >= model.mStart ? model.mEnd - model.mStart : GeneralUtils.parseDuration(model.mDuration);
        if (model.hasRepetition()) {
            values.put(Events.RRULE, model.mRrule);
            values.put(Events.DURATION, GeneralUtils.formatDuration(duration));
            values.putNull(Events.DTEND);
        } else {
            values.putNull(Events.RRULE);
            values.putNull(Events.DURATION);
            values.put(Events.DTEND, model.mStart + duration);
        }
        return values;
    }

    /** Replaces the event's reminders (when it has an alarm) and attendees with the model's. */
    private void writeReminders(long eventId, EventModel model) {
        String[] id = {String.valueOf(eventId)};
        resolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + " = ?", id);
        if (model.mHasAlarm) {
            for (EventModel.ReminderEntry reminder : model.mReminders) {
                ContentValues values = new ContentValues();
                values.put(Reminders.EVENT_ID, eventId);
                values.put(Reminders.MINUTES, reminder.getMinutes());
                values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                resolver.insert(Reminders.CONTENT_URI, values);
            }
        }
        resolver.delete(Attendees.CONTENT_URI, Attendees.EVENT_ID + " = ?", id);
        for (EventModel.Attendee attendee : model.mAttendeesList.values()) {
            if (TextUtils.isEmpty(attendee.mEmail)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(Attendees.EVENT_ID, eventId);
            values.put(Attendees.ATTENDEE_NAME, attendee.mName);
            values.put(Attendees.ATTENDEE_EMAIL, attendee.mEmail);
            values.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ATTENDEE);
            values.put(Attendees.ATTENDEE_TYPE, Attendees.TYPE_REQUIRED);
            values.put(Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_INVITED);
            resolver.insert(Attendees.CONTENT_URI, values);
        }
    }
}
