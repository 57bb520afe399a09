package pt.fraunhofer.agenda.domain.utils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Helper class for Android calendar related tasks.
 */
public class CalendarUtils {

    private static final String TAG = "b";
    /**
     * Column order is relied on: findCalendarIdByAccount reads the id, name and display name by
     * positions 0, 1 and 2, so reordering this array changes what it compares.
     */
    private static final String[] CALENDAR_PROJECTION = new String[]{
            Calendars._ID,                           // 0
            Calendars.NAME,                         // 1
            Calendars.CALENDAR_DISPLAY_NAME         // 2
    };

    /**
     * Retrieves the id of the calendar used for medication reminders and records.
     *
     * @param context Interface to global information about an application environment
     * @return Array of the ID of the calendar.
     */
    public static long[] getMedicationCalendarIds(Context context) {

        // Stored settings win when the facade reports selected calendars. Otherwise a one-element
        // array holds the default calendar id, which is -1 when there is no account or no
        // calendar.
        if (AgendaDependencies.getInstance().getAgendaFacade().hasSelectedCalendars()) {
            return AgendaDependencies.getInstance().getCalendarSettings().getMedicationCalendarIds();
        } else {
            long[] calendarId = new long[1];
            calendarId[0] = findDefaultCalendarId(context);
            return calendarId;
        }
    }

    /**
     * Retrieves the first id of the calendar used for medication events.
     *
     * @param context Interface to global information about an application environment
     * @return The ID of the calendar or -1.
     */
    public static long getMedicationCalendarId(Context context) {
        // Guards against a null or empty array from the settings. -1 is the "no calendar" value
        // callers receive.
        long[] calendarId = getMedicationCalendarIds(context);
        if (calendarId != null && calendarId.length > 0)
            return calendarId[0];
        else
            return -1;
    }


    /**
     * Same rule as getMedicationCalendarIds, reading the agenda ids instead: stored selection
     * first, otherwise a single default id that may be -1.
     */
    public static long[] getAgendaCalendarIds(Context context) {
        if (AgendaDependencies.getInstance().getAgendaFacade().hasSelectedCalendars()) {
            return AgendaDependencies.getInstance().getCalendarSettings().getAppointmentCalendarIds();
        } else {
            long[] calendarId = new long[1];
            calendarId[0] = findDefaultCalendarId(context);
            return calendarId;

        }
    }

    public static long getAgendaCalendarId(Context context) {
        long[] calendarId = getAgendaCalendarIds(context);
        if (calendarId != null && calendarId.length > 0) {
            return calendarId[0];
        }
        return -1;
    }



    public static String getSelectedAccountName(Context context) {
        return getAccountName(context);
    }

    /**
     * Substrings are tested in this order, so a type containing both "Agenda" and a medication
     * phrase resolves to the agenda calendars. Reminders and records share the medication ids. A
     * null or unrecognised type returns null, so callers must handle null as well as an array
     * holding -1.
     */
    public static long[] getCalendarIdsForEventType(Context context, String eventType) {
        long[] calendarId = null;

        if (eventType == null) {
            AppLog.logErrorWithTag(TAG, "Event type shouldn't be null.");
            return calendarId;
        }

        if (eventType.contains("Agenda")) {
            calendarId = getAgendaCalendarIds(context);
        } else if (eventType.contains("Medication Reminder")) {
            calendarId = getMedicationCalendarIds(context);
        } else if (eventType.contains("Medication Record")) {
            calendarId = getMedicationCalendarIds(context);
        } else {
            AppLog.logErrorWithTag(TAG, "Event type not supported: " + eventType);
        }

        return calendarId;
    }

    /**
     * Tries to find a Calendar entry and return its id.
     *
     * @param context     Interface to global information about an application environment
     * @return The ID of the found calendar or -1.
     */
    private static int findDefaultCalendarId(Context context) {
        // With no selected account the calendar provider is never queried.
        String account = getAccountName(context);
        boolean existsCalendar = account != null;
        if (existsCalendar) {
            return findCalendarIdByAccount(context, account);
        }
        return -1;
    }

    /**
     * Get current calendar account name selected to be used.
     * @param context   Interface to global information about an application environment
     * @return Name string of the calendar.
     */
    public static String getAccountName(Context context) {
        Account account = AgendaDependencies.getInstance().getAgendaFacade().getCalendarAccount(context);
        return account == null ? null : account.name;
    }

    /**
     * Tries to find a Calendar entry and return its id verifying its account name is corresponding to the given parameter.
     *
     * @param context     Interface to global information about an application environment
     * @param account_str Account name string of the calendar to look for.
     * @return The ID of the found calendar or -1.
     */
    private static int findCalendarIdByAccount(Context context, String account_str) {
        Cursor cur = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = Calendars.CONTENT_URI;
        // Submit the query and get a Cursor object back.

        int result = -1;
        // The first row is kept as a fallback, so an account with no matching calendar still
        // yields some calendar. Sorting by ascending _ID makes that fallback the lowest id. An
        // exact match on name or display name replaces it and stops the scan.
        boolean isFirst = true;

        try {
            cur = cr.query(uri, CALENDAR_PROJECTION, null, null,
                    Calendars._ID + " ASC");
            if (cur != null) {    // null means no Calendars found
                while (cur.moveToNext()) {
                    final int _id = cur.getInt(0);
                    String name_str = cur.getString(1);
                    String display_str = cur.getString(2);

                    if (isFirst) {   // get ID first calendar, in any case
                        result = _id;
                        isFirst = false;
                    }

                    // Rows with a null name or display name are never matched, even if the other
                    // column equals the account, but they can still be the fallback.
                    if (name_str != null && display_str != null &&
                            (name_str.compareTo(account_str) == 0 ||
                                    display_str.compareTo(account_str) == 0)) {
                        result = _id;
                        break;    // when found, get it

                    }
                }
            }
        } catch (Exception e) {
            // A failure midway leaves result at the first id already seen, so -1 means only a null
            // cursor, no rows, or a failure before the first row.
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        if (result == -1) {
            // Logged under the caller's context class name, not TAG.
            AppLog.logErrorWithTag(context.getClass().getSimpleName(), "There are no Calendars on this device!");
        }
        return result;
    }

    public static void enableCalendarSync(Context context) {
        Account account = AgendaDependencies.getInstance().getAgendaFacade().getCalendarAccount(context);
        // Marks the selected account syncable for the calendar authority and turns on automatic
        // sync.
        ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, true);
    }

