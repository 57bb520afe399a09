package pt.fraunhofer.smartcompanion.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.smartcompanion.lib.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /** A reminder screen, as the medication and measurement reminders extend it. */
    public static class Reminder extends NotificationActivity {
        int refreshes;
        int clicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitleText("Take your pill");
            setConfirmButton("Taken", ContextCompat.getDrawable(this, R.drawable.ic_check));
        }

        @Override public void onRefresh() { refreshes++; }

        @Override public void onActionButtonClick(View view) {
            clicked = view.getId();
            closeNotification();
        }
    }

    @Test
    public void showsTheReminderRefreshesEveryTenSecondsAndAnswersItsButtons() {
        ActivityController<Reminder> controller = Robolectric.buildActivity(Reminder.class).setup();
        Reminder reminder = controller.get();
        assertEquals("Take your pill", ((TextView) reminder.findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals(View.GONE, reminder.findViewById(R.id.neutral_button).getVisibility());

        int before = reminder.refreshes;
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        assertEquals(before + 2, reminder.refreshes);

        reminder.findViewById(R.id.confirmation_button).performClick();
        assertEquals(R.id.confirmation_button, reminder.clicked);
        assertTrue(reminder.isFinishing());
    }
}
