package pt.fraunhofer.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelAppointment;
import pt.fraunhofer.agenda.domain.service.CalendarEventNotificationService;
import pt.fraunhofer.agenda.domain.service.ReceiverAlarmEvents;
import pt.fraunhofer.agenda.ui.notifications.NotificationAppointmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AgendaTestHost host;
    private long begin;

    @Before
    public void setUp() {
        host = AgendaTestHost.start();
        begin = (System.currentTimeMillis() / 60000 + 120) * 60000;
        EventModelAppointment appointment = new EventModelAppointment();
        appointment.setAppointmentDescription("Physiotherapy");
        appointment.setAppointmentLocation("Clinic");
        appointment.setStart(begin);
        appointment.setEnd(begin + 3600000);
        appointment.setAppointmentReminder(30);
        assertTrue(AgendaDependencies.getInstance().getAppointmentStore().createAppointment(appointment));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> startService() {
        Robolectric.buildService(CalendarEventNotificationService.class).create().startCommand(0, 1);
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void theServiceArmsTheAppointmentReminderAndTheAlarmOpensItsScreen() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = startService();
        assertEquals(1, alarms.size());
        assertEquals(begin - 30 * 60000, alarms.get(0).triggerAtTime);

        Intent alarm = shadowOf(alarms.get(0).operation).getSavedIntent();
        new ReceiverAlarmEvents().onReceive(app, alarm);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationAppointmentActivity.class.getName(), screen.getComponent().getClassName());
        NotificationAppointmentActivity reminder = Robolectric.buildActivity(NotificationAppointmentActivity.class, screen)
                .setup().get();
        assertEquals("Physiotherapy", ((TextView) reminder.findViewById(R.id.dialogMessage)).getText().toString());
        assertEquals(1, host.soundStarts);
        reminder.onActionButtonClick(reminder.findViewById(R.id.confirmation_button));
        assertTrue(reminder.isFinishing());
        assertEquals(0, host.soundStarts);
    }

    @Test
    public void remindersOfEveryCalendarAreArmedAndAChangeRearmsThem() {
        long medicationCalendar = host.provider.addCalendar(AgendaTestHost.ACCOUNT, "Glp_med");
        host.setAppointmentCalendarIds(new long[]{host.calendarId});
        host.setMedicationCalendarIds(new long[]{medicationCalendar});
        startService();
        EventModelAppointment later = new EventModelAppointment();
        later.setAppointmentDescription("Walk");
        later.setStart(begin + 3600000);
        later.setEnd(begin + 7200000);
        later.setAppointmentReminder(0);
        later.mCalendarId = medicationCalendar;
        // Written straight to the second calendar; the service hears the change
        new pt.fraunhofer.agenda.domain.utils.CalendarEventWriter(app).saveEvent(later, null, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void duringACallTheReminderComesBackAMinuteLater() {
        Intent alarm = shadowOf(startService().get(0).operation).getSavedIntent();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        new ReceiverAlarmEvents().onReceive(app, alarm);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        ShadowAlarmManager.ScheduledAlarm snooze = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        assertNotNull(snooze);
        assertTrue(snooze.triggerAtTime > System.currentTimeMillis() + 50000);
    }
}
