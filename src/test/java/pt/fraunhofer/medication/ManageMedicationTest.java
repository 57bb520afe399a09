package pt.fraunhofer.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.medication.ui.list.MedicationListActivity;
import pt.fraunhofer.medication.ui.management.ManageMedicationActivity;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;

@RunWith(RobolectricTestRunner.class)
public class ManageMedicationTest {

    @Before
    public void setUp() {
        MedicationTestHost.start();
    }

    private static void answer(ShadowActivity screen, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult();
        screen.receiveResult(request.intent, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    private static View row(ManageMedicationActivity screen, int id) {
        RecyclerView rows = screen.findViewById(R.id.schedule_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View found = rows.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no row holds " + id);
    }

    private static Cursor events() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[]{Events.TITLE, Events.EVENT_LOCATION, Events.DESCRIPTION, Events.RRULE}, null, null, null);
    }

    /** A new medication from the list, named and given one intake at 23:59, before it is saved. */
    private static ManageMedicationActivity newMedicationWithOneIntake(String name) throws Exception {
        MedicationListActivity list = Robolectric.buildActivity(MedicationListActivity.class).setup().get();
        list.findViewById(R.id.add_medication).performClick();
        ManageMedicationActivity screen = Robolectric.buildActivity(ManageMedicationActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // The name is asked first; its check runs in the background
        answer(shadowOf(screen), Activity.RESULT_OK, new Intent().putExtra(ScWriteTextActivity.USER_INPUT_KEY, name));
        MedicationTestHost.waitFor(() -> name.equals(((TextView) row(screen, R.id.name)).getText().toString()));
        assertEquals(name, ((TextView) row(screen, R.id.name)).getText().toString());
        screen.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper();

        row(screen, R.id.add_field_container).performClick();
        answer(shadowOf(screen), Activity.RESULT_OK, new Intent().putExtra("hourDay", 23).putExtra("minuteDay", 59));
        answer(shadowOf(screen), Activity.RESULT_OK, new Intent().putExtra(ScWriteTextActivity.USER_INPUT_KEY, "1 pill"));
        return screen;
    }

    @Test
    public void aMedicationAddedFromTheListIsSavedWithItsIntakeAndCanBeDeleted() throws Exception {
        ManageMedicationActivity screen = newMedicationWithOneIntake("Vitamin D");
        screen.findViewById(R.id.next).performClick();
        MedicationTestHost.waitFor(() -> screen.findViewById(R.id.delete).getVisibility() == View.VISIBLE);

        try (Cursor events = events()) {
            assertEquals(1, events.getCount());
            events.moveToFirst();
            assertEquals("Medication Reminder", events.getString(0));
            assertEquals("Vitamin D", events.getString(1));
            assertEquals("Vitamin D;0;1 pill;", events.getString(2));
        }

        screen.findViewById(R.id.delete).performClick();
        answer(shadowOf(screen), Activity.RESULT_OK, null);
        MedicationTestHost.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        try (Cursor events = events()) {
            assertEquals(0, events.getCount());
        }
    }

    @Test
    public void savingRefreshesEveryRowOfTheSummary() throws Exception {
        ManageMedicationActivity screen = newMedicationWithOneIntake("Iron");
        // The intake row reaches the list 200 ms after the answer
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        RecyclerView.Adapter<?> rows = ((RecyclerView) screen.findViewById(R.id.schedule_list)).getAdapter();
        int[] changedUpTo = {0};
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeChanged(int start, int count) {
                changedUpTo[0] = start + count;
            }
        });
        screen.findViewById(R.id.next).performClick();
        MedicationTestHost.waitFor(() -> screen.findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        // The medication header, the repetition text and the intake
        assertEquals(3, rows.getItemCount());
        assertEquals(3, changedUpTo[0]);
    }

    @Test
    public void goingBackToTheIntakesWithTwoOfThemReportsTheRowsItAdds() throws Exception {
        ManageMedicationActivity screen = newMedicationWithOneIntake("Zinc");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        row(screen, R.id.add_field_container).performClick();
        answer(shadowOf(screen), Activity.RESULT_OK, new Intent().putExtra("hourDay", 8).putExtra("minuteDay", 0));
        answer(shadowOf(screen), Activity.RESULT_OK, new Intent().putExtra(ScWriteTextActivity.USER_INPUT_KEY, "2 pills"));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        screen.onBackPressed();
        RecyclerView.Adapter<?> rows = ((RecyclerView) screen.findViewById(R.id.schedule_list)).getAdapter();
        int[] reported = {rows.getItemCount()};
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) {
                reported[0] += count;
            }
            @Override public void onItemRangeRemoved(int start, int count) {
                reported[0] -= count;
            }
        });
        screen.findViewById(R.id.next).performClick();
        // The header, the two intakes and the add row
        assertEquals(4, rows.getItemCount());
        assertEquals(4, reported[0]);
    }
}
