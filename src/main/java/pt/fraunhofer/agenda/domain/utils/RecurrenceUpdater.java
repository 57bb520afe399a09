package pt.fraunhofer.agenda.domain.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract.Events;

import java.util.TimeZone;

import pt.fraunhofer.agenda.domain.event.EventModel;

/**
 * Deletes events from the calendar provider: one instance of a series, or the whole event.
 */
public class RecurrenceUpdater {

    /** deleteEvent mode: only the instance from begin to end. */
    private static final int DELETE_SELECTED = 0;

    private final ContentResolver resolver;

    public RecurrenceUpdater(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * With which 0 the instance [begin, end) of a repeating event is cancelled (an exception of the
     * series), otherwise the event goes with all its instances.
     */
    public void deleteEvent(long begin, long end, EventModel event, int which) {
        if (which == DELETE_SELECTED && event.hasRepetition()) {
            ContentValues values = new ContentValues();
            values.put(Events.ORIGINAL_ID, event.mId);
            values.put(Events.ORIGINAL_SYNC_ID, event.mSyncId);
            values.put(Events.ORIGINAL_INSTANCE_TIME, begin);
            values.put(Events.ORIGINAL_ALL_DAY, event.mAllDay ? 1 : 0);
            values.put(Events.STATUS, Events.STATUS_CANCELED);
            values.put(Events.CALENDAR_ID, event.mCalendarId);
            values.put(Events.TITLE, event.mTitle);
            values.put(Events.DTSTART, begin);
            values.put(Events.DTEND, end);
            values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            resolver.insert(Events.CONTENT_URI, values);
        } else {
            resolver.delete(Uri.parse(event.mUri), null, null);
        }
    }
}
