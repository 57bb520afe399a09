package pt.fraunhofer.guide_me.location.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Detects changes in providers (just used for GPS now)
 */
class ProviderChangeReceiver {
    private static final String TAG = "g";

    private final Context context;
    private ProvidersChangedListener listener;

    /**
     * Handle intent; currently used for GPS on/off changes
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebugWithTag(TAG, "Received intent: " + intent.getAction());
            // The broadcast covers any provider, not only GPS. Before setListener is called it is
            // only logged.
            if (listener != null) listener.onProvidersChanged();
        }
    };

    public ProviderChangeReceiver(Context context) {
        this.context = context;
    }

    public void setListener(ProvidersChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Register the receiver
     */
    public void register() {
        // Register receiver to get GPS state changes (on/off)
        IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Each register must be matched by unregister on the same context, or Android reports the
        // receiver as leaked.
        context.registerReceiver(receiver, intentFilter);
    }

    public void unregister() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. Ignoring it makes early or repeated calls do nothing.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) { /* Do nothing */ }
    }
}