    /**
     * Fetches the calendar entry id with the given name and account name.
     *
     * @param context        Interface to global information about an application environment
     * @param calendarName   The name of the calendar to find
     * @param googleUserName The google account name
     * @return The id of the found calendar or -1
     */
    public static long findCalendarId(Context context, String calendarName, String googleUserName) {

        String selection;
        String[] projection = new String[]{
                Calendars._ID};
        String[] selectionArgs = null;
        Cursor cursor = null;

        long calID = -1;
        try {
            // Calendar name, account type "com.google" and account name must all match. All values
            // are bound as selection arguments.
            selection = "((" + Calendars.NAME + " = ?) AND (" + Calendars.ACCOUNT_TYPE + " = ?) AND (" + Calendars.ACCOUNT_NAME + " = ?))";
            selectionArgs = new String[]{calendarName, "com.google", googleUserName};

            cursor = context.getContentResolver().
                    query(Calendars.CONTENT_URI,
                            projection,
                            selection,
                            selectionArgs,
                            null);
            if (cursor != null) {
                AppLog.logInfo(TAG, "Getting calendar, calendars found: " + cursor.getCount());
                cursor.moveToFirst();
                // When several calendars match, only the first row's id is returned. No sort order
                // is given, so which one is first is up to the provider.
                if (cursor.getCount() < 1) {
                    return -1;
                }
                calID = cursor.getLong(0);
                return calID;
            }
        } catch (Exception ex) {
            // query failed, falls through to -1
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return -1;
    }


    public static void createGoogleCalendar(final Context context, final String appName,
                                            final CreateCalendarTask.CreateCalendarCallback callback) {

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        String[] scopes = {CalendarScopes.CALENDAR};
        final CreateCalendarTask task;
        final Account account = AgendaDependencies.getInstance().getAgendaFacade().getCalendarAccount(context);

        // Checks run in this order and stop at the first failure, reporting 2 (no network), 1 (no
        // account) and 0 (no Play Services). With a null callback the method returns without
        // logging.
        if (!isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onError(2);
                AppLog.logErrorWithTag(TAG, "GOOGLE_CALENDAR_NO_INTERNET");
            }
            return;
        }

        if (account == null) {
            if (callback != null) {
                callback.onError(1);
                AppLog.logErrorWithTag(TAG, "GOOGLE_CALENDAR_NO_ACCOUNT");
            }
            return;
        }

        if (!isPlayServicesAvailable(context)) {
            if (callback != null) {
                callback.onError(0);
                AppLog.logErrorWithTag(TAG, "GOOGLE_CALENDAR_NO_PLAY_SERVICES");
            }
            return;
        }

        // The credential is scoped to calendar access for the selected account, with an
        // exponential back-off policy attached.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                context, Arrays.asList(scopes))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(account.name);

        Calendar service = new Calendar.Builder(transport, jsonFactory, credential)
                .setRootUrl(context.getString(R.string.calendar_api_server))
                .setApplicationName(appName).build();
        task = new CreateCalendarTask(context, service, callback, account, appName);
        // The wait runs on a new thread, so this method returns at once. The 60-second get()
        // covers only the task's background work, not the later sync that delivers onCalendarId.
        // Every failure here reports code 3 on this worker thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    task.execute();
                    task.get(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    if (callback != null) {
                        callback.onError(3);
                    }
                    AppLog.logErrorWithTag(TAG, "GOOGLE_CALENDAR_UNEXPECTED_EXCEPTION: ExecutionException");
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    if (callback != null) {
                        callback.onError(3);
                    }
                    AppLog.logErrorWithTag(TAG, "GOOGLE_CALENDAR_UNEXPECTED_EXCEPTION: ExecutionException");
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    // Cancelling makes the task's isCancelled checks suppress its own error
                    // reports, so the caller does not also get an error from the task after this
                    // one.
                    task.cancel(true);
                    if (callback != null) {
                        callback.onError(3);
                    }
                    AppLog.logErrorWithTag(TAG, "GOOGLE_CALENDAR_UNEXPECTED_EXCEPTION: TimeoutException");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static boolean isPlayServicesAvailable(Context context) {
        int severity = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // A user-recoverable error counts as unavailable like any other non-success result, and no
        // resolution is offered here.
        if (GooglePlayServicesUtil.isUserRecoverableError(severity)) {
            return false;
        } else {
            return severity == ConnectionResult.SUCCESS;
        }
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network when this is null.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // check for Internet status
        return networkInfo != null && networkInfo.isConnected();
    }
}
