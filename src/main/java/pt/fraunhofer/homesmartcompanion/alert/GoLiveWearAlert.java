/*
 * Base for alert types whose sendSms and sendEmail overrides do nothing, so its subclasses send
 * nothing on either channel.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import android.content.Context;

public abstract class GoLiveWearAlert extends Alert {

    private static final String TAG = "l";

    protected GoLiveWearAlert(final String alertType, final int alertId) {
        super(alertType, alertId);
    }

    @Override
    protected void sendSms(final Context context, final String value) {
    }

    @Override
    protected void sendEmail(final Context context, final String email) {
    }
}
