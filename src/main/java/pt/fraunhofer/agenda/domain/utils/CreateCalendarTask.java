/*
 * Finds or creates a Google calendar through the Calendar API on a background thread, then turns
 * on calendar sync for the account and requests an expedited manual sync. An observer registered
 * just before that request waits until no calendar sync is active or pending for the account. It
 * then marks the local calendar row as synced and visible and looks up its local id. The caller
 * learns the outcome through the callback: a local calendar id, a numeric error code or an auth
 * request. syncHandle is the shared state that lets the completion step run once per registration
 * and lets cancellation stop it.
 */
package pt.fraunhofer.agenda.domain.utils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.CalendarList;
import com.google.api.services.calendar.model.CalendarListEntry;

import java.io.IOException;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class CreateCalendarTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "CreateCalendarAsyncTask";
    private final Context context;
    private final Calendar calendarService;
    private final String calendarName;
    private final CreateCalendarCallback callback;
    private final Account account;
    private final SyncStatusObserver statusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            // Called for every change in active syncs. It only tries to finish when no calendar
            // sync is running or pending for the account.
            if (!ContentResolver.isSyncActive(account, CalendarContract.AUTHORITY)
                    && !ContentResolver.isSyncPending(account, CalendarContract.AUTHORITY)) {
                checkSyncComplete();
            }
        }
    };
    /**
     * Non-null only while the observer is registered and completion has not yet been handled;
     * checkSyncComplete and onCancelled both clear it.
     */
    private Object syncHandle = null;
    /**
     * Holds the id returned by the Calendar API, which is only logged; the callback receives the
     * local provider id found by CalendarUtils.findCalendarId instead.
     */
    private String calendarId = null;

    CreateCalendarTask(Context context, Calendar service, CreateCalendarCallback callback, Account account, String calendarName) {
        this.context = context;
        this.calendarService = service;
        this.callback = callback;
        this.account = account;
        this.calendarName = calendarName;
    }

    /**
     * The Play Services availability exception is caught before the auth exception, and both
     * before plain IOException, because each is an IOException subtype, so reordering would route
     * them to error 3. Sync is enabled only if the task was not cancelled during the network
     * calls.
     */
    protected Void createCalendar(Void... params) {
        try {
            this.calendarId = findOrCreateCalendar();
            if (!isCancelled()) {
                enableSync();
            }
        } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
            if (callback != null && !isCancelled()) {
                callback.onError(4);
            }
            AppLog.logErrorWithTag(TAG, "GOOGLE_CALENDAR_UNAVAILABLE_SERVICES");
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            if (callback != null && !isCancelled()) {
                // The exception is handed over whole so the caller can start the user-facing
                // recovery it carries.
                callback.onAuthRequired(userRecoverableException);
            }
            AppLog.logErrorWithTag(TAG, "GOOGLE_CALENDAR_AUTH_EXCEPTION");
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null && !isCancelled()) {
                callback.onError(3);
            }
            AppLog.logErrorWithTag(TAG, "GOOGLE_CALENDAR_UNEXPECTED_EXCEPTION: IOException");
        }
        return null;
    }

    /**
     * Scans every listed entry and keeps the last summary match, so entries "A"(id1) and "A"(id2)
     * give id2. Only when nothing matches is a new calendar inserted with calendarName as its
     * summary.
     */
    private String findOrCreateCalendar() throws IOException {
        AppLog.logErrorWithTag(TAG, "CREATING CALENDAR");
        String existingCalId = null;
        CalendarList calendar_list = calendarService.calendarList().list().execute();
        for (CalendarListEntry calEntry : calendar_list.getItems()) {
            if (calEntry.getSummary().equals(calendarName)) {
                existingCalId = calEntry.getId();
            }
        }
        if (existingCalId != null)
            return existingCalId;

        com.google.api.services.calendar.model.Calendar calendar = new com.google.api.services.calendar.model.Calendar();
        calendar.setSummary(calendarName);
        com.google.api.services.calendar.model.Calendar createdCalendar = calendarService.calendars().insert(calendar).execute();
        return createdCalendar.getId();
    }

    /**
     * Sync is made possible and automatic before the one-off request. The extras ask for an
     * expedited, manual sync that is not blocked by many deletions.
     */
    private void enableSync() {
        ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, true);
        Bundle args = new Bundle();
        args.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        args.putBoolean(ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS, true);
        args.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // Listening before the request, so a sync that starts and ends at once is still seen.
        syncHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, statusObserver);

        ContentResolver.requestSync(account, CalendarContract.AUTHORITY, args);
    }

    @Override
    protected void onCancelled() {
        if (syncHandle != null) {
            ContentResolver.removeStatusChangeListener(syncHandle);
            syncHandle = null;
        }
    }

    /**
     * Clearing syncHandle first makes later status changes skip this block. The row is made
     * visible before the lookup, and a lookup result of -1 maps to error 3.
     */
    private void checkSyncComplete() {
        AppLog.logWarnWithTag(TAG, "Querying: " + this.calendarId);
        if (syncHandle != null) {
            ContentResolver.removeStatusChangeListener(syncHandle);
            syncHandle = null;
            setCalendarSyncVisible(calendarName, account.name);

            final long calendarId = CalendarUtils.findCalendarId(this.context, this.calendarName, this.account.name);
            if (calendarId == -1) {
                if (callback != null && !isCancelled()) {
                    callback.onError(3);
                }
                AppLog.logErrorWithTag(TAG, "GOOGLE_CALENDAR_FAILED_SYNC_NO_CALENDAR_SET");
            } else {
                if (callback != null && !isCancelled()) {
                    callback.onCalendarId(calendarId);
                }
            }
        }
    }

    private void setCalendarSyncVisible(String calendarName, String accountName) {
        String selection = "((" + CalendarContract.Calendars.NAME + " = ?) AND (" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?) AND (" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?))";
        String[] selectionArgs = new String[]{calendarName, "com.google", accountName};
        ContentValues values = new ContentValues();
        values.put(Calendars.SYNC_EVENTS, 1);
        values.put(Calendars.VISIBLE, 1);
        int rows = context.getContentResolver().
                update(Calendars.CONTENT_URI, values, selection, selectionArgs);

        // A missing row is only logged; the id lookup still runs and reports its own failure.
        if (rows == 0) {
            AppLog.logErrorWithTag(TAG, "GOOGLE_CALENDAR_FAILED_SYNC_CALENDAR_NOT_FOUND");
        }
        AppLog.logInfo(TAG, "Setting calendar sync, rows updated: " + rows);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return this.createCalendar(voids);
    }

    public interface CreateCalendarCallback {
        /**
         * Codes used in these files: 0 no Play Services, 1 no account, 2 no network, 3 unexpected
         * failure or failed sync, 4 Play Services unavailable during the API call.
         */
        void onError(int error);

        void onCalendarId(long calId);

        void onAuthRequired(UserRecoverableAuthIOException userRecoverableException);
    }
}
