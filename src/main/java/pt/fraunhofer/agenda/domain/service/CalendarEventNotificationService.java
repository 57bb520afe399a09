/*
 * Runs a long-lived service that watches the calendar provider: a CalendarEventObserver on events
 * and instances, and a CalendarObserver on the calendars table. Observers are registered on the
 * first start command that finds an agenda facade, and removed on destroy, after the event
 * observer refreshes its alarms.
 */
package pt.fraunhofer.agenda.domain.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.util.Log;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.domain.observer.CalendarObserver;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class CalendarEventNotificationService extends Service {

    private static final String TAG = CalendarEventNotificationService.class.getSimpleName();

    private CalendarEventObserver calendarObserver;
    private CalendarObserver calendarsObserver;

    /**
     * Keeps a second set of observers from being registered when the service gets further start
     * commands.
     */
    private boolean registered = false;

    /**
     * Clients can bind, but the binder exposes no methods.
     */
    private final IBinder binder = new Binder() {
    };


    @Override
    public void onCreate() {}

    /**
     * Without a facade the service stops and asks not to be restarted; otherwise START_STICKY lets
     * the system recreate it after it is killed.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        if(null == AgendaDependencies.getInstance().getAgendaFacade()) {
            AppLog.logDebugWithTag(TAG, "Agenda module not initialized. Stopping the service.");
            stopSelf();
            return START_NOT_STICKY;
        }
        registerObservers();
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerObservers() {
        if(!registered) {
            calendarObserver = new CalendarEventObserver(this);
            calendarsObserver = new CalendarObserver(this);
            // One observer receives changes to both events and instances; false means changes
            // reported only for descendant URIs are not delivered.
            getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, false, calendarObserver);
            getContentResolver().registerContentObserver(CalendarContract.Instances.CONTENT_URI, false, calendarObserver);
            getContentResolver().registerContentObserver(CalendarContract.Calendars.CONTENT_URI, false, calendarsObserver);
            AppLog.logInfo(TAG, "## Calendar ContentObserver created & registered ##");
            registered = true;
        }
    }

    private void unregisterObservers() {
        if (calendarObserver != null) {
            // Alarms are refreshed through the observer before it is dropped.
            calendarObserver.refreshAlarms();
            getContentResolver().unregisterContentObserver(calendarObserver);
            calendarObserver=null;
        }
        if (calendarsObserver != null) {
            getContentResolver().unregisterContentObserver(calendarsObserver);
            calendarsObserver=null;
        }
        registered = false;
        AppLog.logInfo(TAG, "## Calendar ContentObserver unregistered ##");
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "SC service destroyed");
        unregisterObservers();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }
}
