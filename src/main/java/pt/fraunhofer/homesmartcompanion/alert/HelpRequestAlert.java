/*
 * Sends a help request to a caregiver and can also store it. The SMS path, started by dispatch,
 * first tests the current location with a HelpRequestLocationFilter. If the location passes, the
 * request goes out at once; otherwise location updates start, and the request is sent on the first
 * update that passes or, after a timeout, with whatever location is then available.
 * sendHelpRequest falls back to a recent last-known fix, geocodes it and texts the caregiver. When
 * storing, it also saves a model and broadcasts COUCH_OK_ACTION if the network is connected.
 * sendEmail is an independent path with the same fallback but no filtering or waiting.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import java.text.MessageFormat;

import pt.fraunhofer.components.locationlib.location.geocoding.callbacks.GeocodeCallback;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.location.events.LocationUpdate;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.timing.LocationTimings;
import pt.fraunhofer.guide_me.location.core.LocationProcessorIntentService;
import pt.fraunhofer.guide_me.location.judges.HelpRequestLocationFilter;
import pt.fraunhofer.guide_me.location.utils.LastKnownLocationFinder;
import pt.fraunhofer.guide_me.location.utils.LocationUpdatesManager;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IAlertModel;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.util.NetworkUtils;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.other_apps.HelpAlarmController;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class HelpRequestAlert extends Alert {

    private static final String TAG = "m";

    /**
     * dispatch writes this and getAlertMethod reads it. The waiting path copies it into finals, so
     * a later dispatch on this instance cannot change what a pending request stores.
     */
    private boolean storeToDb;

    public HelpRequestAlert(final int alertId) {
        super("HELP_REQUEST", alertId);
    }

    /**
     * Returns the storeToDb flag under this name; sendSms uses it to decide whether to run when
     * there is no phone number.
     */
    public boolean getAlertMethod() {
        return this.storeToDb;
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
    protected void sendSms(final Context context, final String caregiverPhone) {
        // Nothing is done when the phone is empty and storing is off.
        if (getAlertMethod() || !TextUtils.isEmpty(caregiverPhone)) {
            final String name = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();
            final LocationFhp location = GuideMeFacade.getInstance().getLocation();

            // The filter takes LocationTimings.WAIT_30S_MS and the constants 50 and 30. The same
            // settings are built again for each update below, so the first check and the later
            // ones apply one rule.
            final HelpRequestLocationFilter locationFilter = new HelpRequestLocationFilter(LocationTimings.WAIT_30S_MS, 50, 30);
            // The facade's location is passed to accept as it is, even when null, and the result
            // alone decides between sending now and waiting.
            final boolean currentLocationGoodEnough = locationFilter.accept(location);

            if (currentLocationGoodEnough) {
                AppLog.logDebugWithTag(TAG, "HelpRequest: Location is already good enough, sending immediately");
                sendHelpRequest(context, name, caregiverPhone, location, storeToDb);
            } else {
                // location isn't good enough yet, continue requests and stop eventually..
                final LocationUpdatesManager locator = new LocationUpdatesManager(context);
                // The timeout is created before listening starts, so the listener can cancel this
                // exact Runnable through removeCallbacks.
                final Runnable timeout = new LocationTimeoutTask(context, name, caregiverPhone, locator, storeToDb);

                // This snapshot of the field is what the listener passes on, matching the value
                // the timeout task received.
                final boolean storeToDbValue = storeToDb;

                locator.setListener(new LocationUpdatesManager.LocationUpdateListener(context) {

                    // This per-listener flag stops a second passing update, arriving before
                    // stopListening takes effect, from sending the request again.
                    private boolean done = false;

                    @Override
                    public void onLocationChanged(final LocationUpdate update) {
                        final LocationFhp newLocation = update.location;
                        if (newLocation != null) {
                            AppLog.logInfo(TAG, "Location update received (utc=" + newLocation.getCorrectedTime() + "): " + newLocation);

                            // Every non-null update is forwarded to LocationProcessorIntentService
                            // through startWakefulService, which holds a wake lock while the
                            // service starts. This forwarding happens even after done is set.
                            final Intent intent = new Intent(context, LocationProcessorIntentService.class);
                            intent.putExtra(LocationProcessorIntentService.LOCATION_KEY, newLocation);
                            WakefulBroadcastReceiver.startWakefulService(context, intent);
                        }
                        if (done) {
                            return;
                        }
                        final HelpRequestLocationFilter locationFilter = new HelpRequestLocationFilter(LocationTimings.WAIT_30S_MS, 50, 30);
                        final boolean gotLocationWithAccuracyOnLessThan50Metres = locationFilter.accept(newLocation);

                        if (gotLocationWithAccuracyOnLessThan50Metres) {
                            AppLog.logDebugWithTag(TAG, "New location is good enough for a help request sms, sending it and stopping location requests (storeToDb=" + storeToDbValue + ")");
                            // The order matters: updates are stopped and the pending timeout
                            // removed before sending, so the timeout cannot send a second request
                            // afterwards.
                            locator.stopListening();
                            LocationFormatter.mainHandler.removeCallbacks(timeout);
                            sendHelpRequest(context, name, caregiverPhone, newLocation, storeToDbValue);
                            done = true;
                        }
                    }
                });

                AppLog.logDebugWithTag(TAG, "Current location isn't good enough for a help request sms, starting location requests");
                // Listening and the delayed timeout start together. Whichever comes first, a
                // passing update or the WAIT_1_5_MIN_MS delay, sends the request.
                locator.startListening(0L, 0L);
                LocationFormatter.mainHandler.postDelayed(timeout, LocationTimings.WAIT_1_5_MIN_MS);
            }
        }
    }

    /**
     * Fallback posted on mainHandler for when no update passes the filter in time; it keeps its
     * own copies of the request data.
     */
    private class LocationTimeoutTask implements Runnable {
        private final Context context;
        private final String name;
        private final String caregiverPhone;
        private final LocationUpdatesManager locator;
        private final boolean storeToDb;

        LocationTimeoutTask(final Context context, final String name, final String caregiverPhone, final LocationUpdatesManager locator, final boolean storeToDb) {
            this.context = context;
            this.name = name;
            this.caregiverPhone = caregiverPhone;
            this.locator = locator;
            this.storeToDb = storeToDb;
        }

        @Override
        public void run() {
            // Updates are stopped first; the request then uses the facade's location at that
            // moment, which may be null and is then handled by sendHelpRequest's fallback.
            locator.stopListening();
            AppLog.logDebugWithTag(TAG, "Location requests timed out without a good enough location..stopped listening and fell back to sending the current available location.");
            sendHelpRequest(context, name, caregiverPhone, GuideMeFacade.getInstance().getLocation(), storeToDb);
        }
    }

    /**
     * Resolves the location to use, then branches on whether there is a phone and whether a
     * location was found. Every branch that stores also broadcasts COUCH_OK_ACTION, but only when
     * NetworkUtils reports a connection.
     */
    private void sendHelpRequest(final Context context, final String name, final String caregiverPhone, final LocationFhp location, final boolean storeToDb) {
        final LocationFhp getLocation;
        // A null location is replaced by the fix from LastKnownLocationFinder, wrapped in a new
        // LocationFhp; if no such fix exists, getLocation stays null.
        if (location == null) {
            // fall back to the last known location of the last 30 minutes
            final Location lastLocation = LastKnownLocationFinder.findLastKnownLocation(context, System.currentTimeMillis() - Utils.minutesToMillis(30.0), true);
            if (lastLocation != null) {
                getLocation = new LocationFhp(lastLocation);
            } else {
                getLocation = null;
            }
        } else {
            getLocation = location;
        }


        // With no phone, nothing is sent, and with storeToDb false the call ends without any
        // effect.
        if (TextUtils.isEmpty(caregiverPhone)) {
            AppLog.logDebugWithTag(TAG, "There's no phone number to send location request to (storeToDb=" + storeToDb);
            if (storeToDb) {
                if (getLocation == null) {
                    // createFromLocation is given null, so a record is still stored when no
                    // position is known.
                    final IAlertModel model = AlertManager.getInstance().getModelFactory().createFromLocation(null);
                    saveModel(model);
                    if (NetworkUtils.isNetworkConnected(context)) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(HelpAlarmController.COUCH_OK_ACTION));
                    }
                } else {
                    final LocationFhp target = getLocation;
                    getLocation.requestAddress(new GeocodeCallback() {
                        @Override
                        public void onResult(final String address) {
                            // The geocoded address is set on the location before the model is
                            // built, so the stored record carries it.
                            target.setAddress(address);
                            final IAlertModel model = AlertManager.getInstance().getModelFactory().createFromLocation(target);
                            saveModel(model);
                            if (NetworkUtils.isNetworkConnected(context)) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(HelpAlarmController.COUCH_OK_ACTION));
                            }
                        }
                    });
                }
            }
            return;
        }

        if (getLocation == null) {
            AppLog.logDebugWithTag(TAG, "no locations at all available..just send the message (storeToDb=" + storeToDb + ")");
            // The no-location text takes only the name, and it is sent without waiting for
            // anything.
            String text = context.getString(R.string.sms_help_app_message_no_location, name);
            sendMessage(caregiverPhone, isUsingCascadingAlarms() ? text + '\n' + context.getString(R.string.alert_text_cascading_alarm, MessageFormat.format(ALERTS_URL_TEMPLATE, GoogleAuthHelper.getAccountId(context))) : text);
            if (storeToDb) {
                final IAlertModel model = AlertManager.getInstance().getModelFactory().createFromLocation(null);
                saveModel(model);
                if (NetworkUtils.isNetworkConnected(context)) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(HelpAlarmController.COUCH_OK_ACTION));
                }
            }
        } else {
            final LocationFhp capturedLocation = getLocation;
            getLocation.requestAddress(new GeocodeCallback() {
                @Override
                public void onResult(final String address) {
                    final String addressText = LocationFormatter.formatDistance(context, capturedLocation.getAccuracy());
                    // The time shown is the fix's corrected time, so a fallback fix shows when it
                    // was taken rather than when the message goes out.
                    final String text = context.getString(R.string.email_help_app_message,
                            name,
                            Utils.formatDateTime(capturedLocation.getCorrectedTime()),
                            address + " (" + LocationFormatter.buildMapsUrl(capturedLocation) + ")",
                            addressText);
                    AppLog.logDebugWithTag(TAG, "sending help request sms to caregiver (" + caregiverPhone + "), storeToDb=" + storeToDb);
                    // When cascading alarms are on, a newline and an alert_text_cascading_alarm
                    // line are appended, carrying the account id formatted into
                    // ALERTS_URL_TEMPLATE.
                    sendMessage(caregiverPhone, isUsingCascadingAlarms() ? text + '\n' + context.getString(R.string.alert_text_cascading_alarm, MessageFormat.format(ALERTS_URL_TEMPLATE, GoogleAuthHelper.getAccountId(context))) : text);
                    // Storing follows sending inside the callback, so it also waits for geocoding
                    // to finish.
                    if (storeToDb) {
                        capturedLocation.setAddress(address);
                        final IAlertModel model = AlertManager.getInstance().getModelFactory().createFromLocation(capturedLocation);
                        saveModel(model);
                        if (NetworkUtils.isNetworkConnected(context)) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(HelpAlarmController.COUCH_OK_ACTION));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void sendEmail(final Context context, final String caregiverEmail) {
        // An empty or null address ends the method before any lookup.
        if (TextUtils.isEmpty(caregiverEmail)) {
            return;
        }

        AppLog.logVerbose(TAG, "Sending help request email to: " + caregiverEmail);
        final String name = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();
        final LocationFhp location = GuideMeFacade.getInstance().getLocation();
        // The subject is built up front because every branch below mails it.
        final String title = context.getString(R.string.email_help_app_subject, name);
        if (location == null) {
            // This is the same last-known fallback as in sendHelpRequest, repeated here because
            // the email path does not go through that method.
            final Location lastLocation = LastKnownLocationFinder.findLastKnownLocation(context, System.currentTimeMillis() - Utils.minutesToMillis(30.0), true);
            if (lastLocation == null) {
                // With no fix at all, the no-location body is queued at once without geocoding.
                final String body = context.getString(R.string.email_help_app_message_no_location, name);
                enqueueEmail(title, body, caregiverEmail);
            } else {
                final LocationFhp loc = new LocationFhp(lastLocation);
                loc.requestAddress(new GeocodeCallback() {
                    @Override
                    public void onResult(final String address) {
                        final String addressText = LocationFormatter.formatDistance(context, loc.getAccuracy());
                        final String body = context.getString(R.string.email_help_app_message,
                                name,
                                Utils.formatDateTime(loc.getCorrectedTime()),
                                address + " (" + LocationFormatter.buildMapsUrl(loc) + ")",
                                addressText);
                        enqueueEmail(title, body, caregiverEmail);
                    }
                });
            }
        } else {
            // With a current location, the body waits for geocoding and uses the same
            // email_help_app_message layout as the fallback branch.
            location.requestAddress(new GeocodeCallback() {
                @Override
                public void onResult(final String address) {
                    final String addressText = LocationFormatter.formatDistance(context, location.getAccuracy());
                    final String body = context.getString(R.string.email_help_app_message,
                            name,
                            Utils.formatDateTime(location.getCorrectedTime()),
                            address + " (" + LocationFormatter.buildMapsUrl(location) + ")",
                            addressText);
                    enqueueEmail(title, body, caregiverEmail);
                }
            });
        }
    }
}
