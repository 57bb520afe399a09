/*
 * Drives one help alarm for a screen supplied through HelpHost. start either dials the selected
 * call center at once, or starts location updates, listens for a local cancel broadcast,
 * optionally plays a sound and asks the host to run its countdown. The host then passes the
 * countdown outcome to onAlarmResult, which shows failure, dials the call center, or reports the
 * help request and waits for delivery broadcasts in alertClearReceiver, bounded by a delayed
 * message on TimeoutHandler. onDialogResult, finishHelp and stopWaiting release the receivers,
 * sound, pending messages and location listening.
 */
package pt.fraunhofer.other_apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

import pt.fraunhofer.guide_me.location.utils.LocationUpdatesManager;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenter;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenterManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.util.AlertPlayer;
import pt.fraunhofer.homesmartcompanion.util.NetworkUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.Phone;
import pt.fraunhofer.smartcompanion.lib.dialog.CountdownDialogActivity;

public class HelpAlarmController {


    private static final String TAG = "a";
    /**
     * The four action strings share the TAG prefix; registerAlertReceiver filters on exactly these
     * values, so any sender of delivery outcomes must use the same strings.
     */
    public static final String SMS_OK_ACTION = TAG + ".HELP_ACTION_SMS_OK";
    public static final String SMS_NO_SERVICE_ACTION = TAG + ".HELP_ACTION_SMS_NO_SERVICE";
    public static final String SMS_OTHER_ACTION = TAG + ".HELP_ACTION_SMS_OTHER";
    public static final String COUCH_OK_ACTION = TAG + ".HELP_ACTION_COUCH_OK";

    /**
     * Used only as the Message code for the delivery timeout, so cancelTimeout can remove that one
     * pending message; the delay itself is the 5000 ms passed in onAlarmResult.
     */
    private static final int HELP_TIMEOUT = 645;

