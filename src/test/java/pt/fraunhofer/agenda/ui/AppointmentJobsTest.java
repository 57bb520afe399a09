package pt.fraunhofer.agenda.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.AgendaTestHost;
import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.AppointmentStore;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;
import pt.fraunhofer.agenda.domain.pojo.Contact;
import pt.fraunhofer.agenda.ui.appointment.AppointmentActivity;
import pt.fraunhofer.agenda.ui.list.ListAppointmentsActivity;
import pt.fraunhofer.agenda.ui.main.AgendaMainActivity;
import pt.fraunhofer.agenda.ui.management.general.ManageAppointmentActivity;
import pt.fraunhofer.agenda.ui.management.recurrence.ManageRecurrenceActivity;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.views.ArrowsPreviousNext;

@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {

    private AppointmentStore store;
    private Calendar noon;

    @Before
    public void setUp() {
        AgendaTestHost.start();
        store = AgendaDependencies.getInstance().getAppointmentStore();
        noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
    }

    private void createAppointment(String name, String rule) {
        EventModelAppointment appointment = new EventModelAppointment();
        appointment.setAppointmentDescription(name);
        appointment.setStart(noon.getTimeInMillis());
        appointment.setEnd(noon.getTimeInMillis() + 3600000);
        appointment.setAppointmentRecurrence(rule);
        appointment.setAppointmentReminder(30);
        assertTrue(store.createAppointment(appointment));
    }

    private List<String> appointmentsOn(Calendar day) {
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        List<String> names = new ArrayList<>();
        for (EventModelAppointment appointment : store.getAppointments(start.getTimeInMillis(),
                start.getTimeInMillis() + 86400000)) {
            names.add(appointment.getAppointmentDescription());
        }
        return names;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent answer(ShadowActivity screen, Intent data) {
        ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult();
        screen.receiveResult(request.intent, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
        return request.intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDayListShowsTheDaysAppointmentsAndOpensOne() {
        createAppointment("Doctor", "");
        ListAppointmentsActivity list = open(ListAppointmentsActivity.class,
                ListAppointmentsActivity.createDayIntent(RuntimeEnvironment.getApplication(), (Calendar) noon.clone()));
        RecyclerView rows = list.findViewById(R.id.events_recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getAdapter().getItemCount());
        TextView name = rows.getChildAt(0).findViewById(R.id.field_name);
        assertEquals("Doctor", name.getText().toString());

        rows.getChildAt(0).findViewById(R.id.element_content).performClick();
        AppointmentActivity view = open(AppointmentActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Doctor", text(view, R.id.appointment_name_text));
        assertEquals(view.getString(R.string.repeat_never), text(view, R.id.appointment_repetition_text));

        list.onNextArrowClick(null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_list_view).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void theDayListNamesItsDayBetweenTheArrows() {
        ListAppointmentsActivity list = open(ListAppointmentsActivity.class,
                ListAppointmentsActivity.createDayIntent(RuntimeEnvironment.getApplication(), (Calendar) noon.clone()));
        assertEquals(ArrowsPreviousNext.getLongDateFormat().format(noon.getTime()), text(list, R.id.text_display));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void theWeekListPutsItsDaysWhereTheLocalePrintsTheDay() {
        ListAppointmentsActivity list = open(ListAppointmentsActivity.class,
                ListAppointmentsActivity.createWeekIntent(RuntimeEnvironment.getApplication(), (Calendar) noon.clone()));
        Calendar monday = (Calendar) noon.clone();
        monday.add(Calendar.DAY_OF_MONTH, -((noon.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        for (int week = 0; week < 2; week++) {
            assertEquals(sunday.get(Calendar.YEAR) + "年" + (sunday.get(Calendar.MONTH) + 1) + "月"
                    + monday.get(Calendar.DAY_OF_MONTH) + " - " + sunday.get(Calendar.DAY_OF_MONTH) + "日", text(list, R.id.text_display));
            list.findViewById(R.id.btn_next_arrow).performClick();
            monday.add(Calendar.DAY_OF_MONTH, 7);
            sunday.add(Calendar.DAY_OF_MONTH, 7);
        }
    }

    @Test
    public void aNumberArrowsViewStepsFromTheValueItsLayoutGives() {
        ListAppointmentsActivity host = open(ListAppointmentsActivity.class,
                ListAppointmentsActivity.createDayIntent(RuntimeEnvironment.getApplication(), (Calendar) noon.clone()));
        ArrowsPreviousNext counter = new ArrowsPreviousNext(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dataType, "3").addAttribute(R.attr.initialValue, "5").build());
        counter.findViewById(R.id.btn_next_arrow).performClick();
        assertEquals("6", ((TextView) counter.findViewById(R.id.text_display)).getText().toString());
    }

    @Test
    public void anAppointmentMadeFromTheMonthMenuIsStoredWithItsRepetitionAndReminder() {
        AgendaMainActivity month = open(AgendaMainActivity.class, null);
        month.onActionButtonClick(month.findViewById(R.id.first_option));
        answer(shadowOf(month), new Intent().putExtra("pt.fraunhofer.smartcompanion.lib.OPTION_RESULT_KEY", 0));
        AppointmentActivity trampoline = open(AppointmentActivity.class, shadowOf(month).getNextStartedActivity());
        ManageAppointmentActivity general = open(ManageAppointmentActivity.class, shadowOf(trampoline).getNextStartedActivity());

        general.findViewById(R.id.description).performClick();
        answer(shadowOf(general), new Intent().putExtra(ScWriteTextActivity.USER_INPUT_KEY, "Dentist"));
        assertEquals("Dentist", text(general, R.id.description));
        general.findViewById(R.id.next).performClick();
        ManageRecurrenceActivity repetition = open(ManageRecurrenceActivity.class, shadowOf(general).getNextStartedActivity());

        repetition.findViewById(R.id.recurrence).performClick();
        answer(shadowOf(repetition), new Intent().putExtra("optionChecked", 2));
        repetition.findViewById(R.id.remind_before).performClick();
        answer(shadowOf(repetition), new Intent().putExtra("optionChecked", 2));
        repetition.findViewById(R.id.attendees).performClick();
        answer(shadowOf(repetition), new Intent().putExtra(AgendaDependencies.getInstance().getAgendaFacade().getContactsResultKey(),
                new Contact[]{new Contact("Ana", "ana@example.com")}));
        repetition.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper();

        Intent shown = shadowOf(repetition).getNextStartedActivity();
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        AppointmentActivity view = open(AppointmentActivity.class, shown);
        assertEquals("Dentist", text(view, R.id.appointment_name_text));
        assertEquals(view.getString(R.string.repeat_weekly), text(view, R.id.appointment_repetition_text));
        assertEquals("Ana", text(view, R.id.attendees_text).trim());
        try (Cursor event = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[]{Events.TITLE, Events.DESCRIPTION, Events.RRULE, Events.HAS_ALARM}, null, null, null)) {
            assertTrue(event.moveToFirst());
            assertEquals("Agenda", event.getString(0));
            assertEquals("Dentist;600000;;", event.getString(1));
            assertEquals("FREQ=WEEKLY", event.getString(2));
            assertEquals(1, event.getInt(3));
        }
        Calendar nextWeek = (Calendar) noon.clone();
        nextWeek.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(1, appointmentsOn(nextWeek).size());
    }

    @Test
    public void anEditKeepsARepetitionAndAReminderThatTheEditorDoesNotList() {
        EventModelAppointment appointment = new EventModelAppointment();
        appointment.setAppointmentDescription("Club");
        appointment.setStart(noon.getTimeInMillis());
        appointment.setEnd(noon.getTimeInMillis() + 3600000);
        appointment.setAppointmentRecurrence("FREQ=DAILY;INTERVAL=2");
        appointment.setAppointmentReminder(15);
        assertTrue(store.createAppointment(appointment));
        EventModelAppointment stored = store.getAppointments(noon.getTimeInMillis() - 3600000, noon.getTimeInMillis() + 3600000).get(0);

        ManageRecurrenceActivity repetition = open(ManageRecurrenceActivity.class, ManageRecurrenceActivity.createIntent(
                RuntimeEnvironment.getApplication(), stored, "Club", stored.getEventTime(), stored.getEventEndTime(), "", false));
        repetition.findViewById(R.id.next).performClick();
        // This and the following repetitions, from the first one: the whole series
        shadowOf(repetition).receiveResult(shadowOf(repetition).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        try (Cursor event = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[]{Events.DESCRIPTION, Events.RRULE}, null, null, null)) {
            assertEquals(1, event.getCount());
            event.moveToFirst();
            assertEquals("Club;900000;;", event.getString(0));
            assertEquals("FREQ=DAILY;INTERVAL=2", event.getString(1));
        }
    }

    @Test
    public void deletingOneRepetitionKeepsTheOthersAndDeletingAllRemovesTheSeries() {
        createAppointment("Walk", "FREQ=DAILY");
        // The calendar has synchronised the series, which a single repetition's deletion needs
        ContentValues synced = new ContentValues();
        synced.put(Events._SYNC_ID, "server-1");
        RuntimeEnvironment.getApplication().getContentResolver().update(Events.CONTENT_URI, synced, null, null);
        Calendar tomorrow = (Calendar) noon.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        EventModelAppointment todays = store.getAppointments(noon.getTimeInMillis() - 3600000, noon.getTimeInMillis() + 3600000).get(0);
        AppointmentActivity view = open(AppointmentActivity.class, AppointmentActivity.createIntent(RuntimeEnvironment.getApplication(), todays));
        view.onActionButtonClick(view.findViewById(R.id.appointment_delete));
        shadowOf(view).receiveResult(shadowOf(view).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(view.isFinishing());
        assertEquals(0, appointmentsOn(noon).size());
        assertEquals(1, appointmentsOn(tomorrow).size());

        EventModelAppointment tomorrows = store.getAppointments(tomorrow.getTimeInMillis() - 3600000, tomorrow.getTimeInMillis() + 3600000).get(0);
        view = open(AppointmentActivity.class, AppointmentActivity.createIntent(RuntimeEnvironment.getApplication(), tomorrows));
        view.onActionButtonClick(view.findViewById(R.id.appointment_delete));
        shadowOf(view).receiveResult(shadowOf(view).getNextStartedActivityForResult().intent, 1, null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, appointmentsOn(tomorrow).size());
        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, events.getCount());
        }
    }

    @Test
    public void aNewAppointmentFromAnotherWeekOrMonthStartsOnItsFirstDay() {
        Calendar nextMonth = (Calendar) noon.clone();
        nextMonth.add(Calendar.MONTH, 1);
        Calendar inTwoWeeks = (Calendar) noon.clone();
        inTwoWeeks.add(Calendar.DAY_OF_MONTH, 14);
        Intent[] views = {ListAppointmentsActivity.createMonthIntent(RuntimeEnvironment.getApplication(), nextMonth),
                ListAppointmentsActivity.createWeekIntent(RuntimeEnvironment.getApplication(), inTwoWeeks)};
        int[] firstDays = {Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH), Calendar.MONDAY};
        int[] fields = {Calendar.DAY_OF_MONTH, Calendar.DAY_OF_WEEK};
        for (int i = 0; i < views.length; i++) {
            ListAppointmentsActivity list = open(ListAppointmentsActivity.class, views[i]);
            list.onActionButtonClick(list.findViewById(R.id.first_option));
            answer(shadowOf(list), new Intent().putExtra("pt.fraunhofer.smartcompanion.lib.OPTION_RESULT_KEY", 0));
            Calendar proposed = Calendar.getInstance();
            proposed.setTimeInMillis(shadowOf(list).getNextStartedActivity().getLongExtra("extraNewAppointmentDate", 0));
            assertEquals(firstDays[i], proposed.get(fields[i]));
            assertTrue(proposed.getTimeInMillis() > noon.getTimeInMillis());
        }
    }
}
