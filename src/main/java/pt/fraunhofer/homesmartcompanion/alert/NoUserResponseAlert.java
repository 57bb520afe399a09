/*
 * Sends a safety-check SMS to a caregiver when the user has not responded. The SMS includes the
 * current address, a maps link and the accuracy when a location is known, and the senior's name
 * only when it is not. dispatch rejects a null storeToDb, keeps the value in a field, then calls
 * sendSms. That field decides whether an alert model tied to the location is saved after sending.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import android.content.Context;
import android.text.TextUtils;

import java.text.MessageFormat;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.location.utils.AddressUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class NoUserResponseAlert extends Alert {

    private static final String TAG = NoUserResponseAlert.class.getSimpleName();
    /**
     * This defaults to false and is set by dispatch just before sendSms reads it.
     */
    private boolean storeToDb;

    public NoUserResponseAlert(int id){
        super("NO_USER_RESPONSE", id);
    }

    private void setStoreToDb(boolean storeToDb) {
        this.storeToDb = storeToDb;
    }

    @Override
    public void dispatch(Context context, String phone, Boolean storeToDb) {

        // A null flag throws before anything is sent or stored.
        if(storeToDb == null) throw new IllegalStateException(TAG + "storeToDb should not be null");

        setStoreToDb(storeToDb);
        sendSms(context,phone);
    }

    @Override
    protected void sendSms(Context context,String phone) {

        // An empty phone returns before the save step, so no model is stored even when storeToDb
        // is true.
        if (TextUtils.isEmpty(phone)) {
            AppLog.logInfo(TAG, "#sendAlertSms: No phone number to send alert to.");
            return;
        }

        // check if gpsManager exists
        final GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();
        // Without a GpsManager, nothing is sent and nothing is saved.
        if (gpsManager == null) {

            AppLog.logWarnWithTag(TAG,"GpsManager can't be null!");
            return;
        }

        final GuideMeState guideMeState = gpsManager.getGuideMeState();
        LocationFhp location = guideMeState.getCurrentLocation();

        String seniorName = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();

        String alertSms;

        AppLog.logDebugWithTag(TAG, "Sending no_user_response alert message to caregiver: " + phone);

        //no location available
        if(location == null) {
            // With no location, the message carries only the senior's name.
            AppLog.logErrorWithTag(TAG, "currentLocation is null");

            alertSms = context.getString(R.string.safety_check_sms_no_location, seniorName);
        }
        else
        {
            // The address comes from getCurrentAddress, which is read separately from the
            // location, while the maps link and the accuracy come from the location itself.
            alertSms = context.getString(R.string.safety_check_sms, seniorName, AddressUtils.formatAddress(guideMeState.getCurrentAddress(), context) + " (" + LocationFormatter.buildMapsUrl(location) + ")", LocationFormatter.formatDistance(context,location.getAccuracy()));
        }

        // Unlike the other alerts, this one formats MESSAGES_URL_TEMPLATE with the account name
        // rather than ALERTS_URL_TEMPLATE with the account id.
        alertSms = isUsingCascadingAlarms()?alertSms + '\n' +  context.getString(R.string.alert_text_cascading_alarm,MessageFormat.format(MESSAGES_URL_TEMPLATE, GoogleAuthHelper.getAccountName(context))):alertSms;

        AppLog.logWarnWithTag(TAG, "sendAlertSms message: " + alertSms);

        sendMessage(phone, alertSms );

        // The model is saved after sending and may carry a null location.
        if(storeToDb){
            saveModel(AlertManager.getInstance().getModelFactory().createAtLocation(location));
        }
    }

    @Override
    protected void sendEmail(Context context, String email) {
        throw new RuntimeException("Not implemented");
    }
}
