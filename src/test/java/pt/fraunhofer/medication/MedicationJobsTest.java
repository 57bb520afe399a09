package pt.fraunhofer.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.medication.ui.history.item.MedicationHistoryActivity;
import pt.fraunhofer.medication.ui.history.list.MedicationHistoryListActivity;
import pt.fraunhofer.medication.ui.list.MedicationListActivity;
import pt.fraunhofer.medication.ui.notifications.NotificationMedicationActivity;

@RunWith(RobolectricTestRunner.class)
public class MedicationJobsTest {

    private MedicationTestHost host;
    private MedicationRepository repository;
    private Calendar intake;

    @Before
    public void setUp() throws Exception {
        host = MedicationTestHost.start();
        repository = MedicationRegistry.getInstance().getRepository();
        // Today's page lists the intakes still to come, another day's those up to 23:59: an intake
        // two minutes ahead, by 23:59 (in the day's last two minutes, it waits for the next day)
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long left = midnight.getTimeInMillis() - System.currentTimeMillis();
        if (left < 120000) {
            Thread.sleep(left + 1000);
        }
        intake = Calendar.getInstance();
        intake.add(Calendar.MINUTE, 2);
        intake.set(Calendar.SECOND, 0);
        intake.set(Calendar.MILLISECOND, 0);
        assertTrue(repository.createMedication("Aspirin", "", "FREQ=DAILY", intake.getTimeInMillis(), "1 pill"));
    }

    /** The texts of the rows on the shown page of a day pager screen. */
    private static String rowsOf(FragmentActivity screen) throws Exception {
        final StringBuilder texts = new StringBuilder();
        MedicationTestHost.waitFor(() -> {
            texts.setLength(0);
            for (android.support.v4.app.Fragment page : screen.getSupportFragmentManager().getFragments()) {
                if (page.getView() == null || !page.getUserVisibleHint()) {
                    continue;
                }
                RecyclerView rows = page.getView().findViewById(R.id.medications_recycler_view);
                rows.measure(0, 0);
                rows.layout(0, 0, 480, 800);
                for (int i = 0; i < rows.getChildCount(); i++) {
                    texts.append(((TextView) rows.getChildAt(i).findViewById(R.id.main_text)).getText()).append(';');
                }
            }
            return texts.length() > 0;
        });
        return texts.toString();
    }

    @Test
    public void theDayListShowsTheIntakesOfTheDayWithoutAnAlarmSound() throws Exception {
        MedicationListActivity list = Robolectric.buildActivity(MedicationListActivity.class).setup().get();
        assertEquals("Aspirin;", rowsOf(list));
        list.findViewById(R.id.btn_next_arrow).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Aspirin;", rowsOf(list));
        assertEquals(0, host.soundStarts);
    }

    @Test
    public void takenMovesTheSeriesToItsNextIntakeAndRecordsIt() {
        EventModelMedication aspirin = repository.getMedicationsBetween(intake.getTimeInMillis() - 1000,
                intake.getTimeInMillis() + 1000).get(0);
        NotificationMedicationActivity reminder = Robolectric.buildActivity(NotificationMedicationActivity.class,
                NotificationMedicationActivity.createIntent(RuntimeEnvironment.getApplication(), aspirin.getEventEditId(),
                        intake.getTimeInMillis(), "Aspirin", "1 pill")).setup().get();
        assertEquals("Aspirin", ((TextView) reminder.findViewById(R.id.dialogMessage)).getText().toString());
        assertEquals(1, host.soundStarts);
        reminder.onActionButtonClick(reminder.findViewById(R.id.confirmation_button));
        assertTrue(reminder.isFinishing());
        assertEquals(0, host.soundStarts);
        assertEquals(1, host.takenResults);

        assertEquals(intake.getTimeInMillis() + 86400000, repository.getMedication(aspirin.getEventEditId()).mStart);
        List<EventModelMedicationHistory> records = repository.getHistoryBetween(intake.getTimeInMillis() - 1000,
                intake.getTimeInMillis() + 1000);
        assertEquals(1, records.size());
        assertEquals("Medication Record: Taken", records.get(0).mTitle);
    }

    @Test
    public void aRecordOfTheHistoryIsShownAndDeleted() throws Exception {
        EventModelMedication aspirin = repository.getMedicationsBetween(intake.getTimeInMillis() - 1000,
                intake.getTimeInMillis() + 1000).get(0);
        // Today's history page runs from midnight to now
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long anHourAgo = Math.max(midnight.getTimeInMillis(), System.currentTimeMillis() - 3600000);
        repository.recordHistory(aspirin, anHourAgo, false);
        ActivityController<MedicationHistoryListActivity> screen = Robolectric.buildActivity(MedicationHistoryListActivity.class).setup();
        MedicationHistoryListActivity history = screen.get();
        assertEquals("Aspirin;", rowsOf(history));
        // Coming back reloads each page, which keeps a single divider
        screen.pause().resume();
        for (android.support.v4.app.Fragment page : history.getSupportFragmentManager().getFragments()) {
            MedicationTestHost.waitFor(() -> page.getView().findViewById(R.id.loading_spinner).getVisibility() == View.GONE);
            assertEquals(1, ((RecyclerView) page.getView().findViewById(R.id.medications_recycler_view)).getItemDecorationCount());
        }

        EventModelMedicationHistory record = repository.getHistoryBetween(anHourAgo - 1000, anHourAgo + 1000).get(0);
        Activity detail = Robolectric.buildActivity(MedicationHistoryActivity.class,
                MedicationHistoryActivity.createIntent(RuntimeEnvironment.getApplication(), record)).setup().get();
        assertEquals("Aspirin", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        detail.findViewById(R.id.delete).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        MedicationTestHost.waitFor(detail::isFinishing);
        assertTrue(detail.isFinishing());
        assertEquals(0, repository.getHistoryBetween(anHourAgo - 1000, anHourAgo + 1000).size());
    }
}
