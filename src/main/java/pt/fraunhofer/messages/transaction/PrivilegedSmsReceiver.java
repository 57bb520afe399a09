/*
 * SmsReceiver variant that passes every broadcast to dispatch with privileged set to true.
 */
package pt.fraunhofer.messages.transaction;

import android.content.Context;
import android.content.Intent;

public class PrivilegedSmsReceiver extends SmsReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		dispatch(context, intent, true);
	}
}
