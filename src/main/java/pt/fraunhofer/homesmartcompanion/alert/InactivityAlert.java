/*
 * Builds a message naming the senior and the start and end of an inactivity period, then sends it
 * by SMS or queues it as an email. Both send paths share buildAlertText, which reads times from
 * the inactivity monitor reached through Mover. If Mover has not been created, the resulting
 * MoverNotCreatedException is passed to ErrorReporter and nothing is sent. Only the SMS path
 * appends the cascading-alarm link.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import android.content.Context;
import android.text.TextUtils;

import java.text.MessageFormat;
import java.util.Calendar;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Alert sent when the senior has been inactive for a period of time.
 */
public class InactivityAlert extends Alert {

    private static final String TAG = InactivityAlert.class.getSimpleName();

    public InactivityAlert(int id) {
        super("INACTIVITY", id);
    }

    @Override
    protected void sendSms(Context context, String phone) {
        // A null or empty phone returns silently, so nothing is logged, sent or reported.
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        AppLog.logDebugWithTag(TAG, "Sending to phone " + phone);

        try
        {
            String smsMessage = buildAlertText(context);

            // With cascading alarms on, a second line is appended that holds ALERTS_URL_TEMPLATE
            // formatted with the account id.
            sendMessage(phone, isUsingCascadingAlarms() ? smsMessage + '\n' + context.getString(R.string.alert_text_cascading_alarm, MessageFormat.format(ALERTS_URL_TEMPLATE, GoogleAuthHelper.getAccountId(context))) : smsMessage);
        } catch (MoverNotCreatedException e){
            // The exception comes from buildAlertText, so the SMS is dropped and only the report
            // is made.
            ErrorReporter.report(e);
        }
    }


    @Override
    protected void sendEmail(Context context, String email) {
        if (TextUtils.isEmpty(email)){
            return;
        }

        AppLog.logDebugWithTag(TAG, "Sending to mail " + email);

        // The subject is read before the try, so it does not depend on Mover having been created.
        String mailSubject = context.getString(R.string.inactivity_alert_subject);

        try {
            enqueueEmail(mailSubject, buildAlertText(context), email);
        } catch (MoverNotCreatedException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Builds the alert text with the senior's name and the start and end time of the inactivity period.
     */
    private String buildAlertText(Context context ) throws MoverNotCreatedException
    {
        String seniorName=SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();
        Calendar start ;
        Calendar end;
        // With cascading alarms, both ends come from the monitor's snapshot values. Otherwise the
        // end is the current wall-clock time when the text is built.
        if  ( isUsingCascadingAlarms() )
        {
            start = Mover.getInstance().getActivityMonitor().getInactivityMonitor().getSnapshotLastActivity();
            end = Mover.getInstance().getActivityMonitor().getInactivityMonitor().getSnapshotTime();
        }
        else
        {
            start = Mover.getInstance().getActivityMonitor().getInactivityMonitor().getLastActivity();
            end = Calendar.getInstance();
        }

        // Only minutes are padded and hours are not. For example, 9:05 to 14:30 gives minutes "5",
        // padded to "05", and the result is "9h05min" and "14h30min".
        String minutesStart = start.get(Calendar.MINUTE) + "";
        String minutesEnd = end.get(Calendar.MINUTE) + "";

        //adds a "0" at the beginning if the string is 1 character long (zero on the left)
        if(minutesStart.length() == 1) minutesStart = "0" + minutesStart;
        if(minutesEnd.length() == 1) minutesEnd = "0" + minutesEnd;

        // The format arguments are, in order, the name, the start time and the end time.
        return context.getString(R.string.inactivity_alert_text, seniorName, start.get(Calendar.HOUR_OF_DAY) + "h" + minutesStart + "min", end.get(Calendar.HOUR_OF_DAY) + "h" + minutesEnd + "min");
    }
}
