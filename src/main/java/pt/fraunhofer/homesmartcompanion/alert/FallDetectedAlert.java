/*
 * Reports a detected fall to a caregiver. dispatch records whether the alert should also be
 * stored, then runs the SMS path, which texts the caregiver, saves an alert model built from the
 * current location, or both. sendEmail is a separate path that mails the same kind of text. When a
 * location exists, both paths geocode it asynchronously and build their message only inside the
 * GeocodeCallback, so sending and saving happen after the address lookup returns. Without a
 * location the text says so, and any saved model carries a null location.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import android.content.Context;
import android.text.TextUtils;

import java.text.MessageFormat;

import pt.fraunhofer.components.locationlib.location.geocoding.callbacks.GeocodeCallback;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IAlertModel;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class FallDetectedAlert extends Alert {

    private static final String TAG = "i";

    /**
     * dispatch sets this just before sendSms runs, and sendSms reads it. Calling sendSms without a
     * prior dispatch uses the field default, false.
     */
    private boolean storeToDb;


    public FallDetectedAlert(final int alertId) {
        super("FALL_DETECTED", alertId);
    }

    private void setStoreToDb(final boolean storeToDb) {
        this.storeToDb = storeToDb;
    }

    @Override
    public void dispatch(final Context context, final String value, final Boolean storeToDb) {
        if (storeToDb == null) {
            throw new IllegalStateException(TAG + "storeToDb should not be null");
        }
        setStoreToDb(storeToDb);
        sendSms(context, value);
    }

    @Override
    protected void sendSms(final Context context, final String caregiverPhoneNumber) {
        // The method proceeds when there is a phone to text or the alert must be stored; with no
        // phone and storeToDb false, nothing happens.
        if (storeToDb || !TextUtils.isEmpty(caregiverPhoneNumber)) {
            final String name = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();
            // The location is read once here and passed on, so the text and the saved model
            // describe the same fix.
            sendFallAlert(context, name, caregiverPhoneNumber, GuideMeFacade.getInstance().getLocation(), storeToDb);
        }
    }

    @Override
    protected void sendEmail(final Context context, final String email) {
        // An empty or null address ends the method without logging.
        if (TextUtils.isEmpty(email)) {
            return;
        }


        AppLog.logDebugWithTag(TAG, "Sending fall detected to mail: " + email);
        final String title = context.getString(R.string.mail_alert_title);
        final String name = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();
        final LocationFhp location = GuideMeFacade.getInstance().getLocation();

        if (location != null) {
            // The email body is built only in the callback, once the address string is known.
            location.requestAddress(new GeocodeCallback() {
                @Override
                public void onResult(final String address) {
                    // The newline is added to the resource text before String.format inserts the
                    // name, so the header always ends its own line.
                    String body = String.format(context.getString(R.string.sms_alert_text_start) + "\n", name);
                    final String fullTextLoc = address + " (" + LocationFormatter.buildMapsUrl(location) + ")";
                    // The timestamp is the time the callback runs, not the time the fix was taken.
                    body += context.getString(R.string.sms_alert_text_coordinates,
                            Utils.formatDateTime(System.currentTimeMillis()),
                            fullTextLoc,
                            LocationFormatter.formatDistance(context, location.getAccuracy()));
                    enqueueEmail(title, body, email);
                }
            });
        } else {
            // Unlike HelpRequestAlert, there is no last-known-location fallback here; a null
            // location goes straight to the no-location body.
            final String header = String.format(context.getString(R.string.sms_alert_text_start) + "\n", name);
            final String noLocation = context.getString(R.string.sms_alert_no_location);
            final String body = header + noLocation;
            enqueueEmail(title, body, email);
        }
    }

    /**
     * There are three cases. With no phone, the alert is only saved, and only when storeToDbValue
     * is true. With a phone and no location, the no-location text is sent right away. With a phone
     * and a location, the method waits for the address before sending and saving.
     */
    private void sendFallAlert(final Context context, final String caregivername, final String caregiverphone, final LocationFhp fallLocation, final boolean storeToDbValue) {
        if (TextUtils.isEmpty(caregiverphone)) {
            AppLog.logDebugWithTag(TAG, "There's no phone number to send location request to..just saving to DB");
            if (storeToDbValue) {
                if (fallLocation == null) {
                    // Without a fix, the model is saved at once with a null location;
                    // createLocationAlertWithFlag is always given false in this class.
                    final IAlertModel model = AlertManager.getInstance().getModelFactory().createLocationAlertWithFlag(false, null);
                    saveModel(model);
                } else {
                    fallLocation.requestAddress(new GeocodeCallback() {
                        @Override
                        public void onResult(final String address) {
                            // The address is written onto the location before the model is built,
                            // so the stored record includes it.
                            fallLocation.setAddress(address);
                            final IAlertModel model = AlertManager.getInstance().getModelFactory().createLocationAlertWithFlag(false, fallLocation);
                            saveModel(model);
                        }
                    });
                }
            }
            return;
        }

        if (fallLocation == null) {
            String header = String.format(context.getString(R.string.sms_alert_text_start) + "\n", caregivername);
            final String noLocation = context.getString(R.string.sms_alert_no_location);
            final String text = header + noLocation;
            // The message is sent before the optional save, so a failure in saving cannot stop the
            // SMS.
            sendMessage(caregiverphone, isUsingCascadingAlarms() ? text + '\n' + context.getString(R.string.alert_text_cascading_alarm, MessageFormat.format(ALERTS_URL_TEMPLATE, GoogleAuthHelper.getAccountId(context))) : text);
            if (storeToDbValue) {
                final IAlertModel model = AlertManager.getInstance().getModelFactory().createLocationAlertWithFlag(false, null);
                saveModel(model);
            }
        } else {
            fallLocation.requestAddress(new GeocodeCallback() {
                @Override
                public void onResult(final String address) {
                    String header = String.format(context.getString(R.string.sms_alert_text_start) + "\n", caregivername);
                    // addressText holds the accuracy returned by formatDistance, which fills the
                    // last placeholder of sms_alert_text_coordinates.
                    final String addressText = LocationFormatter.formatDistance(context, fallLocation.getAccuracy());
                    String text = header + context.getString(
                            R.string.sms_alert_text_coordinates,
                            Utils.formatDateTime(System.currentTimeMillis()),
                            address + " (" + LocationFormatter.buildMapsUrl(fallLocation) + ")",
                            addressText);
                    AppLog.logDebugWithTag(TAG, "sending fall detected sms to caregiver (" + caregiverphone + ")");
                    sendMessage(caregiverphone, isUsingCascadingAlarms() ? text + '\n' + context.getString(R.string.alert_text_cascading_alarm, MessageFormat.format(ALERTS_URL_TEMPLATE, GoogleAuthHelper.getAccountId(context))) : text);
                    if (storeToDbValue) {
                        // setAddress runs only on the store branch, so when nothing is stored the
                        // location object keeps its previous address.
                        fallLocation.setAddress(address);
                        final IAlertModel model = AlertManager.getInstance().getModelFactory().createLocationAlertWithFlag(false, fallLocation);
                        saveModel(model);
                    }
                }
            });
        }
    }
}
