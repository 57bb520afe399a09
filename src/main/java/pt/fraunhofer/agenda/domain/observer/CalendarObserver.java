/*
 * Watches the calendar provider and removes from the saved settings any appointment or medication
 * calendar ids that no longer exist. A check runs once at construction and again on each change
 * notification. Each check queries all calendar ids in ascending order, keeps the configured ids
 * found among them, and saves the settings only when a list got shorter. If the query fails or
 * returns no calendars, the check stops without touching the settings.
 */
package pt.fraunhofer.agenda.domain.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.domain.CalendarSettings;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class CalendarObserver extends ContentObserver {
    private static final String logTag = "a";
    /**
     * Only the id column is read.
     */
    private static final String[] ID_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
    };
    private final ContentResolver contentResolver;

    public CalendarObserver(Context c) {
        // With a null Handler, onChange is not posted to a Handler.
        super(null);
        contentResolver = c.getContentResolver();
        checkCalendars();
    }

    @Override
    public void onChange(boolean selfChange) {
        checkCalendars();
    }

    private void checkCalendars() {
        long calendarsAvailable[] = queryCalendarIds();
        CalendarSettings calendarSettings = AgendaDependencies.getInstance().getCalendarSettings();

        // Stopping here keeps a failed or empty query from making every configured id look missing
        // and wiping the settings.
        if (calendarsAvailable == null || calendarsAvailable.length <= 0) {
            AppLog.logErrorWithTag(logTag, "Aborting calendar check, query has failed.");
            return;
        }

        long[] appointmentsIds = calendarSettings.getAppointmentCalendarIds();
        List<Long> presentAppointmentIds = filterPresent(appointmentsIds, calendarsAvailable);

        long[] medicationsIds = calendarSettings.getMedicationCalendarIds();
        List<Long> presentMedicationIds = filterPresent(medicationsIds, calendarsAvailable);

        // For example, configured [3,5,9] against available [1,3,9] keeps [3,9]. Since 3 differs
        // from 2, [3,9] is saved. A null list is left as it is.
        if (appointmentsIds != null && appointmentsIds.length != presentAppointmentIds.size()) {
            AppLog.logDebugWithTag(logTag, "Appointment calendars missing: " + (appointmentsIds.length - presentAppointmentIds.size()));
            calendarSettings.setAppointmentCalendarIds(toLongArray(presentAppointmentIds));
            calendarSettings.save();
        }

        if (medicationsIds != null && medicationsIds.length != presentMedicationIds.size()) {
            AppLog.logDebugWithTag(logTag, "Medication calendars missing: " + (medicationsIds.length - presentMedicationIds.size()));
            calendarSettings.setMedicationCalendarIds(toLongArray(presentMedicationIds));
            calendarSettings.save();
        }
    }

    public static List<Long> filterPresent(long[] checked, long[] checkAgainst){
        List<Long> present = new ArrayList<>();
        if(checked!=null && checked.length>0){
            for (long eventId : checked) {
                // binarySearch needs checkAgainst sorted ascending, which the query's "_ID ASC"
                // order provides. Duplicates in checked are kept in their original order, and a
                // null or empty checked gives an empty list.
                if(Arrays.binarySearch(checkAgainst, eventId)>=0){
                    present.add(eventId);
                }
            }
        }
        return present;
    }

    private long[] toLongArray(List<Long> list) {
        // Unboxes each element in list order.
        final long[] longs = new long[list.size()];
        int i = 0;
        for (Long longVal : list) {
            longs[i] = longVal;
            i++;
        }
        return longs;
    }

    /**
     * @return an array of calendar ids or null if the query returned 0 rows or failed.
     */
    private long[] queryCalendarIds() {
        // Stays null when the cursor is null, when the count is 0, or when any exception occurs.
        long[] calendarIds = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
                    ID_PROJECTION, null, null, CalendarContract.Calendars._ID + " ASC");
            if (cursor != null) {
                final int calendarCount = cursor.getCount();
                if (calendarCount > 0) {
                    AppLog.logDebugWithTag(logTag, "The calendar query returned "+calendarCount+" calendars.");
                    // The array is sized from getCount before the rows are read.
                    calendarIds = new long[calendarCount];
                    int index = 0;
                    while (cursor.moveToNext()) {
                        // Each id is read as an int and widened to long.
                        calendarIds[index] = cursor.getInt(0);
                        index++;
                    }
                }else{
                    AppLog.logDebugWithTag(logTag, "The calendar query returned 0 calendars.");
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(logTag, "The calendar query failed.");
            calendarIds = null;
        } finally {
            // The cursor is closed on success and on failure.
            if (cursor != null) {
                cursor.close();
            }
        }
        return calendarIds;
    }
}
