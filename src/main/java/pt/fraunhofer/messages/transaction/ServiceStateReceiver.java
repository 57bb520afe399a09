/*
 * Forwards each broadcast to SmsReceiverService with its result code as "result", starting the
 * service under SmsReceiver's wake lock; SmsReceiverService enables and disables this component.
 */
package pt.fraunhofer.messages.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ServiceStateReceiver extends BroadcastReceiver {
	private static final String TAG = ServiceStateReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		AppLog.logDebugWithTag(TAG, "onReceive:" + intent.getAction());
		intent.setClass(context, SmsReceiverService.class);
		intent.putExtra("result", getResultCode());
		SmsReceiver.startServiceWithWakeLock(context, intent);
	}
}
