/*
 * Keeps one process-wide link between a subscription change model and license refresh, plus an
 * optional upgrade prompt. init first detaches whatever the previous call attached. It then adds a
 * SubscriptionChangeObserver to the model the provider returns, and that observer asks
 * LicenseManager to run its workers once loading turns false. When asked, it also listens for
 * SubscriptionBroadcast notices and shows the upgrade dialog for each one.
 */
package pt.fraunhofer.homesmartcompanion.subscription;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.golivewear.dialogs.CancelableInformDialogActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class SubscriptionManager {

    private static final String TAG = "b";

    /**
     * Fires for every notice sent through SubscriptionBroadcast, with or without a SKU extra.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUpgradeDialog();
        }
    };

    private SubscriptionChangeProvider subscriptionProvider;
    private SubscriptionChangeObserver observer;


    private SubscriptionManager() {
        //private constructor
    }

    /**
     * The holder class creates the instance on the first call, and JVM class initialization makes
     * that creation happen once.
     */
    public static SubscriptionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(final SubscriptionChangeProvider subscriptionProvider, boolean registerChangeReceiver) {
        AppLog.logDebugWithTag(TAG, "init");
        // first clean up previous provider, if present
        unregister();

        this.subscriptionProvider = subscriptionProvider;
        this.observer = new SubscriptionChangeObserver();
        // The provider and the model it returns must be non-null here; the earlier state has
        // already been cleared by this point.
        this.subscriptionProvider.getSubscriptionChange().registerObserver(observer);

        if (registerChangeReceiver) {
            SubscriptionBroadcast.registerReceiver(SmartCompanionApplication.getAppContext(), receiver);
        }
    }


    /**
     * Does nothing unless a provider is set, so the first init skips it. The receiver is
     * unregistered even if the earlier init did not register it, and an IllegalStateException from
     * that step is logged and ignored.
     */
    private void unregister() {
        if (subscriptionProvider != null) {
            if (observer != null) {
                subscriptionProvider.getSubscriptionChange().removeObserver(observer);
            }

            try {
                SubscriptionBroadcast.unregisterReceiver(SmartCompanionApplication.getAppContext(), receiver);
            } catch (IllegalStateException e) {
                // eating this exception, it means trying to unregister something that was not registered.
                AppLog.logDebugWithTag(TAG, "Trying to unregister the subscription changed notifier receiver but it was not registered. Ignoring this.");
            }

            subscriptionProvider = null;
        }
    }

    private void showUpgradeDialog() {
        final Context context = SmartCompanionApplication.getAppContext();

        final Intent i = DeviceInfo.buildIntent(context, InformDialogActivity.class);
        i.putExtra(CancelableInformDialogActivity.EXTRA_MESSAGE, R.string.subscription_upgrade);
        i.putExtra(CancelableInformDialogActivity.EXTRA_TYPE_KEY, 0);
        context.startActivity(i);
    }


    private static class SingletonHolder {
        private static final SubscriptionManager INSTANCE = new SubscriptionManager();
    }
}
