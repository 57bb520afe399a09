package pt.fraunhofer.agenda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import pt.fraunhofer.agenda.domain.service.CalendarEventNotificationService;
import pt.fraunhofer.agenda.domain.service.ReceiverAlarmEvents;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICalendarSettings;
import pt.fraunhofer.medication.MedicationRegistry;
import pt.fraunhofer.medication.ui.notifications.NotificationMedicationActivity;

/**
 * The agenda module as the app's start wires it: the calendars chosen in the settings
 * (CalendarSettingsStore), AgendaFacadeImpl, the appointment store and AgendaReminderFactory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class AgendaModuleTest {

    @After
    public void tearDown() {
        SettingsTestHost.stop();
    }

    @Test
    public void anIntakeGoesToTheChosenMedicationCalendarAndItsAlarmOpensTheMedicationReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CalendarProviderStandIn provider = ModulesTestHost.start();
        ICalendarSettings calendars = SettingsManager.getInstance().getRepository().getCalendarSettings();
        calendars.setAppointmentCalendarIds(new long[]{provider.addCalendar("senior.test@gmail.com", "Agenda")});
        long medication = provider.addCalendar("senior.test@gmail.com", "Glp_med");
        calendars.setMedicationCalendarIds(new long[]{medication});
        long intake = (System.currentTimeMillis() / 60000 + 120) * 60000;
        MedicationRegistry.getInstance().getRepository().createMedication("Aspirin", "", "FREQ=DAILY", intake, "1 pill");
        try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"calendar_id"}, null, null, null)) {
            events.moveToFirst();
            assertEquals(medication, events.getLong(0));
        }

        Robolectric.buildService(CalendarEventNotificationService.class).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            reminder = alarm.triggerAtTime == intake ? alarm : reminder;
        }
        new ReceiverAlarmEvents().onReceive(app, shadowOf(reminder.operation).getSavedIntent());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationMedicationActivity.class.getName(), screen.getComponent().getClassName());
    }
}
