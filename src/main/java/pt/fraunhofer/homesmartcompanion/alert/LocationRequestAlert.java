/*
 * Answers a caregiver's location request by SMS. If the privacy setting forbids sharing, the
 * caregiver is told so. Otherwise the current location is sent at once if
 * LocationToCaregiverFilter accepts it. If not, location updates start together with a timeout
 * posted on LocationFormatter.mainHandler. The first accepted update cancels the timeout and is
 * sent; if the timeout fires first, whatever location is current at that moment is sent.
 * sendLocationSms resolves the address asynchronously before sending and saves a located alert
 * model. Without a phone number it only saves the model. Email does nothing.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.text.MessageFormat;

import pt.fraunhofer.components.locationlib.location.geocoding.callbacks.GeocodeCallback;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.location.events.LocationUpdate;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.timing.LocationTimings;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.LocationProcessorIntentService;
import pt.fraunhofer.guide_me.location.judges.LocationToCaregiverFilter;
import pt.fraunhofer.guide_me.location.utils.LocationUpdatesManager;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Alert to handle and send the current location of the user to the caregiver
 */
public class LocationRequestAlert extends Alert {

    private static final String TAG = LocationRequestAlert.class.getSimpleName();

    /**
     * The manager is fetched once at construction and may be null; sendSms checks for this on
     * every call.
     */
    private final GpsManager gpsManager;

    public LocationRequestAlert(int id) {

        super("LOCATION_REQUEST",id);

        gpsManager = GuideMeFacade.getInstance().getGpsManager();
    }
    /**
     * Sends the current location to the caregiver. If the current location is not good enough,
     * location updates are requested until a good enough one arrives or the request times out,
     * in which case the current available location is sent.
     * If the senior does not allow location sharing, the caregiver is informed instead.
     */
    @Override
    protected void sendSms(final Context context, String phone) {

        // check if gpsManager exists
        if (gpsManager == null) {

            // Without a GpsManager the method returns before reading settings, so nothing is sent
            // or saved.
            AppLog.logWarnWithTag(TAG, "GpsManager can't be null!");
            return;
        }

        // These are final so the anonymous listener and the timeout runnable can capture them.
        final boolean shareLocation = SettingsManager.getInstance().getRepository().getPrivacySettings().isShareLocation();
        final String seniorName = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();
        AppLog.logDebugWithTag(TAG,"sendCurrentLocationToCaregiver: Responding to caregiver..");

        // Any exception thrown synchronously here is only logged and swallowed. Code in the
        // listener, the timeout and the geocode callbacks runs later, outside this try.
        try
        {

            // if senior does not allow location sharing to caregiver
            if (!shareLocation) {

                final String message = context.getString(R.string.locationRequestsDisabled, seniorName);
                AppLog.logDebugWithTag(TAG, "sendCurrentLocationToCaregiver: Senior share location privacy setting does not allow location sharing. Informing caregiver..");

                // The cascading-alarm line is appended the same way as in every other message from
                // this class.
                sendMessage(phone, isUsingCascadingAlarms()? message + '\n' +  context.getString(R.string.alert_text_cascading_alarm,MessageFormat.format(ALERTS_URL_TEMPLATE, GoogleAuthHelper.getAccountId(context))):message);

            }
            // if we do have permission, lets try
            else {
                // The current location may be null, and the filter decides whether it is usable.
                LocationFhp currentLocation = gpsManager.getGuideMeState().getCurrentLocation();
                // The same filter arguments are used again for each update, so both checks apply
                // one rule and must be changed together.
                if (new LocationToCaregiverFilter(LocationTimings.NETWORK_INTERVAL_MS, 50, 30).accept(currentLocation)) {
                    AppLog.logDebugWithTag(TAG,"CaregiverLocationRequest: Location is already good enough, sending immediately");
                    sendLocationSms(context, seniorName, phone, currentLocation);
                } else {
                    final LocationUpdatesManager locationUpdatesManager = new LocationUpdatesManager(context);
                    // The timeout stops listening and sends the location current at the moment it
                    // fires. That location may be null, which leads to the "location unknown"
                    // message.
                    final Runnable onTimedOut = new Runnable() {
                        @Override
                        public void run() {
                            locationUpdatesManager.stopListening();

                            AppLog.logDebugWithTag(TAG,"Location requests timed out without a good enough location..stopped listening and fell back to sending the current available location");

                            sendLocationSms(context, seniorName, phone, gpsManager.getGuideMeState().getCurrentLocation());
                        }
                    };
                    locationUpdatesManager.setListener(new LocationUpdatesManager.LocationUpdateListener(context) {
                        // This flag stops a second SMS if updates keep arriving after a good one
                        // was accepted.
                        private boolean done = false;

                        @Override
                        public void onLocationChanged(LocationUpdate update) {
                            LocationFhp location = update.location;
                            if (location == null) {
                                AppLog.logErrorWithTag(TAG,"Location cannot be null!");
                                return;
                            }

                            AppLog.logInfo(TAG,"Location update received (utc=" + location.getCorrectedTime() + "): " + location);

                            // forward location update to background service
                            Intent serviceIntent = new Intent(context, LocationProcessorIntentService.class);
                            // Every non-null update is forwarded to LocationProcessorIntentService
                            // as a wakeful service, before the done check. Processing therefore
                            // continues even after the SMS has been sent.
                            serviceIntent.putExtra(LocationProcessorIntentService.LOCATION_KEY, location);
                            WakefulBroadcastReceiver.startWakefulService(context, serviceIntent);

                            if (done)
                                return;

                            if (new LocationToCaregiverFilter(LocationTimings.NETWORK_INTERVAL_MS, 50, 30).accept(location)) {

                                AppLog.logDebugWithTag(TAG,"New location is good enough for a help request sms, sending it and stopping location requests");

                                // Listening stops and the pending timeout is removed before the
                                // send, so the timeout path cannot send a second message.
                                locationUpdatesManager.stopListening();

                                LocationFormatter.mainHandler.removeCallbacks(onTimedOut);

                                sendLocationSms(context, seniorName, phone, location);

                                done = true;
                            }
                        }
                    });

                    // The listener is set before listening starts, and the timeout is posted after
                    // it, with a delay of PASSIVE_DELAY_MS.
                    AppLog.logDebugWithTag(TAG,"Current location isn't good enough for a help request sms, starting location requests");

                    locationUpdatesManager.startListening(0, 0);
                    LocationFormatter.mainHandler.postDelayed(onTimedOut, LocationTimings.PASSIVE_DELAY_MS);
                }
            }
        }
        catch (Exception e){
            Log.e(TAG,"sendCurrentLocationToCaregiver error: "+ e.getMessage());
        }
    }

