/*
 * Turns system phone-state broadcasts into app-local ones: ringing becomes RINGING_ACTION, and
 * idle or off-hook both become IDLE_ACTION. Broadcasts with another action or with no extras are
 * logged and dropped. Listeners register with LocalBroadcastManager for these two action strings,
 * so the results stay inside the app process.
 */
package pt.fraunhofer.homesmartcompanion.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/** Broadcast receiver for incoming calls. */
public class IncomingCallReceiver extends BroadcastReceiver {

    private static final String TAG = "IncomingCallReceiver";

    /**
     * Both actions are built by prefixing TAG, giving strings such as
     * "IncomingCallReceiver.IDLE_ACTION".
     */
    public static final String IDLE_ACTION = TAG + ".IDLE_ACTION";

    public static final String RINGING_ACTION = TAG + ".RINGING_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only phone-state changes go on; any other action is logged as a warning and ignored.
        if (!intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            AppLog.logWarnWithTag(TAG, "onReceive unexpected action: " + intent.getAction());
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            AppLog.logDebugWithTag(TAG, "Null bundle extra");
            return;
        }

        // The state is one of TelephonyManager's EXTRA_STATE_* strings.
        String state = bundle.getString(TelephonyManager.EXTRA_STATE);

        AppLog.logDebugWithTag(TAG, "onReceive + " + state);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(RINGING_ACTION));

        }

        else if (TelephonyManager.EXTRA_STATE_IDLE.compareTo(state) == 0) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(IDLE_ACTION));

        }

        else if (TelephonyManager.EXTRA_STATE_OFFHOOK.contentEquals(state)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(IDLE_ACTION));

        }
    }

}
