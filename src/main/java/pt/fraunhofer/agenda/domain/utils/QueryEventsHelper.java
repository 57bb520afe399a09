/*
 * Builds CalendarContract Instances queries against the Android calendar provider for a given
 * event type. Both query methods get calendar IDs from CalendarUtils and return null when there
 * are none. They then build a selection with one "calendar_id = ?" placeholder per ID and add a
 * title filter unless the agenda facade is showing all events, filling selection arguments in the
 * same order as the placeholders. fillEventModel reads the first row at an event URI and passes it
 * to CalendarEventWriter to populate the model.
 */
package pt.fraunhofer.agenda.domain.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Instances;
import android.util.Log;

import java.util.Calendar;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.domain.event.EventModel;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class QueryEventsHelper {

    /**
     * Query events in a specific range, with a max range of about 10 years
     *
     * @return Cursor, or null if there are no calendars for the event type
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Cursor queryEventInstances(Context context, long start, long end,
                                             String eventType) {
        // Construct the query with the desired date range.
        Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes begin and then end as path segments, so this append must come
        // before the end bound.
        ContentUris.appendId(builder, start);


        Calendar ctime = Calendar.getInstance();
        // 31449600000 ms is 364 days (52 weeks), so the cap is ten such years from the current
        // time, slightly under ten calendar years.
        long tenYearsInMillis = 31449600000L * 10;
        long maxQueryTime = ctime.getTimeInMillis() + tenYearsInMillis;

        // Cap the end of the range at the maximum query time
        if (end < maxQueryTime) {
            ContentUris.appendId(builder, end);
        } else {
            ContentUris.appendId(builder, maxQueryTime);
        }


        // Without any calendar ID there would be no placeholder to open the selection, so the
        // method returns null and the caller must handle it.
        final long[] ids = CalendarUtils.getCalendarIdsForEventType(context, eventType);

        if (ids == null || ids.length == 0) {
            Log.e("QueryEventsHelper", "Empty list of calendar ID's");
            return null;
        }

        String selection = "(";

        selection += "calendar_id = ? ";
        // For IDs {3, 7} this yields "(calendar_id = ? OR calendar_id = ? ", with one argument
        // slot per ID.
        for (int i = 1; i < ids.length; i++) {
            selection += "OR calendar_id = ? ";
        }

        // The title filter matches eventType exactly against the instance title column.
        selection = !AgendaDependencies.getInstance().getAgendaFacade().isShowingAllEvents() ? selection + ") AND title = ? " : selection + ")";

        // Events overlapping the range, in either bound order
        selection += " AND ( (begin <= ?  AND end >= ? ) OR (begin <= ?  AND end >= ?  ))";

        String startStr = String.valueOf(start);
        String endStr = String.valueOf(end);
        String[] selectionArgs;

        // Array length is the ID count, plus one for the title when filtering, plus the four
        // overlap bounds; for example, two IDs with filtering gives 7.
        if (!AgendaDependencies.getInstance().getAgendaFacade().isShowingAllEvents()) {
            selectionArgs = new String[ids.length + 5];
        } else {
            selectionArgs = new String[ids.length + 4];
        }
        int offSet = 0;
        for (int i = 0; i < ids.length; i++) {
            selectionArgs[offSet + i] = String.valueOf(ids[i]);
        }

        offSet += ids.length;

        if (!AgendaDependencies.getInstance().getAgendaFacade().isShowingAllEvents()) {
            selectionArgs[offSet] = eventType;
            offSet++;
        }

        // The order end, start, start, end pairs with the placeholders, so the first clause
        // matches instances that begin before the range ends and end after it starts. The uncapped
        // end is used here, not the capped URI bound.
        selectionArgs[offSet] = endStr;
        selectionArgs[offSet + 1] = startStr;
        selectionArgs[offSet + 2] = startStr;
        selectionArgs[offSet + 3] = endStr;
        // The caller owns the returned cursor and must close it; rows are ordered by begin time.
        return context.getContentResolver().query(builder.build(),
                EventProjections.INSTANCE_PROJECTION, selection,
                selectionArgs, Instances.BEGIN + " ASC");
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Cursor queryDaysWithAppointments(Context context, long start, long end,
                                                   String eventType) {
        // Construct the query with the desired date range.

        Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, start);
        // Unlike queryEventInstances, this end bound is not capped.
        ContentUris.appendId(builder, end);

        final long[] ids = CalendarUtils.getCalendarIdsForEventType(context, eventType);

        if (ids == null || ids.length == 0) {
            Log.e("QueryEventsHelper", "Empty list of calendar ID's");
            return null;
        }

        String selection = "( ";

        selection += "calendar_id = ? ";
        for (int i = 1; i < ids.length; i++) {

            selection += "OR calendar_id = ? ";

        }

        selection = AgendaDependencies.getInstance().getAgendaFacade().isShowingAllEvents() ? selection + ")" : selection + ") AND title = ? ";

        String[] selectionArgs;
        if (AgendaDependencies.getInstance().getAgendaFacade().isShowingAllEvents()) {
            // Without the title filter, the arguments are just the calendar IDs; with it,
            // eventType fills the one extra slot.
            selectionArgs = new String[ids.length];
        } else {
            selectionArgs = new String[ids.length + 1];
        }

        int offSet = 0;
        for (int i = 0; i < ids.length; i++) {

            selectionArgs[offSet + i] = String.valueOf(ids[i]);
        }

        offSet += ids.length;

        if (!AgendaDependencies.getInstance().getAgendaFacade().isShowingAllEvents()) {

            selectionArgs[offSet] = eventType;
        }


        AppLog.logDebugWithTag("QueryEventsHelper", "getDaysOfMonthWithAppointments, selection: " + selection);

        // DISTINCT collapses instances to one row per start day; 'unixepoch' with 'localtime'
        // gives local days, formatted as ddmm.
        String[] QUERY_EXTRAS = {
                " DISTINCT strftime('%d%m', (" + Instances.BEGIN + "/1000), 'unixepoch', 'localtime') as dayMonth",
                " strftime('%d%m', (" + Instances.END + "/1000), 'unixepoch', 'localtime') as dayMonthEnd",
                " strftime('%Y', (" + Instances.END + "/1000), 'unixepoch', 'localtime') as year"
        };
        // BEGIN and END are in milliseconds, so dividing by 1000 gives the seconds that
        // 'unixepoch' expects. DISTINCT applies to all three columns together, so instances that
        // share a start day but end on different days or years remain separate rows.
        return context.getContentResolver().query(builder.build(),
                QUERY_EXTRAS, selection,
                selectionArgs, "dayMonth ASC");

    }


    /**
     * The model is left unchanged when the cursor is null or has no rows; only the first row is
     * used.
     */
    public static void fillEventModel(Context context, String eventDataUri,
                                      EventModel eventModel) {

        Uri uri = Uri.parse(eventDataUri);

        Cursor cursor = context.getContentResolver().query(uri,
                EventProjections.EVENT_PROJECTION, null, null, null);

        if (cursor != null) {

            try {
                if (cursor.moveToFirst()) {
                    CalendarEventWriter.populateFromCursor(eventModel, cursor, context);
                }
            } finally {
                // Closing in finally releases the cursor even if populating the model throws.
                cursor.close();
            }

        }

    }


}