    /**
     * Registered in start for the cancel action. On receipt it dismisses the countdown dialog
     * through a normal context broadcast rather than the local manager, finishes the host, stops
     * the sound and then unregisters itself, so a later cancel broadcast no longer reaches it.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // finish countdown timer
            host.getContext().sendBroadcast(new Intent(CountdownDialogActivity.DISMISS_ACTION));
            host.finish();

            stopSound();

            // unregister
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    };
    /**
     * Receives the four delivery outcomes. Each one first unregisters this receiver, cancels the
     * pending timeout and hides the sending state, then maps the action to a host result: either
     * OK action gives 1, no service gives -1 and other gives -2, and the two failure codes also
     * broadcast the alarm failure.
     */
    private final BroadcastReceiver alertClearReceiver = new BroadcastReceiver() {

        private boolean couchHandled = false;
        private boolean handled = false;
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(host.getContext()).unregisterReceiver(alertClearReceiver);
            
            cancelTimeout();
            host.hideSending();
            
            AppLog.logDebugWithTag(TAG, "mAlertClearReceiver onReceive");

            String action = intent.getAction();
            // The flags live in this single receiver object, so they persist across registrations.
            // Example: after SMS_NO_SERVICE sets handled, a later COUCH_OK still reports 1 because
            // couchHandled is still false, while a later SMS_OK is ignored.
            if ((action.equals(COUCH_OK_ACTION) && !couchHandled) || (action.equals(SMS_OK_ACTION) && !handled)) {
                couchHandled = true;
                handled = true;
                host.notifyResult(1);
            } else if (action.equals(SMS_NO_SERVICE_ACTION) && !handled) {
                handled = true;
                host.notifyResult(-1);
                notifyAlarmFailed();
            } else if (action.equals(SMS_OTHER_ACTION) && !handled) {
                handled = true;
                host.notifyResult(-2);
                notifyAlarmFailed();
            } else {
                AppLog.logDebugWithTag(TAG, "Ignored broadcast: " + action);
            }
        }
    };
    /**
     * Posts and removes the delivery timeout, and holds this controller only through a weak
     * reference.
     */
    private final TimeoutHandler handler;
    private final HelpHost host;
    private LocationUpdatesManager locationHelper;
    private AlertPlayer alarmSound;
    /**
     * Reloaded at the start of each start call and read again by onAlarmResult; both places check
     * it for null.
     */
    private CallCenter callCenterSettings;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so the controller
     * must be built on a thread that has one.
     */
    public HelpAlarmController(HelpHost host) {
        this.host = host;
        handler = new TimeoutHandler(this);
    }

    /**
     * loadCallCenterSettings runs first because both the direct-call check below and onAlarmResult
     * read callCenterSettings. The direct path needs all of: no alert-from extra, a selected call
     * center with a non-empty phone, cascading alarms off, and a SIM ready with network. It dials,
     * reports and finishes without registering the cancel receiver or starting location updates.
     */
    public void start(long timeOut) {
        Intent intent = host.getIntent();
        loadCallCenterSettings();

        boolean alertFromGlw = intent.getBooleanExtra("ALERT_FROM_GLW_EXTRA", false);

        ICaregiversInformationSettings settings = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings();
        if (!alertFromGlw && callCenterSettings != null && !settings.isUseCascadingAlarms() &&  !callCenterSettings.getPhone().isEmpty() && isSmsAvailable(host.getContext())) {
            callNumber(callCenterSettings.getPhone());
            reportHelpRequest();
            // the activity finishes without knowing whether sending failed
            host.finish();
            return;
        }

        startLocationUpdates();

        LocalBroadcastManager.getInstance(host.getContext()).registerReceiver(cancelReceiver, new IntentFilter(EmergencyHelpAppActivity.CANCEL_ACTION));

        if (intent.hasExtra("SOUND_RESOURCE_EXTRA")) {
            // Stopping first releases any player left from an earlier start, because startSound
            // overwrites alarmSound without stopping it; the finished broadcast sent here comes
            // before the started broadcast at the end of start.
            stopSound();
            startSound(timeOut, intent.getIntExtra("SOUND_RESOURCE_EXTRA", 0));
        }

        host.startAlarm(timeOut);

        LocalBroadcastManager.getInstance(host.getContext()).sendBroadcast(new Intent("ALARM_ACTION_STARTED"));
    }

    private void loadCallCenterSettings() {
        CallCenterManager ccm = CallCenterManager.getInstance();
        callCenterSettings = ccm.getSelectedCallCenter();
    }

    /**
     * The sound is stopped for every code. Codes 131 and 163 share the alarm path, 0 only finishes
     * the host, and any other code does nothing more.
     */
    public void onAlarmResult(int result) {
        stopSound();

        switch (result) {
            case 131:
            case 163:
                // with no communication links available, report failure right away
                Context ctx = host.getContext();
                if (!hasConnectivity(ctx) && !isSmsAvailable(ctx)) {
                    reportHelpRequest();
                    host.showFailure();
                    notifyAlarmFailed();
                    break;
                }

                // with a call center and no cascading alarms, call it directly
                ICaregiversInformationSettings settings = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings();
                // This branch also needs SIM service. With data but no ready SIM it is skipped
                // even when a call center is set, and control falls through to the asynchronous
                // wait. Here the report is sent before dialling, the reverse of the order in
                // start.
                if (callCenterSettings != null &&  !callCenterSettings.getPhone().isEmpty() && !settings.isUseCascadingAlarms()) {
                    if (isSmsAvailable(host.getContext())) {
                        reportHelpRequest();
                        callNumber(callCenterSettings.getPhone());
                        // the activity finishes without knowing whether sending failed
                        host.finish();
                        break;
                    }
                }

                // wait for alert messages asynchronously

                // register the alert receiver
                registerAlertReceiver();

                // The alert receiver is registered before the report below, so an outcome
                // broadcast sent in response already has a receiver; if none arrives within 5000
                // ms, TimeoutHandler hides sending, shows the timeout and finishes the host.
                host.showSending();

                // report the help request
                reportHelpRequest();

                // set timeout for the alert confirmations
                handler.sendEmptyMessageDelayed(HELP_TIMEOUT, 5000);

                break;

            case 0: // cancelled
                // finish everything
                host.finish();
                break;
        }
    }

    /**
     * Overwrites alarmSound without stopping an earlier player, so callers stop the sound first,
     * as start does.
     */
    protected void startSound(long timeOut, int resId) {
        alarmSound = new AlertPlayer(host.getContext().getApplicationContext(), timeOut, resId);
        alarmSound.start();
    }

    /**
     * The finished broadcast goes out on every call, even with no sound playing; clearing
     * alarmSound means a repeated call only re-sends that broadcast.
     */
    protected void stopSound() {
        LocalBroadcastManager.getInstance(host.getContext()).sendBroadcast(new Intent("ALARM_ACTION_FINISHED"));
        if (alarmSound != null) {
            alarmSound.stop();
            alarmSound = null;
        }
    }

    /**
     * Any result except 54564 tears down in order: finishHelp clears handler messages, the alert
     * receiver and the sound; stopWaiting stops location and the cancel receiver; then the host
     * finishes. For 54564 the receivers stay registered, only the timeout is cancelled and failure
     * is shown.
     */
    public void onDialogResult(int result) {
        if (result != 54564) {

            finishHelp();
            stopWaiting();
            host.finish();
            return;
        }

        cancelTimeout();
        host.showFailure();
    }

    /**
     * Removes only the timeout message, whereas finishHelp clears every message and callback on
     * the handler.
     */
    private void cancelTimeout() {
        handler.removeMessages(HELP_TIMEOUT);
    }

    /**
     * Cleans up help data
     */
    public void finishHelp() {
        host.hideSending();

        // A null token removes every pending message and callback, including the timeout, so
        // TimeoutHandler cannot fire after this cleanup.
        handler.removeCallbacksAndMessages(null);
        unregisterAlertReceiver();
        stopSound();
    }

    /**
     * Stops waiting for results
     */
    public void stopWaiting() {
        stopLocationUpdates();

        LocalBroadcastManager.getInstance(host.getContext()).unregisterReceiver(cancelReceiver);
    }

    /**
     * Each call creates a new manager and replaces the previous reference in locationHelper.
     */
    protected void startLocationUpdates() {
        locationHelper = new LocationUpdatesManager(host.getContext().getApplicationContext());
        locationHelper.startListening(0, 0);
    }

    protected void stopLocationUpdates() {
        // The null check covers the direct-call path in start, where location updates never begin.
        if (locationHelper != null) {
            locationHelper.stopListening();
        }
    }

    /**
     * Registers the alert sent receiver
     */
    private void registerAlertReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(COUCH_OK_ACTION);
        intentFilter.addAction(SMS_OK_ACTION);
        intentFilter.addAction(SMS_NO_SERVICE_ACTION);
        intentFilter.addAction(SMS_OTHER_ACTION);

        LocalBroadcastManager.getInstance(host.getContext()).registerReceiver(alertClearReceiver, intentFilter);
    }

    /**
     * Unregisters the alert sent receiver
     */
    private void unregisterAlertReceiver() {
        LocalBroadcastManager.getInstance(host.getContext()).unregisterReceiver(alertClearReceiver);
    }

    private void notifyAlarmFailed() {
        LocalBroadcastManager.getInstance(host.getContext()).sendBroadcast(new Intent("ALARM_ACTION_FAILED"));
    }

    /**
     * Because these wrappers around the static network, SIM, dialling and reporting calls are
     * protected, a subclass can replace them.
     */
    protected boolean hasConnectivity(Context ctx) {
        return NetworkUtils.isNetworkConnected(ctx);
    }

    protected boolean isSmsAvailable(Context ctx) {
        return Phone.isSimReadyWithNetwork(ctx);
    }

    protected void callNumber(String phone) {
        Phone.PhoneCall.call(host.getContext(), phone);
    }

    protected void reportHelpRequest() {
        SmartCompanionApplication.caregivers.sendAlertWithoutDetails("HELP_REQUEST");
    }

    /**
     * notifyResult receives 1, -1 or -2 from alertClearReceiver; getContext and getIntent are
     * needed from the first start call onward.
     */
    public interface HelpHost {
        Context getContext();
        void notifyResult(int result);
        void startAlarm(long timeOut);
        void showSending();
        void hideSending();
        void showFailure();
        void showTimeout();
        void finish();
        Intent getIntent();
    }

    /**
     * Static with a weak reference, so a pending delayed message does not keep the controller
     * reachable; if the controller is gone the message is dropped. The alert receiver is
     * unregistered before the host is updated, so a late outcome can no longer call notifyResult
     * after the timeout is shown.
     */
    private static class TimeoutHandler extends Handler {
        private final WeakReference<HelpAlarmController> owner;

        public TimeoutHandler(HelpAlarmController refItem) {
            this.owner = new WeakReference<>(refItem);
        }

        @Override
        public void handleMessage(Message msg) {
            HelpAlarmController ref = owner.get();
            if (ref != null) {
                HelpHost host = ref.host;
                ref.unregisterAlertReceiver();

                host.hideSending();
                host.showTimeout();
                host.finish();
            }
        }
    }
}
