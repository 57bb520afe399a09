package pt.fraunhofer.agenda.ui.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.utils.GeneralUtils;
import pt.fraunhofer.smartcompanion.lib.activities.NotificationActivity;

/**
 * Full-screen reminder of an appointment: its name, place and time, with the alarm sound playing
 * until OK is pressed or the screen is left.
 */
public class NotificationAppointmentActivity extends NotificationActivity {

    private static final String EXTRA_BEGIN = "NotificationAppointmentActivity.BEGIN";
    private static final String EXTRA_END = "NotificationAppointmentActivity.END";
    private static final String EXTRA_TITLE = "NotificationAppointmentActivity.TITLE";
    private static final String EXTRA_LOCATION = "NotificationAppointmentActivity.LOCATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        notificationTime = intent.getLongExtra(EXTRA_BEGIN, 0);
        long end = intent.getLongExtra(EXTRA_END, notificationTime);
        String title = intent.getStringExtra(EXTRA_TITLE);

        setTitleText(getString(R.string.appointment_reminder));
        setIconResource(R.drawable.ic_reminder);
        setTime(notificationTime);
        setMessage(TextUtils.isEmpty(title) ? getString(R.string.appointment_no_name) : title);
        String location = intent.getStringExtra(EXTRA_LOCATION);
        String period = DateUtils.formatDateRange(this, notificationTime, end, DateUtils.FORMAT_SHOW_TIME);
        setMessageSub(TextUtils.isEmpty(location) ? period : period + "\n" + location);
        setConfirmButton(getString(android.R.string.ok), ContextCompat.getDrawable(this, R.drawable.ic_check));
        AgendaDependencies.getInstance().getAgendaFacade().startAlert(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        AgendaDependencies.getInstance().getAgendaFacade().stopAlert();
    }

    @Override
    public void onActionButtonClick(View view) {
        AgendaDependencies.getInstance().getAgendaFacade().stopAlert();
        closeNotification();
    }

    @Override
    public void onRefresh() {
        long untilBegin = notificationTime - System.currentTimeMillis();
        if (untilBegin >= 60000L) {
            setTimeWarning(GeneralUtils.RelativeTime.getTimeUntil(getApplicationContext(), notificationTime));
        } else if (untilBegin <= -60000L) {
            setTimeWarning(GeneralUtils.RelativeTime.getTimeSince(getApplicationContext(), notificationTime));
        } else {
            hideTimeWarning();
        }
    }

    /** The screen is kept out of the recent apps. */
    public static Intent createIntent(Context context, long begin, long end, String title, String location) {
        return AgendaDependencies.getInstance().getAgendaFacade()
                .createActivityIntent(context, NotificationAppointmentActivity.class, Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .putExtra(EXTRA_BEGIN, begin)
                .putExtra(EXTRA_END, end)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_LOCATION, location);
    }
}
