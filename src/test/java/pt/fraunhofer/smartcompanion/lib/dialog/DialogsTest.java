package pt.fraunhofer.smartcompanion.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.smartcompanion.lib.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static <T extends Activity> T open(Class<T> dialog, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), dialog);
        return Robolectric.buildActivity(dialog, intent).setup().get();
    }

    private static LinearLayout buttons(Activity dialog) {
        return (LinearLayout) dialog.findViewById(R.id.buttonsLayout);
    }

    @Test
    public void informDialogShowsTheMessageAndReturnsOk() {
        InformDialogActivity dialog = open(InformDialogActivity.class,
                new Intent().putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.invalid_email));

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_email),
                ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        LinearLayout buttons = buttons(dialog);
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();

        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void questionDialogAnswersOkForYesAndTenForNo() {
        for (int type : new int[]{0, 1, 5, 6}) {
            Intent ask = new Intent().putExtra(QuestionDialogActivity.EXTRA_MESSAGE, "Delete?")
                    .putExtra(QuestionDialogActivity.EXTRA_TYPE, type);
            QuestionDialogActivity yes = open(QuestionDialogActivity.class, ask);
            buttons(yes).getChildAt(0).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());

            QuestionDialogActivity no = open(QuestionDialogActivity.class, ask);
            buttons(no).getChildAt(1).performClick();
            assertEquals(10, shadowOf(no).getResultCode());
            assertTrue(no.isFinishing());
        }
    }

    @Test
    public void countdownSendsHelpWhenTimeRunsOutOrOnRequestAndCancelsWhenFine() {
        Intent alarm = new Intent().putExtra(CountdownDialogActivity.EXTRA_MESSAGE, R.string.dialog_countdown_help_app_message)
                .putExtra(CountdownDialogActivity.EXTRA_TIMEOUT, 3000L)
                .putExtra(CountdownDialogActivity.EXTRA_DISMISSIBLE, true);

        CountdownDialogActivity expired = open(CountdownDialogActivity.class, alarm);
        assertTrue(((TextView) expired.findViewById(R.id.dialogMessage)).getText().toString().endsWith("3"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((TextView) expired.findViewById(R.id.dialogMessage)).getText().toString().endsWith("2"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(131, shadowOf(expired).getResultCode());

        CountdownDialogActivity helpNow = open(CountdownDialogActivity.class, alarm);
        buttons(helpNow).getChildAt(0).performClick();
        assertEquals(163, shadowOf(helpNow).getResultCode());

        CountdownDialogActivity fine = open(CountdownDialogActivity.class, alarm);
        buttons(fine).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fine).getResultCode());
        assertTrue(fine.isFinishing());

        CountdownDialogActivity dismissed = open(CountdownDialogActivity.class, alarm.putExtra(CountdownDialogActivity.EXTRA_DISMISSIBLE, false));
        assertEquals(1, buttons(dismissed).getChildCount());
        dismissed.sendBroadcast(new Intent(CountdownDialogActivity.DISMISS_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(dismissed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dismissed).getResultCode());
    }

    @Test
    public void spinnerIsRetitledAndClosedByBroadcastsPassingTheResultOn() {
        SpinnerDialogActivity spinner = open(SpinnerDialogActivity.class, new Intent()
                .putExtra(SpinnerDialogActivity.EXTRA_MESSAGE, "Sending").putExtra(SpinnerDialogActivity.EXTRA_TYPE, 3));
        assertEquals(0, buttons(spinner).getChildCount());

        spinner.sendBroadcast(new Intent(SpinnerDialogActivity.ACTION_UPDATE_TITLE)
                .putExtra(SpinnerDialogActivity.EXTRA_MESSAGE, "Sending (2/3)"));
        ShadowLooper.idleMainLooper();
        assertEquals("Sending (2/3)", ((TextView) spinner.findViewById(R.id.dialogMessage)).getText().toString());

        LocalBroadcastManager.getInstance(spinner).sendBroadcast(new Intent(SpinnerDialogActivity.ACTION_DISMISS)
                .putExtra(SpinnerDialogActivity.EXTRA_RESULT, "ERROR_TYPE_1"));
        ShadowLooper.idleMainLooper();
        assertTrue(spinner.isFinishing());
        assertEquals(54564, shadowOf(spinner).getResultCode());
        assertEquals("ERROR_TYPE_1", shadowOf(spinner).getResultIntent().getStringExtra(SpinnerDialogActivity.EXTRA_RESULT));

        SpinnerDialogActivity timed = open(SpinnerDialogActivity.class, new Intent().putExtra("EXTRA_TIMEOUT_SECONDS", 2L));
        buttons(timed).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(timed).getResultCode());
        SpinnerDialogActivity expired = open(SpinnerDialogActivity.class, new Intent().putExtra("EXTRA_TIMEOUT_SECONDS", 2L));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(expired.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(expired).getResultCode());
    }
}