    /**
     * There are four paths: no phone with no location, no phone with a location, a phone with no
     * location, and a phone with a location. Every path saves a located alert model, and only the
     * paths with a phone send an SMS.
     */
    private void sendLocationSms(final Context context,final String seniorName,final String phone, final LocationFhp location) {
        // without a phone number, the location request is only saved to the DB
        if(TextUtils.isEmpty(phone)){
            // With no phone and a null location, the model is saved with a null location and no
            // geocoding is done.
            AppLog.logDebugWithTag(TAG,"There's no phone number to send location request to..just saving to DB");
            if(location == null){
                AlertManager.getInstance().getModelFactory().createLocatedAlert(phone, null).saveAsync();
            }
            else
            {
                // The model is saved only after the address callback runs, with the address stored
                // on the location first.
                location.requestAddress(new GeocodeCallback() {
                    @Override
                    public void onResult(String address) {
                        location.setAddress(address);
                        AlertManager.getInstance().getModelFactory().createLocatedAlert(phone, location).saveAsync();
                    }
                });
            }
            return;
        }

        if (location == null) {

            // A null location produces the locationUnknown message, and the model is saved with a
            // null location.
            String message = context.getString(R.string.locationUnknown, seniorName);
            sendMessage(phone, isUsingCascadingAlarms()?message + '\n' +  context.getString(R.string.alert_text_cascading_alarm,MessageFormat.format(ALERTS_URL_TEMPLATE, GoogleAuthHelper.getAccountId(context))):message);

            AlertManager.getInstance().getModelFactory().createLocatedAlert(phone, null).saveAsync();
        }
        else
        {
            // Here the SMS itself waits for the address lookup, so nothing is sent until onResult
            // is called.
            location.requestAddress(new GeocodeCallback() {
                @Override
                public void onResult(String address) {
                    String accuracy = LocationFormatter.formatDistance(context,location.getAccuracy());

                    // The arguments are the name, the formatted corrected time, the address
                    // followed by the maps URL in parentheses, and the formatted accuracy.
                    final String sms = context.getString(R.string.locationRequestResponseSMS, seniorName, Utils.formatDateTime(location.getCorrectedTime()), address + " (" + LocationFormatter.buildMapsUrl(location) + ")", accuracy);
                    AppLog.logDebugWithTag(TAG,"sending remote location sms to caregiver ("+phone+")");

                    sendMessage(phone,isUsingCascadingAlarms()?sms + '\n' +  context.getString(R.string.alert_text_cascading_alarm,MessageFormat.format(ALERTS_URL_TEMPLATE, GoogleAuthHelper.getAccountId(context))):sms);

                    // The address is set after the SMS is built, so the saved model carries the
                    // same address that was sent.
                    location.setAddress(address);
                    AlertManager.getInstance().getModelFactory().createLocatedAlert(phone, location).saveAsync();
                }
            });
        }
    }

    @Override
    protected void sendEmail(Context context, String email) {

    }
}
