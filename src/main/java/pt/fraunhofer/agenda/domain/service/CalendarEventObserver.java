/*
 * Turns calendar events into scheduled reminders: it selects event instances over the next day
 * from the agenda and medication calendars, builds an ScReminder per row and hands the list to
 * ReminderScheduler. A query runs when the object is built if any calendar ids exist, on every
 * content change, and from a handler, first after 12 hours and then each day. loadCalendarIds must
 * fill calendarIds before queryInstances can find anything; onChange reloads them each time.
 * Cursor columns are read by position, so EVENT_PROJECTION and the indices in queryInstances and
 * createReminder must change together.
 */
package pt.fraunhofer.agenda.domain.service;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.domain.notifications.ScAppointmentReminder;
import pt.fraunhofer.agenda.domain.service.pojo.ScReminder;
import pt.fraunhofer.agenda.domain.service.pojo.ScReminderTime;
import pt.fraunhofer.agenda.domain.utils.CalendarUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class CalendarEventObserver extends ContentObserver {

    private static final String TAG = "a";

    /**
     * Static, so queries from every observer instance in the process run one at a time.
     */
    private static final Object LOCK = new Object();

    private final ContentResolver contentResolver;
    private final Context context;
    /**
     * Filled by loadCalendarIds with agenda ids first, then medication ids.
     */
    private final List<Long> calendarIds;
    private ReminderScheduler reminderScheduler;

    private final Handler handler = new RefreshHandler(this);

    /**
     * Holds the observer weakly so pending refresh messages do not keep it alive; once it is
     * collected, the next message ends the cycle.
     */
    static class RefreshHandler extends Handler {

        private final WeakReference<CalendarEventObserver> owner;

        /**
         * The implicit Handler constructor binds to the looper of the thread that builds the
         * observer.
         */
        RefreshHandler(CalendarEventObserver observer) {
            owner = new WeakReference<>(observer);
            Looper.getMainLooper();
        }

        @Override
        public void handleMessage(Message msg) {
            final CalendarEventObserver observer = owner.get();
            if (observer == null) return;
            // Each message reruns the query and reposts itself a day later.
            observer.queryInstances();
            sendEmptyMessageDelayed(0, DateUtils.DAY_IN_MILLIS);
        }
    }

    public CalendarEventObserver(final Context context) {
        // A null handler means onChange runs on the thread that delivers the notification, not on
        // a looper, so queries may run off the main thread.
        super(null);
        this.context = context;
        contentResolver = this.context.getContentResolver();

        calendarIds = new ArrayList<>();
        reminderScheduler = new ReminderScheduler(context, (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE));

        // Runs the first query only when some calendar exists; the refresh is scheduled either
        // way.
        if(loadCalendarIds()) queryInstances();

        scheduleRefresh();
    }

    private void scheduleRefresh(){
        // 1000 * 60 * 60 * 12 ms is 12 hours; later refreshes use a full day.
        handler.sendEmptyMessageDelayed(0, 1000 * 60 * 60 * 12); //redo periodical query
    }

    public void refreshAlarms(){
        reminderScheduler.refreshAlarms();
    }

    /**
     * Both the instance monitor and the static LOCK are held, so calls from onChange and from the
     * handler never overlap.
     */
    private synchronized void queryInstances() {

        synchronized (LOCK) {

            // The window starts now, not at midnight, and covers the next 24 hours.
            final long todayStartTime = Calendar.getInstance().getTimeInMillis();
            final Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();

            // An Instances URI takes the window as two appended path segments, begin then end, in
            // epoch milliseconds.
            ContentUris.appendId(builder, todayStartTime);
            ContentUris.appendId(builder, todayStartTime + DateUtils.DAY_IN_MILLIS);

            // With no calendars the method returns before querying and leaves scheduled reminders
            // as they were.
            if (null == calendarIds || calendarIds.isEmpty()) return;

            // One placeholder per calendar: the agenda and the medication calendars are watched
            final StringBuilder calendars = new StringBuilder("(");
            final List<String> selectionArgs = new ArrayList<>();
            for (Long calendarId : calendarIds) {
                // For two ids this yields "(calendar_id = ? OR calendar_id = ?"; the separator
                // depends on whether an argument was already added.
                calendars.append(selectionArgs.isEmpty() ? "" : " OR ").append(CalendarContract.Events.CALENDAR_ID).append(" = ?");
                selectionArgs.add(calendarId.toString());
            }
            // Placeholder order is calendar ids, then HAS_ALARM, then the four titles, matching
            // selectionArgs. Only events with an alarm and one of the four titles are returned.
            final String selection = calendars + ") AND "
                    + CalendarContract.Events.HAS_ALARM + " = ? AND ("
                    + CalendarContract.Events.TITLE + " = ? OR "
                    + CalendarContract.Events.TITLE + " = ? OR "
                    + CalendarContract.Events.TITLE + " = ? OR "
                    + CalendarContract.Events.TITLE + " = ?)";
            // "1" fills the HAS_ALARM placeholder; the titles must equal the switch cases in
            // createReminder.
            selectionArgs.addAll(Arrays.asList("1",
                    "Agenda",
                    "Medication Reminder",
                    "Omron Reminder",
                    "Questionnaire Reminder"
            ));
            AppLog.logDebugWithTag(TAG, "findInstancesChanges: selection: " + selection);

            // Sorted by ascending start time, so reminders reach the scheduler in time order.
            final Cursor cursor = contentResolver.query(builder.build(),
                    EVENT_PROJECTION,
                    selection,
                    selectionArgs.toArray(new String[0]),
                    CalendarContract.Instances.DTSTART + " ASC");
            if (null != cursor) {
                try {
                    AppLog.logDebugWithTag(TAG, "findInstancesChanges: cursor size: " + cursor.getCount());
                    final List<ScReminder> scReminders = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        // Column 6 is the event id, and column 0 the instance row id.
                        final long eventID = cursor.getLong(6);
                        final long instanceId = cursor.getLong(0);
                        final ScReminder scReminder = createReminder(instanceId, eventID, cursor);
                        scReminders.add(scReminder);
                    }
                    // The whole batch for the window is passed at once, even when it is empty.
                    reminderScheduler.scheduleReminders(scReminders);
                } finally {
                    // Closed in finally so an exception while building reminders does not leak the
                    // cursor.
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns null when begin, title or calendar id is null, when the title is unknown, or when
     * the description lacks the fields its type needs. The title decides the reminder kind; only
     * Agenda rows use end and location.
     */
    private synchronized ScReminder createReminder(final long instanceId, final long eventId, final Cursor cursor) {

        if(cursor.isNull(3)
                || cursor.isNull(1)
                || cursor.isNull(4)){
            AppLog.logWtf(TAG, "There are required fields with null values when attempting to create instance.");
            return null;
        }

        final String title = cursor.getString(1);
        final long begin = cursor.getLong(3);
        final long end = cursor.getLong(9);
        final String description = cursor.getString(2);
        final String location = cursor.getString(5);

        final java.util.AbstractList<ScReminderTime> reminderTimes = new ArrayList<>();

        switch (title) {
            case "Agenda":
                if (description == null) return null;
                // Field 0 becomes the appointment text; buildReminderTimes reads field 1 as the
                // offset.
                final String [] splitAgenda = description.split(";");
                return new ScAppointmentReminder(
                        eventId,
                        instanceId,
                        begin,
                        end,
                        splitAgenda[0],
                        location,
                        buildReminderTimes(begin, title, description)
                );
            case "Medication Reminder":
                if (description == null) return null;
                // A limit of -1 keeps empty trailing fields, so "A;B;" still gives three parts.
                // Field 1 is skipped and field 2 is passed on as the dosage.
                final String[] split = description.split(";",-1);
                if (split.length < 3) return null;
                final String medicationName = split[0];
                final String dosage = split[2];
                reminderTimes.add(new ScReminderTime(begin));
                return AgendaDependencies.getInstance().getReminderFactory().createMedicationReminder(eventId, instanceId, begin, medicationName, dosage, reminderTimes);
            case "Omron Reminder":
                // Omron rows fire at the event start; the description picks blood pressure or
                // weight, and any other value yields null.
                reminderTimes.add(new ScReminderTime(begin));
                if ("OmronBloodPressureType".equals(description)) {
                    return AgendaDependencies.getInstance().getReminderFactory().createOmronBloodPressureReminder(eventId, instanceId, begin, reminderTimes);
                } else if ("OmronWeightType".equals(description)) {
                    return AgendaDependencies.getInstance().getReminderFactory().createOmronWeightReminder(eventId, instanceId, begin, reminderTimes);
                }
                return null;
            case "Questionnaire Reminder":
                reminderTimes.add(new ScReminderTime(begin));
                // The description is passed as is and may be null here.
                return AgendaDependencies.getInstance().getReminderFactory().createQuestionnaireReminder(eventId, instanceId, begin, description, reminderTimes);
            default:
                return null;
        }
    }

    /**
     * Clears first so each call reflects the current calendars; returns true when at least one id
     * was found.
     */
    private synchronized boolean loadCalendarIds(){
        calendarIds.clear();
        final long[] agendaCalendarIds = CalendarUtils.getAgendaCalendarIds(context);
        final long[] medicationCalendarIds = CalendarUtils.getMedicationCalendarIds(context);

        if(agendaCalendarIds != null) {
            for (long calendarId : agendaCalendarIds) {
                calendarIds.add(calendarId);
            }
            AppLog.logDebugWithTag(TAG, "Adding agenda calendars: " + (agendaCalendarIds.length));
        }
        if(medicationCalendarIds != null) {
            for (long calendarId : medicationCalendarIds) {
                calendarIds.add(calendarId);
            }
            AppLog.logDebugWithTag(TAG, "Adding medication calendars: " + (medicationCalendarIds.length));
        }

        return calendarIds.size() > 0;
    }

    /**
     * Returns an empty list when an Agenda description has no parsable second field, so such
     * appointments get no reminder time; a parsed -1 counts as missing. Example: start 36,000,000
     * with description "Visit;600000" gives one time at 35,400,000, ten minutes earlier. Other
     * titles fire at the start.
     */
    private java.util.List<ScReminderTime> buildReminderTimes(final long eventStart, final String agendaTitle, final String agendaDescription) {

        final java.util.AbstractList<ScReminderTime> reminderTimes = new ArrayList<>();

        long offset = -1;
        if(agendaTitle.equals("Agenda")) {
            // second field is the reminder offset
            final String[] description = agendaDescription.split(";");
            try {
                if(description.length >= 2) offset = Long.parseLong(description[1]);
            } catch(NumberFormatException e) {
                AppLog.logDebugWithTag(TAG, "Number format exception when attempting to parse description. Likely to have been inserted/modified externally.");
            }
            if(offset != -1) reminderTimes.add(new ScReminderTime(eventStart - offset));
        } else{
            reminderTimes.add(new ScReminderTime(eventStart));
        }

        return reminderTimes;
    }

    @Override
    public void onChange(final boolean selfChange) {
        // Reloads ids first, because the change may have added or removed calendars.
        loadCalendarIds();
        AppLog.logDebugWithTag(TAG, "onChange - selfChange: " + selfChange);
        queryInstances();
    }

    /**
     * In an Instances query column 0 holds the instance row id; queryInstances and createReminder
     * read these indices directly.
     */
    private static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Events._ID,                            // 0
            CalendarContract.Events.TITLE,                          // 1
            CalendarContract.Events.DESCRIPTION,                    // 2
            CalendarContract.Instances.BEGIN,                       // 3
            CalendarContract.Events.CALENDAR_ID,                    // 4
            CalendarContract.Events.EVENT_LOCATION,                 // 5
            CalendarContract.Instances.EVENT_ID,                    // 6
            CalendarContract.Events.RRULE,                          // 7
            CalendarContract.Events.DURATION,                       // 8
            CalendarContract.Instances.END                          // 9
    };

}
