/*
 * Builds and sends the caregiver alert for a patient coming back inside the safe zone, as one SMS
 * and one email. Both read the current location and address from the GpsManager's GuideMeState,
 * take the patient's name from the personal-information settings, and report the fix accuracy.
 * Each channel stops with only a log entry when its recipient is empty, the GpsManager is missing
 * or there is no current location. Delivery goes through the inherited sendMessage and
 * enqueueEmail.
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

public class EnterSafezoneAlert extends Alert {

    private static final String TAG = "g";

    public EnterSafezoneAlert(final int alertId) {
        super("ENTER_SAFEZONE", alertId);
    }

    @Override
    protected void sendSms(final Context context, final String phone) {

        // This check runs first, so no location or settings lookup happens for a recipient that
        // cannot be reached; TextUtils treats both null and "" as empty.
        if (TextUtils.isEmpty(phone)) {
            Log.i(TAG, "sendEnterSafezoneSMS: No phone number to send alert to.");
            return;
        }

        final GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();
        if (gpsManager == null) {
            AppLog.logWarnWithTag(TAG, "GpsManager can't be null!");
            return;
        }

        final GuideMeState state = gpsManager.getGuideMeState();
        final LocationFhp location = state.getCurrentLocation();
        String patientName = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();

        // The null check must come before any formatting, because getAccuracy and buildMapsUrl
        // need a real fix.
        if (location == null) {
            Log.e(TAG, "Unable to send EnterSafezoneSMS: currentLocation is null");
            return;
        }

        String address = AddressUtils.formatAddress(state.getCurrentAddress(), context);
        String mapsUrl = LocationFormatter.buildMapsUrl(location);
        // The location text is the formatted address followed by the map link in brackets; for
        // example "Main St 1" and link U give "Main St 1 (U)".
        String fullTextLoc = address + " (" + mapsUrl + ")";

        try {
            String text = context.getString(R.string.inLimitsSMS,
                    patientName, fullTextLoc, LocationFormatter.formatDistance(context, location.getAccuracy()));
            // With cascading alarms on, a second line is appended. It holds
            // alert_text_cascading_alarm, filled with ALERTS_URL_TEMPLATE after MessageFormat has
            // put the account id in as argument 0. Otherwise the plain text is sent.
            sendMessage(phone, isUsingCascadingAlarms() ? text + '\n' + context.getString(R.string.alert_text_cascading_alarm, MessageFormat.format(ALERTS_URL_TEMPLATE, GoogleAuthHelper.getAccountId(context))) : text);
        } catch (Exception e) {
            Log.e(TAG, "sending message: " + e.getMessage());
        }
    }

    @Override
    protected void sendEmail(final Context context, final String email) {

        if (TextUtils.isEmpty(email)) {
            Log.i(TAG, "sendEnterSafezoneEmail: No email to send alert to.");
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
            // The subject is built before the location check, yet no email is queued when the
            // location is null.
            final String subject = context.getString(R.string.inLimitsAlertEmailSubject, patientName);

            if (location == null) {
                Log.e(TAG, "Unable to send EnterSafezoneEmail: currentLocation is null");
                return;
            }

            String address = AddressUtils.formatAddress(state.getCurrentAddress(), context);
            String mapsUrl = LocationFormatter.buildMapsUrl(location);
            String fullTextLoc = address + " (" + mapsUrl + ")";

            final String message = context.getString(R.string.inLimitsEmail,
                    patientName, fullTextLoc, LocationFormatter.formatDistance(context, location.getAccuracy()));
            enqueueEmail(subject, message, email);
        } catch (Exception e) {
            // Failures here are only printed as a stack trace, while the SMS path writes them to
            // the log under TAG.
            e.printStackTrace();
        }
    }
}
