/*
 * Full-screen reminder for a blood pressure (type 0) or weight (type 1) measurement, built from
 * intent extras; it starts sound and vibration on creation. Confirm opens the matching instruction
 * screen. Postpone closes the reminder and schedules it to reopen ten minutes later, and so does a
 * stop while finishing or after the window has gained focus. Dismiss only finishes. The dismissed
 * flag keeps a button press from scheduling the reopen a second time when the activity then stops.
 */
package pt.fraunhofer.omron.ui.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.R;
import pt.fraunhofer.omron.domain.NavigationHelper;
import pt.fraunhofer.omron.ui.bloodpressure.BpmInstructionActivity;
import pt.fraunhofer.omron.ui.scale.ScaleInstructionActivity;
import pt.fraunhofer.smartcompanion.lib.activities.NotificationActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class NotificationOmronActivity extends NotificationActivity {

    private final static String TAG = NotificationOmronActivity.class.getSimpleName();
    /**
     * Keys are built from the simple class name; createIntent writes them and readExtras reads
     * them back.
     */
    public final static String EXTRA_ID = TAG + ".ID";
    public final static String EXTRA_HOUR = TAG + ".HOUR";
    public final static String EXTRA_TYPE = TAG + ".TYPE";

    private long id;
    private NavigationHelper helper;
    private boolean dismissed = false;
    private boolean focused = false;

    /**
     * 0 selects the blood pressure screen on confirm and any other value the scale screen;
     * readExtras sets title and confirm button only for 0 and 1.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppLog.logErrorWithTag(TAG, "Activity called without sending extras");
            finish();
            return;
        }

        helper = OmronRegistry.getInstance().getBridge();
        helper.startSoundVibration(getApplicationContext());

        readExtras(extras);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Close the notification only happen when the screen was focused once
        // and then unfocused.
        if (!focused && hasFocus) {
            focused = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Nothing was set up when the activity was started without extras.
        if (helper == null) {
            return;
        }

        if (isFinishing() || focused) {
            helper.stopSoundVibration();
            if (!dismissed) {
                openStatusScreen();
            }
        }
    }

    private void readExtras(Bundle extras) {
        // A missing extra reads as 0 from the Bundle.
        notificationTime = extras.getLong(EXTRA_HOUR);
        type = extras.getInt(EXTRA_TYPE);
        id = extras.getLong(EXTRA_ID);

        switch (type) {
            case 0:
                setTitleText(getString(R.string.omron_bp));
                setIconResource(R.drawable.ic_bp_omron_reminder);

                setConfirmButton(getString(R.string.omron_add), ContextCompat.getDrawable(this, R.drawable.ic_add_bloodpressure));
                break;
            case 1:
                setTitleText(getString(R.string.omron_scale));
                setIconResource(R.drawable.ic_weight_large);

                setConfirmButton(getString(R.string.omron_add), ContextCompat.getDrawable(this, R.drawable.ic_add_weight));
                break;
        }

        // Dismiss and postpone buttons are added for every type, including values the switch does
        // not handle.
        setCancelButton(getString(R.string.option_dismiss), ContextCompat.getDrawable(this, R.drawable.ic_cross));
        setNeutralButton(getString(R.string.option_postpone), ContextCompat.getDrawable(this, R.drawable.ic_history));

        setTime(notificationTime);
    }

    @Override
    public void onActionButtonClick(View v) {
        helper.stopSoundVibration();
        // Set before acting, so the following onStop does not schedule a reopen.
        dismissed = true;
        int id = v.getId();

        if (id == R.id.confirmation_button) {
            Intent i;

            if (type == 0) {
                i = new Intent(this, BpmInstructionActivity.class);
            } else {
                i = new Intent(this, ScaleInstructionActivity.class);
            }

            startActivity(i);
            finish();
        } else if (id == R.id.neutral_button) {
            // Postpone closes the reminder now and reopens it after ten minutes.
            openStatusScreen();
        } else {
            finish();
        }
    }

    private void openStatusScreen() {

        final Context self = this;

        // The runnable keeps the activity context for ten minutes, then relaunches this screen
        // with the same id, time and type.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(createIntent(self, id, notificationTime, type));
            }
        }, TimeUnit.MINUTES.toMillis(10));

        closeNotification();
    }

    @Override
    public void onRefresh() {
        long now = Calendar.getInstance().getTimeInMillis();
        // A reminder set 90 s ago gives 90000, so the elapsed time shows; one due in 30 s falls in
        // neither branch, so the warning is hidden.
        long diffTime = now - notificationTime;

        //past warning
        if (diffTime >= 60000L) {
            setTimeWarning(OmronRegistry.getInstance().getBridge().getTimeSince(getApplicationContext(),
                    notificationTime));
        } else if ((notificationTime - now) >= 60000L) {
            setTimeWarning(OmronRegistry.getInstance().getBridge().getTimeUntil(getApplicationContext(),
                    notificationTime));
        } else {
            hideTimeWarning();
        }
    }

    /**
     * selected is stored under EXTRA_HOUR and read back as the reminder time.
     */
    public static Intent createIntent(final Context context,
                                      final long id,
                                      final long selected,
                                      final int type) {
        Intent i = OmronRegistry.getInstance().getBridge().createIntent(context,
                NotificationOmronActivity.class, Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        i.putExtra(NotificationOmronActivity.EXTRA_ID, id);
        i.putExtra(NotificationOmronActivity.EXTRA_HOUR, selected);
        i.putExtra(NotificationOmronActivity.EXTRA_TYPE, type);

        return i;
    }

}
