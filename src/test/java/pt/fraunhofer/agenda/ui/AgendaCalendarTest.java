package pt.fraunhofer.agenda.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.AgendaTestHost;
import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;
import pt.fraunhofer.agenda.domain.pojo.Day;
import pt.fraunhofer.agenda.ui.list.ListAppointmentsActivity;
import pt.fraunhofer.agenda.ui.main.AgendaDaySelectionZoomInActivity;
import pt.fraunhofer.agenda.ui.main.AgendaMainActivity;

@RunWith(RobolectricTestRunner.class)
public class AgendaCalendarTest {

    private final Calendar today = Calendar.getInstance();

    @Before
    public void setUp() {
        AgendaTestHost.start();
        EventModelAppointment appointment = new EventModelAppointment();
        appointment.setAppointmentDescription("Doctor");
        Calendar noon = (Calendar) today.clone();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        appointment.setStart(noon.getTimeInMillis());
        appointment.setEnd(noon.getTimeInMillis() + 3600000);
        appointment.setAppointmentReminder(-1);
        assertTrue(AgendaDependencies.getInstance().getAppointmentStore().createAppointment(appointment));
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The cell of today in the month grid (rows are weeks, cells hold their Day as tag). */
    private static View todayCell(ListView weeks, int dayOfMonth) {
        for (int row = 0; row < weeks.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) weeks.getChildAt(row);
            for (int i = 0; i < week.getChildCount(); i++) {
                Day day = (Day) week.getChildAt(i).getTag();
                if (day.getDay() == dayOfMonth && !day.isOutsideMonth()) {
                    return week.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no cell for day " + dayOfMonth);
    }

    @Test
    public void theMonthGridMarksTheDaysWithAppointments() {
        AgendaMainActivity activity = Robolectric.buildActivity(AgendaMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView weeks = activity.findViewById(R.id.weeks);
        int withAppointments = 0;
        for (int row = 0; row < activity.getWeekAdapter().getCount(); row++) {
            for (Day day : (Day[]) activity.getWeekAdapter().getItem(row)) {
                if (day.hasAppointments()) {
                    withAppointments++;
                    assertEquals(today.get(Calendar.DAY_OF_MONTH), day.getDay());
                    assertTrue(day.isToday());
                }
            }
        }
        assertEquals(1, withAppointments);
        assertTrue(((Day) todayCell(weeks, today.get(Calendar.DAY_OF_MONTH)).getTag()).hasAppointments());
    }

    @Test
    public void touchingADayZoomsOnItsNeighboursAndOpensTheDay() {
        AgendaMainActivity activity = Robolectric.buildActivity(AgendaMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        touch(todayCell((ListView) activity.findViewById(R.id.weeks), today.get(Calendar.DAY_OF_MONTH)));
        Intent zoomIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgendaDaySelectionZoomInActivity.class.getName(), zoomIntent.getComponent().getClassName());
        int dayCount = zoomIntent.getParcelableArrayListExtra("pt.fraunhofer.agenda.DAYS_KEY").size();
        assertTrue(dayCount == 4 || dayCount == 6 || dayCount == 9);

        AgendaDaySelectionZoomInActivity zoom = Robolectric.buildActivity(AgendaDaySelectionZoomInActivity.class, zoomIntent)
                .setup().get();
        View todayInZoom = null;
        for (int i = 0; i < dayCount; i++) {
            View container = zoom.findViewById(zoom.getResources().getIdentifier("day" + i + "_container", "id", zoom.getPackageName()));
            if (((Day) container.getTag()).isToday()) {
                todayInZoom = container;
            }
        }
        touch(todayInZoom);
        Intent dayIntent = shadowOf(zoom).getNextStartedActivity();
        assertEquals(ListAppointmentsActivity.class.getName(), dayIntent.getComponent().getClassName());
        assertEquals(today.get(Calendar.DAY_OF_MONTH),
                ((Calendar) dayIntent.getSerializableExtra("extraCalendar")).get(Calendar.DAY_OF_MONTH));
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void anUnexpectedDayCountClosesTheZoom() {
        Intent intent = new Intent().putParcelableArrayListExtra("pt.fraunhofer.agenda.DAYS_KEY",
                new java.util.ArrayList<Day>(java.util.Collections.singletonList(new Day(1, 0, 2024, true, false, false))));
        assertTrue(Robolectric.buildActivity(AgendaDaySelectionZoomInActivity.class, intent).setup().get().isFinishing());
    }
}
