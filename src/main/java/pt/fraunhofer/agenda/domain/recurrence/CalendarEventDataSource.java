/*
 * Reads and writes questionnaire and Omron reminder events in the Android calendar provider.
 * Loading queries non-deleted events in the medication calendars whose title and description
 * match, and copies each cursor row into a new model. Writing first sets the account name and
 * calendar id on the model, then passes it to RecurrenceUpdater or CalendarEventWriter. If there
 * are no calendar ids the query returns null, and both load methods turn that into an empty list.
 */
package pt.fraunhofer.agenda.domain.recurrence;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModel;
import pt.fraunhofer.agenda.domain.event.EventModelOmron;
import pt.fraunhofer.agenda.domain.event.EventModelQuestionnaire;
import pt.fraunhofer.agenda.domain.utils.CalendarEventWriter;
import pt.fraunhofer.agenda.domain.utils.CalendarUtils;
import pt.fraunhofer.agenda.domain.utils.EventProjections;
import pt.fraunhofer.agenda.domain.utils.RecurrenceUpdater;

public class CalendarEventDataSource implements EventDataSource {
    private static final String LOG_TAG = "d";

    private final Context context;

    public CalendarEventDataSource(Context context) {
        this.context = context;
    }

    @Override
    public List<EventModel> loadQuestionnaireEvents(String questionnaireId) {
        // The title is fixed and the description must equal the questionnaire id, so only that
        // questionnaire's reminders come back.
        Cursor cursor = queryCalendarEvents("Questionnaire Reminder", questionnaireId);
        List<EventModel> events = new ArrayList<>();
        // A null cursor, from an empty calendar id list or from the provider, yields an empty list
        // rather than null.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    EventModelQuestionnaire eventModel = new EventModelQuestionnaire();
                    CalendarEventWriter.populateFromCursor(eventModel, cursor, context);

                    events.add(eventModel);
                }
            } finally {
                // The finally block closes the cursor even if populateFromCursor throws partway
                // through the rows.
                cursor.close();
            }
        }
        return events;
    }

    @Override
    public List<EventModel> loadOmronEvents(int mode) {
        // Mode 1 selects the blood pressure description and any other value selects weight; mode 2
        // gives "OmronWeightType".
        Cursor cursor = queryCalendarEvents("Omron Reminder",
                (mode == 1) ? "OmronBloodPressureType" : "OmronWeightType");

        List<EventModel> events = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    EventModelOmron eventModel = new EventModelOmron();
                    CalendarEventWriter.populateFromCursor(eventModel, cursor, context);
                    events.add(eventModel);
                }
            } finally {
                cursor.close();
            }
        }
        return events;
    }

    @Override
    public void addEvent(EventModel model) {
        // The owner and calendar id are written onto the caller's model, so the caller sees them
        // changed.
        model.mOwnerAccount = CalendarUtils.getAccountName(context);
        model.mCalendarId = CalendarUtils.getMedicationCalendarId(context);

        // The model, its own start and end, and the value 2 are passed to
        // RecurrenceUpdater.deleteEvent, using the application context.
        new RecurrenceUpdater(context.getApplicationContext())
                .deleteEvent(model.mStart, model.mEnd, model, 2);
    }

    @Override
    public void updateEvent(EventModel model) {
        model.mOwnerAccount = CalendarUtils.getAccountName(context);
        model.mCalendarId = CalendarUtils.getMedicationCalendarId(context);

        CalendarEventWriter writer = new CalendarEventWriter(context.getApplicationContext());
        writer.saveEvent(model, null, 0);
    }

    /**
     * Queries the data source and filters all the events that match the selection criteria
     *
     * @param searchQuery the event title to match
     * @param id          the event description to match
     * @return a cursor with the resultset
     */
    private Cursor queryCalendarEvents(String searchQuery, String id) {
        String selection;

        // These ids become the first entries of selectionArgs, one for each placeholder built
        // below.
        long[] ids = CalendarUtils.getMedicationCalendarIds(context);

        if (ids.length == 0) {
            Log.e(LOG_TAG, "Empty list of calendar ID's");
            return null;
        } else {
            // There is one calendar_id placeholder per id, joined with OR inside the parentheses
            // so that the AND conditions apply to all of them.
            StringBuilder builder = new StringBuilder("( calendar_id = ?");
            for (int i = 1; i < ids.length; i++) {
                builder.append("OR calendar_id = ? ");
            }
            builder.append(") AND title = ?  AND description = ? AND deleted = 0 ");

            selection = builder.toString();

            // The array holds one slot per calendar id plus title and description, in placeholder
            // order. With ids {3,7} it is ["3","7", searchQuery, id].
            String[] selectionArgs = new String[ids.length + 2];
            int i;
            for (i = 0; i < ids.length; i++) {
                selectionArgs[i] = String.valueOf(ids[i]);
            }
            // After the loop i equals ids.length, so title and description fill the last two
            // slots.
            selectionArgs[i] = searchQuery;
            selectionArgs[i + 1] = id;

            // A null sort order leaves rows in the provider's default order;
            // loadQuestionnaireEvents and loadOmronEvents keep that order.
            return context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    EventProjections.EVENT_PROJECTION, selection, selectionArgs, null);
        }
    }

}
