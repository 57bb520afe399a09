/*
 * Reads and writes agenda appointments in the device calendar, passing "Agenda" to each
 * QueryEventsHelper query. getEventDays marks the days that have appointments, and getAppointments
 * turns event instances into models, splitting multiday events into one copy per day. Writes
 * reload the stored event by its URI and hand it to CalendarEventWriter or RecurrenceUpdater. The
 * update and delete methods differ only in the mode number they pass.
 */
package pt.fraunhofer.agenda.domain;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.agenda.domain.event.EventModel;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;
import pt.fraunhofer.agenda.domain.utils.CalendarEventWriter;
import pt.fraunhofer.agenda.domain.utils.CalendarUtils;
import pt.fraunhofer.agenda.domain.utils.MonthDays;
import pt.fraunhofer.agenda.domain.utils.QueryEventsHelper;
import pt.fraunhofer.agenda.domain.utils.RecurrenceUpdater;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class CursorAppointmentStore implements AppointmentStore {

    private Context context;

    private static final String LOG_TAG = "a";

    public CursorAppointmentStore(Context context) {
        this.context = context;
    }

    @Override
    public SparseBooleanArray getEventDays(long startDay, long endDay) {

        SparseBooleanArray result = new SparseBooleanArray();

        Cursor cursor = null;
        try {
            // Each row holds the packed start date, packed end date and year as strings in columns
            // 0, 1 and 2; the packed values become the keys of the result.
            cursor = QueryEventsHelper.queryDaysWithAppointments(context, startDay, endDay, "Agenda");

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    int startDate = Integer.parseInt(cursor.getString(0));
                    int endDate = Integer.parseInt(cursor.getString(1));
                    int year = Integer.parseInt(cursor.getString(2));

                    result.put(startDate, true);

                    // A single-day row marks only its start; a longer one also marks each day
                    // through the end, e.g. 1205 to 1505 adds 1305, 1405 and 1505 besides 1205.
                    if (startDate != endDate) {
                        for (Integer date : expandDaysBetween(startDate, endDate, year)) {
                            result.put(date, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse or query failure is only printed, so the caller gets the days collected up
            // to that row instead of an exception.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public List<EventModelAppointment> getAppointments(long eventTime, long eventEndTime) {

        List<EventModelAppointment> events = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Unlike getEventDays there is no catch here, so query or mapping failures reach the
            // caller once the cursor is closed.
            cursor = QueryEventsHelper.queryEventInstances(context, eventTime, eventEndTime, "Agenda");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    EventModelAppointment event = new EventModelAppointment();

                    CalendarEventWriter.setModelFromCursor(event, cursor, context);

                    // do not show all-day events that are not in the selected day since they are multiday events
                    if (event.mAllDay && event.getEventEndTime() == eventTime) {
                        continue;
                    }

                    // show non multiday events normally
                    if (event.getDurationMS() <= TimeUnit.DAYS.toMillis(1)) {
                        events.add(event);
                        continue;
                    }

                    // multiday events
                    long durationMS = event.getDurationMS();
                    long dayMs = TimeUnit.DAYS.toMillis(1);
                    // Whole days rounded up: a 50-hour event gives 2 full days plus a 2-hour
                    // remainder, so 3 copies starting at T, T+24h and T+48h.
                    int numberOfDays = (int) (durationMS / dayMs + (((durationMS % dayMs) > 0) ? 1 : 0));
                    for (int i = 0; i < numberOfDays; i++) {
                        long eventStart = event.getEventTime() + i * dayMs;
                        // Copy starts only grow with i, so once one reaches the window end no
                        // later copy can fall inside it.
                        if (eventStart >= eventEndTime) {
                            break;
                        }
                        // Copies starting before the window are skipped; a window from T+48h to
                        // T+72h keeps only the third copy.
                        if (eventStart >= eventTime) {
                            EventModelAppointment multidayEvent = new EventModelAppointment();
                            multidayEvent.copyFrom(event);
                            multidayEvent.setStart(eventStart);

                            events.add(multidayEvent);
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Sorts by EventModelAppointment's own ordering, so results are not in cursor order.
        Collections.sort(events);

        return events;
    }

    @Override
    public EventModelAppointment findMatchingAppointment(EventModelAppointment appointment) {
        // Searches only the window from the given appointment's start to its end and returns the
        // first equalsWithoutSync match in sorted order, or null when none matches.
        List<EventModelAppointment> existingAppointments = getAppointments(appointment.getEventTime(), appointment.getEventEndTime());
        for (EventModelAppointment e : existingAppointments) {
            if (e.equalsWithoutSync(appointment)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public void deleteAppointment(EventModelAppointment eventModel) {
        RecurrenceUpdater recurrenceUpdater = new RecurrenceUpdater(context);

        EventModel em = new EventModel();
        // The event is reloaded from its URI so the updater works from the stored data; only the
        // start and end come from the argument.
        QueryEventsHelper.fillEventModel(context, eventModel.mUri, em);
        recurrenceUpdater.deleteEvent(eventModel.getEventTime(), eventModel.getEventEndTime(), em, 0);
    }

    @Override
    public void deleteAllInstances(EventModelAppointment eventModel) {
        AppLog.logDebugWithTag(LOG_TAG, "deleteAllInstances: " + eventModel.mId);
        RecurrenceUpdater recurrenceUpdater = new RecurrenceUpdater(context);

        EventModel em = new EventModel();
        QueryEventsHelper.fillEventModel(context, eventModel.mUri, em);
        // Same as deleteAppointment except for the mode passed to deleteEvent, 2 instead of 0.
        recurrenceUpdater.deleteEvent(eventModel.getEventTime(), eventModel.getEventEndTime(), em, 2);
    }

    @Override
    public boolean createAppointment(EventModelAppointment appointment) {
        // The calendar id and owner account are written onto the caller's object before saving,
        // overriding any values it had.
        appointment.mCalendarId = CalendarUtils.getAgendaCalendarId(context);
        appointment.mOwnerAccount = CalendarUtils.getSelectedAccountName(context);
        CalendarEventWriter eventWriter = new CalendarEventWriter(context);
        // Saved with no old model and mode 0; the writer's boolean result is returned as is.
        return eventWriter.saveEvent(appointment, null, 0);
    }

    @Override
    public boolean updateSeries(EventModelAppointment appointment) {
        // The series, single-instance and following-instances updates share applyUpdate and differ
        // only in the mode passed: 3, 1 and 2.
        return applyUpdate(appointment, 3);
    }

    @Override
    public boolean updateSingleInstance(EventModelAppointment appointment) {
        return applyUpdate(appointment, 1);
    }

    @Override
    public boolean updateFollowingInstances(EventModelAppointment appointment) {
        return applyUpdate(appointment, 2);
    }

    private boolean applyUpdate(EventModelAppointment appointment, int updateType) {

        EventModel eventOld = new EventModel();
        EventModel eventNew = new EventModel();

        // The stored event is copied into eventNew, so fields the appointment does not supply keep
        // their stored values, while eventOld stays as the before state for the writer.
        QueryEventsHelper.fillEventModel(context, appointment.mUri, eventOld);
        eventNew.copyFrom(eventOld);
        eventNew.mUri = appointment.mUri;
        eventOld.mUri = appointment.mUri;

        eventNew.mReminders = appointment.mReminders;
        eventNew.mHasAlarm = appointment.mHasAlarm;
        eventNew.mDescription = appointment.mDescription;
        eventNew.mTitle = appointment.mTitle;
        eventNew.mLocation = appointment.mLocation;
        eventNew.mOriginalStart = appointment.mOriginalStart;
        eventNew.mOriginalEnd = appointment.mOriginalEnd;

        AppLog.logDebugWithTag(LOG_TAG, "doInBackground: Attendees size: " + appointment.mAttendeesList.size());
        eventNew.mAttendeesList = appointment.mAttendeesList;

        eventNew.mIsFirstEventInSeries = appointment.mOriginalStart == eventOld.mStart;
        eventNew.mStart = appointment.getEventTime();
        // The end is recomputed from the new start plus the duration, so moving an appointment
        // keeps its length: a start of 9:00 with a one-hour duration ends at 10:00.
        eventNew.mEnd = appointment.getEventTime() + appointment.getDurationMS();

        // a single updated instance does not keep the recurrence rule
        if (updateType == 1) {
            eventNew.mRrule = null;
        } else {
            eventNew.mRrule = appointment.mRrule;
        }

        eventNew.normalizeReminders();

        CalendarEventWriter eventWriter = new CalendarEventWriter(context);
        return eventWriter.saveEvent(eventNew, eventOld, updateType);
    }

    // dates are packed as (value / 100, value % 100); the second part selects the month length
    private Iterable<Integer> expandDaysBetween(int fromDate, int toDate, int year) {

        List<Integer> result = new ArrayList<>();

        int fromDay = fromDate / 100;
        int fromMonth = fromDate % 100;

        int toDay = toDate / 100;
        int toMonth = toDate % 100;

        if (fromMonth != toMonth) {
            // Month lengths are looked up with a zero-based month, hence the minus one, and both
            // months use the same year.
            int endOfMonth = MonthDays.getDaysInMonth(year, fromMonth - 1);
            int endOfnextMonth = MonthDays.getDaysInMonth(year, toMonth - 1);

            // Across months, the rest of the first month after fromDay is added, then days 1 to
            // toDay of the end month; with a 30-day first month, 2804 to 205 gives 2904, 3004, 105
            // and 205.
            for (int i = (fromDay + 1); i <= endOfMonth; i++) {
                result.add(i * 100 + fromMonth);
            }
            for (int i = 1; i <= endOfnextMonth && i <= toDay; i++) {
                result.add(i * 100 + toMonth);
            }
        } else {
            // Within one month the days after fromDay up to and including toDay are added.
            for (int i = (fromDay + 1); i <= toDay; i++) {
                result.add(i * 100 + fromMonth);
            }
        }

        return result;

    }
}
