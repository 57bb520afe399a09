/*
 * Builds and sends the caregiver alert for a patient leaving the safe zone, by SMS and by email.
 * Both messages use the GuideMeState held by the GpsManager for the current fix and its geocoded
 * address, the patient's name from the personal-information settings, and the formatted accuracy.
 * A channel sends nothing when its recipient is empty, the GpsManager is absent or no current
 * location exists. Sending is delegated to the inherited sendMessage and enqueueEmail.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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

public class ExitSafezoneAlert extends Alert {

    private static final String TAG = "h";

    public ExitSafezoneAlert(final int alertId) {
        super("EXIT_SAFEZONE", alertId);
    }

    @Override
    protected void sendSms(final Context context, final String phone) {

        // Null and empty phone numbers both end the method before any lookups.
        if (TextUtils.isEmpty(phone)) {
            Log.i(TAG, "sendExitSafezoneSMS: No phone number to send alert to.");
            return;
        }

        final GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();
        if (gpsManager == null) {
            AppLog.logWarnWithTag(TAG, "GpsManager can't be null!");
            return;
        }

        final GuideMeState state = gpsManager.getGuideMeState();
        final LocationFhp location = state.getCurrentLocation();
        // The name is read before the location check, so the settings repository is consulted even
        // when nothing is sent.
        String patientName = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();

        try {
            // Here the null-location check sits inside the try, so an exception from the checks
            // after it is still caught and logged.
            if (location == null) {
                Log.e(TAG, "Unable to send ExitSafezoneSMS: currentLocation is null");
                return;
            }

            String address = AddressUtils.formatAddress(state.getCurrentAddress(), context);
            String mapsUrl = LocationFormatter.buildMapsUrl(location);
            // The location text is the address, a space, then the map link in parentheses; for
            // example address A and link U give "A (U)".
            String fullTextLoc = address + " (" + mapsUrl + ")";

            // offLimitsSMS takes three arguments in order: name, location text and the accuracy
            // formatted by formatDistance.
            String text = context.getString(R.string.offLimitsSMS,
                    patientName, fullTextLoc, LocationFormatter.formatDistance(context, location.getAccuracy()));
            // When cascading alarms are in use, a newline and the alert_text_cascading_alarm line
            // are appended, with the account id formatted into ALERTS_URL_TEMPLATE. Otherwise only
            // the text is sent.
            sendMessage(phone, isUsingCascadingAlarms() ? text + '\n' + context.getString(R.string.alert_text_cascading_alarm, MessageFormat.format(ALERTS_URL_TEMPLATE, GoogleAuthHelper.getAccountId(context))) : text);
        } catch (Exception e) {
            Log.e(TAG, "sending message: " + e.getMessage());
        }
    }

    @Override
    protected void sendEmail(final Context context, final String email) {

        if (TextUtils.isEmpty(email)) {
            Log.i(TAG, "sendExitSafezoneEmail: No email to send alert to.");
            return;
        }

        final GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();
        if (gpsManager == null) {
            AppLog.logWarnWithTag(TAG, "GpsManager can't be null!");
            return;
        }

        final GuideMeState state = gpsManager.getGuideMeState();
        final LocationFhp location = state.getCurrentLocation();
        final String patientName = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();

        try {
            // The subject is prepared before the location check, but no email is queued if the
            // location turns out to be null.
            final String subject = context.getString(R.string.offLimitsAlertEmailSubject, patientName);

            if (location == null) {
                Log.e(TAG, "Unable to send ExitSafezoneEmail: currentLocation is null");
                return;
            }

            String address = AddressUtils.formatAddress(state.getCurrentAddress(), context);
            String mapsUrl = LocationFormatter.buildMapsUrl(location);
            String fullTextLoc = address + " (" + mapsUrl + ")";

            final String message = context.getString(R.string.offLimitsEmail,
                    patientName, fullTextLoc, LocationFormatter.formatDistance(context, location.getAccuracy()));
            enqueueEmail(subject, message, email);
        } catch (Exception e) {
            // Email failures are printed as a stack trace, not logged under TAG as the SMS
            // failures are.
            e.printStackTrace();
        }
    }
}
