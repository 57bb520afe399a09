/*
 * Reacts to license manager callbacks by turning license changes into subscription updates and
 * communication failures into a warning dialog. updateSubscription compares the old and new
 * license. A changed subscription type swaps the launcher's SKU from the old type to the new one.
 * An unchanged type with a different expiration date only sends a change broadcast. Errors and the
 * end of response waiting are ignored.
 */
package pt.fraunhofer.homesmartcompanion.security;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.billing.PurchaseManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionBroadcast;
import pt.fraunhofer.license_manager.LicenseListener;
import pt.fraunhofer.license_manager.model.License;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class LicenseEventHandler implements LicenseListener {

    private static final String TAG = "a";

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onLicenseUpdated(License oldLicense, License newLicense) {
        updateSubscription(oldLicense, newLicense);
    }

    @Override
    public void onResponseWaitingEnded() {

    }

    /**
     * This method is public and static, so it can be called without a listener. When either
     * license is null it only logs and returns.
     */
    public static void updateSubscription(License oldLicense, License newLicense) {

        //Both licenses are required to compare subscriptions
        if(oldLicense == null || newLicense == null){
            AppLog.logErrorWithTag(TAG, "Subscriptions cannot be null!");
            return;
        }

        SmartCompanionApplication app = SmartCompanionApplication.getInstance();

        //Check if the subscription types are different
        if(!oldLicense.getSubscriptionType().equals(newLicense.getSubscriptionType())) {

            AppLog.logInfo(TAG, "Updating new subscription type: " + newLicense.getSubscriptionType());
            app.getAppsManager().replaceSku(
                    SettingsManager.getInstance().getRepository().getLauncherSettings(),
                    new SubscriptionBroadcast(),
                    SmartCompanionApplication.getAppContext(),
                    PurchaseManager.createSku(oldLicense.getSubscriptionType()),
                    PurchaseManager.createSku(newLicense.getSubscriptionType())
            );
        } else {

            //Check if the subscription date changed
            if(oldLicense.getExpirationDate() != newLicense.getExpirationDate()){
                AppLog.logDebugWithTag(TAG, "Only subscription date changed.");
                new SubscriptionBroadcast().sendChangeBroadcast(SmartCompanionApplication.getAppContext());
            }
        }
    }

    @Override
    public void onFailedCommunication(int numberFailures) {

        AppLog.logDebugWithTag(TAG, "onFailedCommunications: " + numberFailures);
        Context context = SmartCompanionApplication.getAppContext();

        // The dialog is started from the application context rather than from an activity, which
        // is why FLAG_ACTIVITY_NEW_TASK is added.
        Intent intent = new Intent(context, InformDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The message extra carries the string resource id, not resolved text, and numberFailures
        // is only logged, never shown.
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.license_check_failed_communications_warning);
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        context.startActivity(intent);
    }
}
