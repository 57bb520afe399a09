package pt.fraunhofer.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pt.fraunhofer.agenda.domain.recurrence.RecurrenceActivity;
import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.agenda.domain.utils.GeneralUtils;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

@RunWith(RobolectricTestRunner.class)
public class ReminderTimesTest {

    @Before
    public void setUp() {
        AgendaTestHost.start();
    }

    private static RecurrenceActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecurrenceActivity.class)
                .putExtra("RECURRENCE_ID", 0).putExtra("QUESTIONNAIRE_ID", "FES");
        RecurrenceActivity activity = Robolectric.buildActivity(RecurrenceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void answer(ShadowActivity screen, Intent data) {
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }

    private static String subLabel(Activity activity, int id) {
        return ((FlatOptionListElement) activity.findViewById(id)).getSubLabel().getText().toString();
    }

    @Test
    public void monthlyQuestionnaireRemindersAreSavedAndShownAgain() {
        RecurrenceActivity screen = open();
        screen.findViewById(R.id.toggle).performClick();
        screen.findViewById(R.id.repetitionType).performClick();
        answer(shadowOf(screen), new Intent().putExtra("optionChecked", 5));
        screen.findViewById(R.id.repetitionTime).performClick();
        ArrayList<Schedule> times = new ArrayList<>();
        times.add(new Schedule(9, 0));
        times.add(new Schedule(21, 30));
        answer(shadowOf(screen), new Intent().putParcelableArrayListExtra("DateList", times));
        // The start: the 5th of next month, so neither time is in the past
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, 1);
        start.set(Calendar.DAY_OF_MONTH, 5);
        screen.findViewById(R.id.repetitionStartDate).performClick();
        answer(shadowOf(screen), new Intent().putExtra("CALENDAR_TIME_YEAR", start.get(Calendar.YEAR))
                .putExtra("CALENDAR_TIME_MONTH", start.get(Calendar.MONTH)).putExtra("CALENDAR_TIME_DAY", 5));
        screen.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[]{Events.TITLE, Events.DESCRIPTION, Events.RRULE}, null, null, Events.DTSTART)) {
            assertEquals(2, events.getCount());
            events.moveToFirst();
            assertEquals("Questionnaire Reminder", events.getString(0));
            assertEquals("FES", events.getString(1));
            assertEquals("FREQ=MONTHLY", events.getString(2));
        }

        // Opened again on another day of the month, the series still reads "monthly on the 5th"
        RecurrenceActivity again = open();
        String monthlyOnThe5th = again.getString(R.string.repeat_monthly_day,
                String.format(Locale.getDefault(), "%2d", 5) + GeneralUtils.getOrdinalSuffix(again, 5));
        assertEquals(monthlyOnThe5th, subLabel(again, R.id.repetitionType));
        assertEquals(again.getString(R.string.schedules_number, 2), subLabel(again, R.id.repetitionTime));
    }
}
