/*
 * Base activity that, while started, listens for subscription broadcasts and hands each one to the
 * subclass's onSubscriptionChanged() on the UI thread. The receiver is registered in onStart() and
 * unregistered in onStop(), both through the application context, so changes arriving while the
 * activity is stopped are not delivered.
 */
package pt.fraunhofer.homesmartcompanion.custom_activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionBroadcast;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;

public abstract class AbstractSubscriptionListenerActivity extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        registerSubscriptionReceiver();
        LauncherHelper.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterSubscriptionReceiver();
    }

    private void registerSubscriptionReceiver() {
        final Context context = getApplicationContext();
        SubscriptionBroadcast.registerReceiver(context, mSubscriptionReceiver);
    }

    private void unregisterSubscriptionReceiver() {
        final Context context = getApplicationContext();
        SubscriptionBroadcast.unregisterReceiver(context, mSubscriptionReceiver);
    }

    /**
     * A single instance per activity, so the same object is both registered and unregistered.
     */
    private final BroadcastReceiver mSubscriptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSubscriptionChanged();
                }
            });
        }
    };

    protected abstract void onSubscriptionChanged();
}
