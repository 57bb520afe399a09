/*
 * Hooks usage accounting into license validation. Each isValid call starts a new background thread
 * that fetches an auth token for the subscription scope and passes it to AccountingClient. isValid
 * returns false at once without waiting for the upload. The upload's result is discarded, and its
 * exceptions are only printed.
 */
package pt.fraunhofer.homesmartcompanion.security.accounting;

import android.content.Context;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.license_manager.validation.Validatable;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class AccountingRegistrar implements Validatable {

	private static final String TAG = "b";

	@Override
	public boolean isValid() {
		AppLog.logDebugWithTag(TAG, "FhpAccounting#register");
		new Thread(new AccountingTask()).start();
		return false;
	}

	private class AccountingTask implements Runnable {

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			Context context = SmartCompanionApplication.getAppContext();
			String tokenAuth = GoogleAuthHelper.getToken(context, SubscriptionDefaults.features.getScope());
			try {
				AccountingClient.sendAccounting(tokenAuth);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
