/*
 * Shared logic for check-in and check-out alerts about a point of interest. The constructor
 * restricts the type to CHECKIN or CHECKOUT, and setPoi must be called before sending. sendSms and
 * sendEmail pick the matching string resources, fill them with the user's name, the POI name and
 * the geofence location, and pass the text to Alert.sendMessage or enqueueEmail.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.MessageFormat;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.util.DistanceFormatter;
import pt.fraunhofer.guide_me.util.GeoUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public abstract class CheckInOutAlert extends Alert {

    private static final String TAG = "e";
    /**
     * Set through setPoi; both send paths throw if it is still null.
     */
    private PointOfInterest poi;

    protected CheckInOutAlert(String alertType, int alertMethod) {
        super(alertType, alertMethod);
        // The check runs after super, so an invalid type still goes through the base constructor's
        // settings read before throwing.
        if (!alertType.equals("CHECKIN") && !alertType.equals("CHECKOUT")) {
            throw new IllegalArgumentException("CheckInOutAlert can only be of types check-in or check-out");
        }
    }

    @Override
    protected void sendSms(Context context, String phoneNumber) {
        // A missing POI or location is treated as a programming error and throws, whereas an empty
        // recipient is only logged.
        if (poi == null) {
            throw new IllegalArgumentException("POI can't be null. Please provide one.");
        }

        if(poi.getGeofence().getLocation() == null) {
            throw new IllegalArgumentException("CheckIn/Out location can't be null.");
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            Log.e(TAG, "Cannot send to empty phoneNumber...");
            return;
        }

        AppLog.logVerbose(TAG, "Sending " + (alertType.equals("CHECKIN") ? "check-in" : "check-out") + " sms to phone: " + phoneNumber);

        // get user name
        String userName = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();
        LocationFhp loc = poi.getGeofence().getLocation();
        int stringToParse = alertType.equals("CHECKIN") ? R.string.sms_poi_notification_check_in : R.string.sms_poi_notification_check_out;
        String accuracy = LocationFormatter.formatDistance(context, loc.getAccuracy());
        // Format arguments in order: user name, POI name, maps link, accuracy text.
        String smsMessage = context.getString(stringToParse, userName, poi.getDisplayName(), LocationFormatter.buildMapsUrl(loc), accuracy);

        // Uses the snapshot taken at construction; the extra line links to the alerts page of the
        // signed-in account.
        if (isUsingCascadingAlarms()) {
            smsMessage += "\n" + context.getString(R.string.alert_text_cascading_alarm,
                    MessageFormat.format(ALERTS_URL_TEMPLATE, GoogleAuthHelper.getAccountId(context)));
        }
        this.sendMessage(phoneNumber, smsMessage);
    }

    @Override
    protected void sendEmail(Context context, String phoneNumber) {
        if (poi == null) {
            throw new IllegalArgumentException("POI can't be null. Please provide one.");
        }

        if(poi.getGeofence().getLocation() == null) {
            throw new IllegalArgumentException("CheckIn/Out location can't be null.");
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            Log.e(TAG, "Cannot send to empty phoneNumber...");
            return;
        }

        AppLog.logVerbose(TAG, "Sending " + (alertType.equals("CHECKIN") ? "check-in" : "check-out") + " email to: " + phoneNumber);

        // get user name
        String userName = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();
        LocationFhp loc = poi.getGeofence().getLocation();
        int subjectLoader = alertType.equals("CHECKIN") ? R.string.email_poi_notification_check_in_subject : R.string.email_poi_notification_check_out_subject;
        int bodyLoader = alertType.equals("CHECKIN") ? R.string.email_poi_notification_check_in_body : R.string.email_poi_notification_check_out_body;
        String subject = context.getString(subjectLoader, userName, poi.getDisplayName());
        String accuracy = LocationFormatter.formatDistance(context, loc.getAccuracy());
        // The body also carries the haversine distance between the POI's own coordinates and the
        // geofence location, formatted before the accuracy and the maps link.
        String emailMessage = context.getString(bodyLoader, userName, poi.getDisplayName(),
                DistanceFormatter.format(GeoUtils.haversineDistance(poi.getLatitude(), poi.getLongitude(), loc.getLatitude(), loc.getLongitude())),
                accuracy, LocationFormatter.buildMapsUrl(loc));

        // Unlike sendSms, the e-mail has no cascading-alarm line and does not check the call
        // center setting.
        this.enqueueEmail(subject, emailMessage, phoneNumber);
    }

    public void setPoi(PointOfInterest poi) {
        this.poi = poi;
    }
}
