/*
 * Watches phone-state broadcasts to spot missed calls. A RINGING broadcast stores the caller in a
 * shared static CallInfo and sets the ringing flag, and an OFFHOOK broadcast clears the flag. An
 * IDLE broadcast that still finds the flag set, with missedCallHandled false, marks the Calls
 * launcher button and announces a missed call before resetting everything. Local IDLE_ACTION and
 * RINGING_ACTION broadcasts tell in-app listeners of each step. Because the state lives in static
 * fields, only the order of broadcasts decides the outcome.
 */
package pt.fraunhofer.calls.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import android.support.v4.content.LocalBroadcastManager;

import pt.fraunhofer.calls.CallLogListActivity;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.config.AppConfig;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.FlavorSettings;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class IncomingCallReceiver extends BroadcastReceiver {
    private static final String TAG = IncomingCallReceiver.class.getSimpleName();
    /**
     * Prefixed with the simple class name, giving for example "IncomingCallReceiver.IDLE_ACTION".
     */
    public static final String IDLE_ACTION = TAG + ".IDLE_ACTION";
    public static final String RINGING_ACTION = TAG + ".RINGING_ACTION";
    /**
     * 1 from RINGING until the next IDLE or OFFHOOK, else 0. It is static so the value survives
     * between broadcasts, which may reach different receiver instances.
     */
    private static int ringing = 0;

    /**
     * The call the last broadcasts told of, kept between broadcasts like ringing.
     */
    private static CallInfo currentCall;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            AppLog.logWarnWithTag(TAG, "onReceive unexpected action: " + intent.getAction());
            return;
        }
        final Bundle localBundle = intent.getExtras();
        if (localBundle == null) {
            AppLog.logDebugWithTag(TAG, "Null bundle extra");
            return;
        }
        final String state = localBundle.getString(TelephonyManager.EXTRA_STATE);
        AppLog.logDebugWithTag(TAG, "onReceive + " + state);
        final String incomingNumber = localBundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        AppLog.logDebugWithTag(TAG, "phoneNumber INCOMING: " + incomingNumber);
        AppLog.logDebugWithTag(TAG, "phoneNumber EXTRA: " + localBundle.getString(Intent.EXTRA_PHONE_NUMBER));
        // Created on the first broadcast and reused afterwards; IDLE clears its fields but never
        // replaces it.
        if (currentCall == null) {
            currentCall = new CallInfo();
        }
        CallInfo callInfo = currentCall;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            ringing = 1;
            // When the broadcast carries no number, a string resource is stored in its place.
            callInfo.number = (incomingNumber == null ? context.getString(2132738372) : incomingNumber);
            callInfo.state = state;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(RINGING_ACTION));
            return;
        }
        if (TelephonyManager.EXTRA_STATE_IDLE.compareTo(state) == 0) {
            final boolean b = !TextUtils.isEmpty(callInfo.state) && callInfo.state.equals(TelephonyManager.EXTRA_STATE_RINGING);
            AppLog.logDebugWithTag(TAG, "wasRinging? " + b);
            // Example: RINGING then IDLE with no OFFHOOK leaves ringing at 1, so a missed call is
            // reported. With RINGING, OFFHOOK, IDLE, the OFFHOOK step sets ringing to 0, so an
            // answered call is not reported.
            if (ringing == 1 && !callInfo.missedCallHandled) {
                AppLog.logDebugWithTag(TAG, "Missed call from: " + incomingNumber);
                final AppFacade missedCallItem = SmartCompanionApplication.getAppsHolder().findApp(Integer.valueOf(AppIds.CALLS), true);
                final Intent notificationIntent = new Intent();
                // The same intent is given to the launcher button and carried in the
                // MISSED_CALL_ACTION broadcast under BUTTON_INTENT_EXTRA. It opens
                // CallLogListActivity with the missed-call type as its extra.
                notificationIntent.setClassName(context, CallLogListActivity.class.getName());
                notificationIntent.putExtra("pt.fraunhofer.homesmartcompanion.activityExtra", CallLog.Calls.MISSED_TYPE);
                LauncherButtonsManager.getInstance().updateButton(missedCallItem, true, notificationIntent);
                final Intent localIntent = new Intent("MISSED_CALL_ACTION");
                localIntent.putExtra("BUTTON_INTENT_EXTRA", notificationIntent);
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                final AppConfig lib_SETTINGS = FlavorSettings.CONFIGS;
            }
            // Runs on every IDLE, missed call or not, so the next call starts from empty state.
            callInfo.number = null;
            callInfo.state = null;
            callInfo.missedCallHandled = false;
            ringing = 0;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(IDLE_ACTION));
            return;
        }
        // Clearing ringing here is what keeps an answered call from being reported at the
        // following IDLE. IDLE_ACTION is still sent, although the call continues.
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.contentEquals(state)) {
            callInfo.state = state;
            callInfo.number = incomingNumber;
            final AppConfig lib_SETTINGS2 = FlavorSettings.CONFIGS;
            ringing = 0;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(IDLE_ACTION));
        }
    }

    /**
     * A mutable holder shared through the static currentCall. state holds the last RINGING or
     * OFFHOOK value and is null after IDLE.
     */
    public static final class CallInfo {
        public String number;
        public String state;
        public boolean missedCallHandled = false;
    }
}
