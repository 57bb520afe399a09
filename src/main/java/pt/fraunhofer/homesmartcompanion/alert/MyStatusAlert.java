/*
 * Sends the senior's self-reported status to a caregiver by SMS. The status and an intent filter
 * come from the three-argument constructor; the one-argument constructor leaves the status null,
 * and sendSms then throws. The status maps to a localized word, and the gender setting chooses the
 * pronoun. NOT_WELL uses a separate message template that leaves out the status word. The intent
 * filter is passed on with the message. Email does nothing.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.MessageFormat;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IMyStatusAlert;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Sends the senior's status to the caregiver by SMS.
 */
public class MyStatusAlert extends Alert {

    private static final String TAG = MyStatusAlert.class.getSimpleName();
    /**
     * This is null when the object is built with the one-argument constructor.
     */
    private IMyStatusAlert.Status status;
    /**
     * This is passed as the third argument of sendMessage and is not checked for null.
     */
    private String intentFilter;

    public MyStatusAlert(int id) {
        super("MY_STATUS",id);
    }

    public MyStatusAlert(int id, IMyStatusAlert.Status status, String intentFilter){
        this(id);

        setIntentFilter(intentFilter);
        setStatus(status);
    }

    @Override
    protected void sendSms(Context context, String phone) {

        // A missing status throws, whereas an empty phone only logs and returns.
        if(status == null){ throw new IllegalStateException("mIntentFilter == null || mStatusType == null"); }

        if (TextUtils.isEmpty(phone)) {
            Log.e(TAG, "Cannot send to empty phoneNumber...");
            return;
        }

        AppLog.logVerbose(TAG, "Sending my status sms to phone: " + phone);

        String seniorName = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();

        String statusString;

        // The null check above keeps a null enum out of this switch. The default branch is reached
        // only by an enum constant not listed here.
        switch (status) {
            case VERY_GOOD:
                statusString = context.getString( R.string.mystatus_status_very_good);
                break;
            case FINE:
                statusString = context.getString( R.string.mystatus_status_fine);
                break;
            case NOT_WELL:
                statusString = context.getString( R.string.mystatus_status_not_well);
                break;
            case BAD:
                statusString = context.getString( R.string.mystatus_status_bad);
                break;
            default:
                throw new IllegalStateException("Status could not be null.");
        }

        String gender;

        // An "on" gender setting selects "he", and anything else selects "she".
        if (SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getGender().isOn()) {
            gender = context.getString(R.string.he_lowercase);
        } else {
            gender = context.getString(R.string.she_lowercase);
        }

        String smsAlert;

        // BAD, FINE and VERY_GOOD share one template with the name, pronoun and status word.
        // NOT_WELL gets only the name and pronoun, so its statusString goes unused.
        switch (status) {
            case BAD:
            case FINE:
            case VERY_GOOD:
                smsAlert = context.getString( R.string.sms_my_status_app_message, seniorName, gender, statusString);
                break;
            case NOT_WELL:
                smsAlert = context.getString( R.string.sms_my_status_app_message_negative, seniorName, gender);
                break;
            default:
                throw new IllegalStateException("Status could not be null.");
        }

        // The cascading-alarm line uses ALERTS_URL_TEMPLATE with the account id.
        sendMessage(phone, isUsingCascadingAlarms()?smsAlert + '\n' +  context.getString(R.string.alert_text_cascading_alarm,MessageFormat.format(ALERTS_URL_TEMPLATE, GoogleAuthHelper.getAccountId(context))):smsAlert, intentFilter);
    }

    /**
     * The setters are private and used only by the constructor, so the status cannot change after
     * construction.
     */
    private void setStatus(IMyStatusAlert.Status status) {
        this.status = status;
    }

    private void setIntentFilter(String intentFilter) {
        this.intentFilter = intentFilter;
    }

    @Override
    protected void sendEmail(Context context, String email) {

    }
}
