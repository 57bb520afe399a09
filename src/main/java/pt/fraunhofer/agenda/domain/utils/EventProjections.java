package pt.fraunhofer.agenda.domain.utils;

import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import pt.fraunhofer.agenda.domain.event.RecurrenceModel;

/**
 * The columns read from the calendar provider and the repetition presets of the option lists.
 * Both projections share their first columns, so CalendarEventWriter reads them by the same index.
 */
public final class EventProjections {

    static final int ID = 0;
    static final int CALENDAR_ID = 1;
    static final int TITLE = 2;
    static final int DESCRIPTION = 3;
    static final int LOCATION = 4;
    static final int DTSTART = 5;
    static final int DTEND = 6;
    static final int DURATION = 7;
    static final int RRULE = 8;
    static final int ALL_DAY = 9;
    static final int HAS_ALARM = 10;
    static final int SYNC_ID = 11;
    static final int OWNER_ACCOUNT = 12;
    static final int HAS_ATTENDEE_DATA = 13;
    static final int BEGIN = 14;
    static final int END = 15;

    public static final String[] EVENT_PROJECTION = {Events._ID, Events.CALENDAR_ID, Events.TITLE,
            Events.DESCRIPTION, Events.EVENT_LOCATION, Events.DTSTART, Events.DTEND, Events.DURATION, Events.RRULE,
            Events.ALL_DAY, Events.HAS_ALARM, Events._SYNC_ID, Events.OWNER_ACCOUNT, Events.HAS_ATTENDEE_DATA};

    /** The event columns (with the event's id first) plus the instance's begin and end. */
    public static final String[] INSTANCE_PROJECTION = {Instances.EVENT_ID, Events.CALENDAR_ID, Events.TITLE,
            Events.DESCRIPTION, Events.EVENT_LOCATION, Events.DTSTART, Events.DTEND, Events.DURATION, Events.RRULE,
            Events.ALL_DAY, Events.HAS_ALARM, Events._SYNC_ID, Events.OWNER_ACCOUNT, Events.HAS_ATTENDEE_DATA,
            Instances.BEGIN, Instances.END};

    /** No repetition; the same object as NEVER, which callers test by identity. */
    public static final RecurrenceModel NO_RECURRENCE = new RecurrenceModel(RecurrenceModel.NONE);
    public static final RecurrenceModel NEVER = NO_RECURRENCE;
    public static final RecurrenceModel DAILY = new RecurrenceModel(RecurrenceModel.DAILY);
    public static final RecurrenceModel WEEKLY = new RecurrenceModel(RecurrenceModel.WEEKLY);
    public static final RecurrenceModel BI_WEEKLY = new RecurrenceModel(RecurrenceModel.WEEKLY, 2);
    public static final RecurrenceModel TRI_WEEKLY = new RecurrenceModel(RecurrenceModel.WEEKLY, 3);
    /** Reminders: every month or every three months on the start's day. */
    public static final RecurrenceModel MONTHLY = new RecurrenceModel(RecurrenceModel.MONTHLY);
    public static final RecurrenceModel QUARTERLY = new RecurrenceModel(RecurrenceModel.MONTHLY, 3);

    /** Appointments: every month on the start's day, every year on its date, Monday to Friday. */
    public static final RecurrenceModel MONTHLY_NUMBER = new RecurrenceModel(RecurrenceModel.MONTHLY);
    public static final RecurrenceModel YEARLY_DATE = new RecurrenceModel(RecurrenceModel.YEARLY);
    public static final RecurrenceModel WEEKDAYS = new RecurrenceModel(RecurrenceModel.WEEKDAYS);
    /** Appointments: every month, or every twelve months, on the day of the month set on them. */
    public static final RecurrenceModel MONTHLY_DAY = new RecurrenceModel(RecurrenceModel.MONTHLY);
    public static final RecurrenceModel YEARLY_NUMBER = new RecurrenceModel(RecurrenceModel.MONTHLY, 12);

    private EventProjections() {
    }
}
