/*
 * A dialog service that shows a `SafezoneDialog`. It also stops itself when a subscription
 * broadcast arrives. The receiver is registered on every start command and unregistered in
 * `onDestroy`.
 */
package pt.fraunhofer.guide_me.ui.safezone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionBroadcast;
import pt.fraunhofer.smartcompanion.lib.services.FixedDialogsService;

public class LocationAlertDialogService extends FixedDialogsService {
    @Override
    protected FixedDialogsService.Dialog createDialog(Intent intent, int flags, int startId) {
        return new SafezoneDialog();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registration happens before the base class handles the intent, so the stop broadcast is
        // already being listened for while the dialog starts.
        registerReceiver();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    private void registerReceiver() {
        SubscriptionBroadcast.registerReceiver(getApplicationContext(), stopReceiver);
    }

    private void unregisterReceiver() {
        SubscriptionBroadcast.unregisterReceiver(getApplicationContext(), stopReceiver);
    }

    /**
     * A single final instance is created with the service. Registering and unregistering therefore
     * always use the same receiver object.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };
}
