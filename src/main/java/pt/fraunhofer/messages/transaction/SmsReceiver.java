/*
 * Routes SMS broadcasts to SmsReceiverService while holding a shared wake lock. dispatch compares
 * the action with the received-SMS action from DefaultSmsHelper. Such broadcasts are handled only
 * when privileged is true, pass through the filters and may be aborted. All other actions go
 * straight to the result handler. That handler retargets the intent at SmsReceiverService, adds
 * this broadcast's result code as "result" and starts it through startServiceWithWakeLock. The
 * service's call to stopServiceAndRelease ends the cycle.
 */
package pt.fraunhofer.messages.transaction;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import java.util.ArrayList;

import pt.fraunhofer.messages.helpers.DefaultSmsHelper;
import pt.fraunhofer.messages.transaction.filter.DefaultSmsFilter;
import pt.fraunhofer.messages.transaction.filter.TransactionFilter;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class SmsReceiver extends BroadcastReceiver {
	private static final String TAG = SmsReceiver.class
			.getSimpleName();

	/**
	 * Wake lock used during service launch
	 */
	private static final Object lock = new Object();
	/**
	 * Shared by every start of SmsReceiverService and guarded by lock; it is created once and is
	 * not reference counted, so many acquires are undone by a single release.
	 */
	private static PowerManager.WakeLock wakeLock = null;

	private String smsAppPackage;
	private SmsResultHandler resultHandler;
	private Iterable<TransactionFilter> handlers;

	/**
	 * Installs a single DefaultSmsFilter and the DefaultResultHandler that starts
	 * SmsReceiverService.
	 */
	public SmsReceiver() {
		ArrayList<TransactionFilter> filters = new ArrayList<>();
		filters.add(new DefaultSmsFilter());
		handlers = filters;
		resultHandler = new DefaultResultHandler();
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		AppLog.logDebugWithTag(TAG, "onReceive: " + intent.getAction());
		dispatch(context, intent, false);
	}

	protected void dispatch(final Context context, final Intent intent, final boolean privileged) {
		if ((intent == null) || (intent.getAction() == null)) {
			AppLog.logDebugWithTag(TAG, "onReceiveWithPrivilege with null intent/action");
			return;
		}

		AppLog.logDebugWithTag(TAG, "onReceiveWithPrivilege: " + intent.getAction());

		String smsAppPkgName = getSmsAppPackage(context);

		// True only for the received-SMS action; every other action, such as MESSAGE_SENT or
		// SEND_MESSAGE, skips the filters and goes to the result handler.
		final boolean receivedAndDefaultApp = intent.getAction().equals(smsAppPkgName);
		// Received SMS arriving on the unprivileged receiver are ignored, leaving them to the
		// privileged path.
		if (!privileged && receivedAndDefaultApp) {
			AppLog.logDebugWithTag(TAG, "SMS Received with privileged=false");
			return;
		}

		if (receivedAndDefaultApp) {
			for (TransactionFilter handler : getHandlers()) {
				if (handler.shouldSkip(context, intent)) {
					// A matching filter keeps the message from reaching the service, and the
					// broadcast is also aborted when that filter is enabled.
					if (handler.isEnabled()) {
						AppLog.logDebugWithTag(TAG, "Aborting current broadcast.");
						abortBroadcast();
					}

					return;
				}
			}

			// Below KitKat the received-SMS broadcast is aborted even when no filter matched, and
			// processing still continues to the service.
			if (!AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.KITKAT)) {
				AppLog.logDebugWithTag(TAG, "Aborting current broadcast.");
				abortBroadcast();
			}
		}

		this.getResultHandler().handle(context, intent);
	}

	private Iterable<TransactionFilter> getHandlers() {
		return this.handlers;
	}

	private SmsResultHandler getResultHandler() {
		return this.resultHandler;
	}

	/**
	 * Returns the smsAppPackage field when it is set, otherwise the received-SMS action from
	 * DefaultSmsHelper.
	 */
	private String getSmsAppPackage(final Context context) {
		String smsAppPkgName = null;
		if (this.smsAppPackage != null) {
			smsAppPkgName = this.smsAppPackage;
		} else {
			smsAppPkgName = DefaultSmsHelper.getSmsReceivedAction(context);
		}

		return smsAppPkgName;
	}

	public static void startServiceWithWakeLock(final Context context, final Intent intent) {
		synchronized (SmsReceiver.lock) {
			if (SmsReceiver.wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				SmsReceiver.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StartingAlertService");
				SmsReceiver.wakeLock.setReferenceCounted(false);
			}

			// Acquired before startService so the device stays awake until the service has handled
			// the intent and called stopServiceAndRelease.
			SmsReceiver.wakeLock.acquire();

			context.startService(intent);
		}
	}

	/**
	 * Releases the wake lock only when stopSelfResult reports that startId was the latest start.
	 * For example, with starts 1 and 2 queued, stopping 1 keeps the lock and stopping 2 releases
	 * it. Holding lock keeps a new start from acquiring between the stop and the release.
	 */
	public static void stopServiceAndRelease(final Service service, final int startId) {
		synchronized (SmsReceiver.lock) {
			if ((SmsReceiver.wakeLock != null) && service.stopSelfResult(startId)) {
				SmsReceiver.wakeLock.release();
			}
		}
	}

	private class DefaultResultHandler implements SmsResultHandler {
		@Override
		public void handle(final Context context, final Intent intent) {
			intent.setClass(context, SmsReceiverService.class);
			// getResultCode is the result code of the broadcast being handled, such as the one
			// SmsManager sets when it fires a sent callback; the service reads it back as
			// resultCode.
			intent.putExtra("result", getResultCode());
			SmsReceiver.startServiceWithWakeLock(context, intent);
		}
	}
}
