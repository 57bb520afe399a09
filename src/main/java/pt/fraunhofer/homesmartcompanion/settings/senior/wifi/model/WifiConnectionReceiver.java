/*
 * Tracks one requested Wi-Fi connection attempt by watching connectivity broadcasts and the
 * supplicant state, and reports connected, disconnected or failed to the registered listeners.
 * startConnection stores the quoted target SSID and arms a ten-second timer. Each Wi-Fi broadcast
 * reaching onReceive is then judged by comparing its "extraInfo" with the target and by reading
 * the current supplicant state. A completed connection, an interrupted handshake or the timer
 * firing ends the attempt through resetState, which clears both the target and the timer.
 * lastState carries the previous broadcast's state forward so that an interrupted handshake can be
 * recognised.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.WifiConnectionFailedDialog;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class WifiConnectionReceiver extends BroadcastReceiver {

    private static final String TAG = WifiConnectionReceiver.class.getSimpleName();

    private static final long CONNECTION_TIMEOUT =
            TimeUnit.SECONDS.toMillis(10);

    public interface ConnectionListener {
        void onConnected(String ssid);
    
        void onDisconnected();
    
        void onFailed(String ssid);
    }

    /**
     * Listeners notified in registration order; addListener skips any listener already present by
     * equals, so each registered object is called once per event.
     */
    private final List<ConnectionListener> listeners = new ArrayList<>();

    private Timer timer;
    /**
     * Refreshed on every broadcast so the timeout can show its dialog without keeping the context
     * alive.
     */
    private WeakReference<Context> contextRef;
    /**
     * Supplicant state seen on the previous Wi-Fi broadcast; resetState leaves it untouched, so it
     * survives from one attempt to the next.
     */
    private SupplicantState lastState;
    /**
     * Null while no attempt is pending; otherwise the SSID wrapped in double quotes.
     */
    private String targetSsid = null;

    public WifiConnectionReceiver() {
        super();
    }

    public void addListener(ConnectionListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        contextRef = new WeakReference<>(context);
        handleIntent(context, intent);
    }

    private void handleIntent(Context context, Intent intent) {
        WifiInfo info;

        // With a target set, a broadcast lacking "extraInfo" keeps this placeholder and therefore
        // counts as a different network.
        String extraInfo = "<UNSET ssid>";
        if(intent.hasExtra("extraInfo")) {
            extraInfo = intent.getStringExtra("extraInfo");
            AppLog.logDebugWithTag(TAG, "intent has extra info: " + extraInfo);
        }

        if(intent.hasExtra("isFailover")) {
            boolean isFailover = intent.getBooleanExtra("isFailover", false);
            AppLog.logDebugWithTag(TAG, "intent is failover? " + (isFailover ? "true" : "false"));
        }

        if(intent.hasExtra("reason")) {
            String disconnectReason = intent.getStringExtra("reason");
            AppLog.logDebugWithTag(TAG, "intent has disconnectReason: " + disconnectReason);
        }

        // A missing "networkType" extra reads as 0, which is not TYPE_WIFI, so such broadcasts are
        // dropped below.
        final int networkType = intent.getExtras().getInt("networkType");
        info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo();

        // With no target pending every broadcast counts as the same network. Otherwise the extra
        // must equal the quoted form exactly, e.g. startConnection("Home") only matches
        // "\"Home\"".
        final boolean isSameSsid = targetSsid == null ||
                extraInfo.compareTo(targetSsid) == 0;
        SupplicantState state = info.getSupplicantState();

        // This return comes before lastState is stored, so non-Wi-Fi broadcasts never change
        // lastState.
        if(networkType != ConnectivityManager.TYPE_WIFI) {
            // ignore any other non-wifi related events
            return;
        }

        if (state == SupplicantState.COMPLETED) {
            // CONNECTED

            if (targetSsid != null && isSameSsid) {
                // The connected dialog runs before resetState because its message reads
                // targetSsid. With no target pending, neither branch runs and only the reset
                // happens.
                notifyConnected(info.getSSID());
                showConnectedDialog(context);
            } else if (targetSsid != null && !isSameSsid) {
                // connected, but not to the requested network
                showFailedDialog(context);
                // showFailedDialog runs first because notifyFailed clears targetSsid. Listeners
                // then get onFailed with the requested SSID, followed by onConnected with the
                // network actually joined.
                notifyFailed();
                notifyConnected(info.getSSID());
            }

            resetState();
        } else {
            // Sent for every non-completed Wi-Fi state, whether or not an attempt is pending.
            notifyDisconnected();
            // Failure needs a pending target and a previous handshake state, then either an idle
            // state or another SSID; e.g. FOUR_WAY_HANDSHAKE followed by SCANNING fails.
            // DISCONNECTED is not idle, so a same-SSID drop is left to the timeout.
            if (targetSsid != null && lastState != null && isHandshaking(lastState) && (isIdleState(state) || !isSameSsid)) {
                // a pending handshake was interrupted
                notifyFailed();
            }
        }

        lastState = state;
    }

    /**
     * Start detecting a connection/failure in a new network
     */
    public void startConnection(String ssid) {
        // Cancels any earlier attempt's timer so only the newest attempt can time out.
        resetState();
        targetSsid = "\"" + ssid + "\"";

        timer = new Timer();
        TimeoutTask task = new TimeoutTask();
        timer.schedule(task, CONNECTION_TIMEOUT);
    }

    private void notifyConnected(String ssid) {
        for (ConnectionListener listener : listeners) {
            listener.onConnected(ssid);
        }
    }

    private void notifyDisconnected() {
        for (ConnectionListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    /**
     * Call this when a known programmatic WIFI switch/connection  failed
     */
    private void notifyFailed() {
        for (ConnectionListener listener : listeners) {
            // Passes the target before resetState nulls it, so listeners receive the quoted SSID.
            listener.onFailed(targetSsid);
        }

        resetState();
    }

    private void resetState() {
        if (targetSsid != null) {
            targetSsid = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Idle states end a handshake as a failure. DISCONNECTED and every handshake or connected
     * state return false.
     */
    private boolean isIdleState(SupplicantState state) {
        switch (state) {
            case INACTIVE:
            case DORMANT:
            case UNINITIALIZED:
            case INVALID:
            case INTERFACE_DISABLED:
            case SCANNING:
                return true;

            default:
            case DISCONNECTED:
            case AUTHENTICATING:
            case ASSOCIATING:
            case ASSOCIATED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
            case COMPLETED:
                break;
        }

        return false;
    }

    /**
     * States between starting authentication and finishing the group handshake. Any state outside
     * both lists throws.
     */
    private boolean isHandshaking(SupplicantState state) {
        switch (state) {
            case AUTHENTICATING:
            case ASSOCIATING:
            case ASSOCIATED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
                return true;

            case INACTIVE:
            case DORMANT:
            case UNINITIALIZED:
            case INVALID:
            case DISCONNECTED:
            case INTERFACE_DISABLED:
            case SCANNING:
            case COMPLETED:
                return false;

            default:
                // should never happen
                throw new IllegalArgumentException("Unknown supplicant state");
        }
    }

    /**
     * True only between startConnection and the attempt's end by success, failure or timeout.
     */
    public boolean hasTargetSsid() {
        return !TextUtils.isEmpty(targetSsid);
    }

    public String getTargetSsid() {
        return targetSsid;
    }

    private void showConnectedDialog(Context context) {
        Intent intent = new Intent(context, InformDialogActivity.class);
        // NEW_TASK is required because the context here is a receiver context, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The message embeds targetSsid, quotes included, so this must run before resetState.
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, context.getString(R.string.activity_wifi_settings_connected_to, targetSsid));
        intent.putExtra(InformDialogActivity.EXTRA_ICON, R.drawable.ic_wifi_connecting_large_3);
        intent.putExtra(InformDialogActivity.EXTRA_TYPE, 0);
        context.startActivity(intent);
    }

    private void showFailedDialog(Context context) {
        Intent intent = new Intent(context, WifiConnectionFailedDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, context.getString(R.string.activity_wifi_settings_failed_connect_to, targetSsid));
        intent.putExtra(InformDialogActivity.EXTRA_ICON, R.drawable.ic_wifi_connecting_large_0);

        context.startActivity(intent);
    }

    /**
     * Triggered when there's no connection success/failure detected
     */
    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            // The timer thread hands the failure to the main thread, where the listeners touch views.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // No dialog is shown when no broadcast has arrived yet or the context was
                    // collected, but listeners are still told of the failure.
                    if (contextRef != null) {
                        final Context context = contextRef.get();
                        if (context != null) {
                            showFailedDialog(context);
                        }
                    }

                    notifyFailed();
                }
            });
        }
    }
}
