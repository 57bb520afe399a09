/*
 * Sends and receives subscription change notices inside the app process through
 * LocalBroadcastManager, all under one action string. Listeners register and unregister through
 * the static methods. Senders create an instance and call either send method. Both sends reach the
 * same registered receivers, and one of them attaches a SkuItem extra.
 */
package pt.fraunhofer.homesmartcompanion.subscription;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class SubscriptionBroadcast {

    private static final String PREFIX = "d";

    public static final String EXTRA_SKU_ITEM = PREFIX + ".extra_sku_item";

    private static final String ACTION_SUBSCRIPTION_OBSERVER = PREFIX + ".action_subscription_observer";


    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        final IntentFilter intentFilter = new IntentFilter(ACTION_SUBSCRIPTION_OBSERVER);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public void sendChangeBroadcast(Context context) {
        final Intent i = new Intent(ACTION_SUBSCRIPTION_OBSERVER);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Receivers read the item back under EXTRA_SKU_ITEM; SubscriptionManager's receiver ignores
     * the extra and reacts exactly as it does to the plain send.
     */
    public void sendChangeBroadcastWithSku(Context context, SkuItem sku) {
        final Intent i = new Intent(ACTION_SUBSCRIPTION_OBSERVER).putExtra(EXTRA_SKU_ITEM, sku);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
