package pt.fraunhofer.smartcompanion.lib.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import pt.fraunhofer.smartcompanion.lib.R;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {

    private static <T extends Activity> T open(Class<T> dialog, Intent intent) {
        return Robolectric.buildActivity(dialog, intent).setup().get();
    }

    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void optionDialogReturnsTheCheckedIndexAndCancelsOnBack() {
        Intent intent = OptionDialog.createIntent(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("Daily", "Weekly", "Monthly")), "Repeat?", 0);
        OptionDialog dialog = open(OptionDialog.class, intent);
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radioGroup);
        group.getChildAt(2).performClick();
        dialog.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(2, shadowOf(dialog).getResultIntent().getIntExtra("optionChecked", -1));

        OptionDialog back = open(OptionDialog.class, intent);
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void dateDialogStepsTheDateAcrossMonthAndYearEnds() {
        DateDialog dialog = open(DateDialog.class, DateDialog.createIntent(RuntimeEnvironment.getApplication(), 2024, 11, 31));
        tap(dialog.findViewById(DateDialog.getDateFormatType() == 0 ? R.id.dayP : R.id.monthP));
        tap(dialog.findViewById(R.id.yearM));
        dialog.findViewById(R.id.save_date).performClick();

        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals(1, result.getIntExtra("CALENDAR_TIME_DAY", 0));
        assertEquals(0, result.getIntExtra("CALENDAR_TIME_MONTH", -1));
        assertEquals(2024, result.getIntExtra("CALENDAR_TIME_YEAR", 0));
    }

    @Test
    public void hourDialogReturnsTheChosenTime() {
        HourDialog dialog = open(HourDialog.class, HourDialog.createIntent(RuntimeEnvironment.getApplication(), 23, 59));
        tap(dialog.findViewById(R.id.minuteP));
        tap(dialog.findViewById(R.id.hourM));
        dialog.findViewById(R.id.save_date).performClick();

        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(23, result.getIntExtra("hourDay", -1)); // 23:59 + 1 min - 1 h
        assertEquals(0, result.getIntExtra("minuteDay", -1));
    }

    @Test
    public void hourDialogShowsHalfPastMidnightAsTwelveOnATwelveHourClock() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
        HourDialog dialog = open(HourDialog.class, HourDialog.createIntent(RuntimeEnvironment.getApplication(), 0, 30));
        TextView hour = (TextView) ((TextSwitcher) dialog.findViewById(R.id.hours)).getCurrentView();
        assertEquals("12", hour.getText().toString());
    }
}
