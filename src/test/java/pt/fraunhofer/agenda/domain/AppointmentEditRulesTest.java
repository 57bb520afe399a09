package pt.fraunhofer.agenda.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.AgendaTestHost;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;

/** How an edit of one repetition of a daily appointment reaches the others. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentEditRulesTest {

    private static final long HOUR = 3600000;
    private static final long DAY = 24 * HOUR;
    private AppointmentStore store;
    private long monday;

    @Before
    public void setUp() {
        AgendaTestHost.start();
        store = AgendaDependencies.getInstance().getAppointmentStore();
        Calendar start = Calendar.getInstance();
        start.set(2030, Calendar.JANUARY, 7, 10, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        monday = start.getTimeInMillis();
        EventModelAppointment walk = new EventModelAppointment();
        walk.setAppointmentDescription("Walk");
        walk.setStart(monday);
        walk.setEnd(monday + HOUR);
        walk.setAppointmentRecurrence("FREQ=DAILY");
        walk.setAppointmentReminder(-1);
        assertTrue(store.createAppointment(walk));
    }

    /** The day's appointments as "name@hour". */
    private List<String> day(int index) {
        List<String> shown = new ArrayList<>();
        Calendar time = Calendar.getInstance();
        for (EventModelAppointment appointment : store.getAppointments(monday - 10 * HOUR + index * DAY,
                monday + 14 * HOUR + index * DAY)) {
            time.setTimeInMillis(appointment.getEventTime());
            shown.add(appointment.getAppointmentDescription() + "@" + time.get(Calendar.HOUR_OF_DAY));
        }
        return shown;
    }

    /** The repetition of the given day, renamed and moved one hour later, as the editor leaves it. */
    private EventModelAppointment edited(int index) {
        EventModelAppointment appointment = store.getAppointments(monday + index * DAY, monday + index * DAY + HOUR).get(0);
        appointment.setAppointmentDescription("Swim");
        appointment.setStart(monday + index * DAY + HOUR);
        appointment.setEnd(monday + index * DAY + 2 * HOUR);
        return appointment;
    }

    @Test
    public void onlyThisOneChangesThatDayAlone() {
        assertTrue(store.updateSingleInstance(edited(2)));
        assertEquals("[Walk@10]", day(1).toString());
        assertEquals("[Swim@11]", day(2).toString());
        assertEquals("[Walk@10]", day(3).toString());
    }

    @Test
    public void thisAndTheFollowingKeepTheEarlierDays() {
        assertTrue(store.updateFollowingInstances(edited(2)));
        assertEquals("[Walk@10]", day(1).toString());
        assertEquals("[Swim@11]", day(2).toString());
        assertEquals("[Swim@11]", day(5).toString());
    }

    @Test
    public void theWholeSeriesMovesWithTheEditedDay() {
        assertTrue(store.updateSeries(edited(2)));
        assertEquals("[Swim@11]", day(0).toString());
        assertEquals("[Swim@11]", day(4).toString());
    }
}
