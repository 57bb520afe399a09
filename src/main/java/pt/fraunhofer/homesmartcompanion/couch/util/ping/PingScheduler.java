/*
 * Keeps a repeating wake-up ping going by chaining one-shot RTC_WAKEUP alarms that broadcast
 * PING_ACTION. start() registers the in-process receiver and arms the first alarm. Each received
 * broadcast arms the next alarm pingInterval ms later while pings are enabled. stop() unregisters
 * the receiver, clears the flag and cancels the pending alarm. Scheduling and cancelling build the
 * same Intent with the same request code, so both address one shared PendingIntent.
 */
package pt.fraunhofer.homesmartcompanion.couch.util.ping;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConstants;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Schedules periodic ping broadcasts through the AlarmManager
 */
public class PingScheduler {
    private static final String LOG_TAG = "a";

    /* Static */
    public final static String PING_ACTION =  LOG_TAG + ".ping_broadcast_action";

    /* Internal globals */
    private final Context context;
    /**
     * Delay in milliseconds between pings; a change takes effect at the next start() or received
     * ping.
     */
    private long pingInterval = SyncConstants.DEFAULT_PUSH_INTERVAL;
    /**
     * True between start() and stop(); guards receiver registration and gates rescheduling in the
     * receiver.
     */
    private boolean pingEnabled = false;


    public PingScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Zero is accepted and arms alarms for the current time; negative values throw and leave the
     * interval unchanged.
     */
    public void setPingInterval(long newPingInterval) {
        if(newPingInterval < 0) {
            throw new IllegalArgumentException("newPingInterval can't be < 0");
        }

        pingInterval = newPingInterval;
    }

    public long getPingInterval() {
        return this.pingInterval;
    }

    /**
     * Enable periodic pings
     * You can also call this method to change the current interval in real-time if needed
     */
    public void start() {
        // Only the first start registers the receiver, so repeated calls never register it twice;
        // every call re-arms the alarm from now.
        if(!pingEnabled) {
            AppLog.logDebugWithTag(LOG_TAG, "Starting ping updates: periodic updates every " + (pingInterval / 1000) + "s");
            registerReceiver();
        } else {
            AppLog.logDebugWithTag(LOG_TAG, "Updating replication fail-safe checks to " + (pingInterval / 1000) + "s from now");
        }
        schedulePing(context, pingInterval);
        pingEnabled = true;
    }


    /**
     * Stops all scheduled pings
     */
    public void stop() {
        if(pingEnabled) {
            unregisterReceiver();
            pingEnabled = false;
            cancelPing(context);
        }
    }


    /**
     * Whether pings are scheduled
     */
    public boolean isPingEnabled() {
        return pingEnabled;
    }


    /**
     * Registers the ping receiver
     */
    private void registerReceiver() {
        context.registerReceiver(pingReceiver, new IntentFilter(PING_ACTION));
    }


    /**
     * Un-registers the ping receiver
     */
    private void unregisterReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored here.
        try {
            context.unregisterReceiver(pingReceiver);
        } catch(IllegalArgumentException e) { }
    }


    /**
     * Schedules the next ping
     */
    private void schedulePing(Context context, long delayMs) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this Intent and request code,
        // so setting the alarm again replaces the earlier one rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 93 , new Intent(PING_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pendingIntent);
        AppLog.logDebugWithTag(LOG_TAG, "Scheduled the next check for " + new SimpleDateFormat("dd/MM HH:mm:ss", Locale.UK).format(new Date(System.currentTimeMillis()+delayMs)));
    }


    /**
     * Cancel all pending scheduled pings
     */
    private void cancelPing(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE yields null instead of creating a PendingIntent when none matches, the
        // case handled below.
        PendingIntent previousIntent = PendingIntent.getBroadcast(context, 93 , new Intent(PING_ACTION), PendingIntent.FLAG_NO_CREATE);

        if(previousIntent!=null) {
            alarms.cancel(previousIntent);
            AppLog.logVerbose(LOG_TAG, "Canceled pending ping operations");
        } else {
            AppLog.logVerbose(LOG_TAG, "Could not match any ping pending intent scheduled to cancel.");
        }
    }


    /**
     * Schedules the next ping while pings are enabled
     */
    private final BroadcastReceiver pingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isPingEnabled()) {
                AppLog.logVerbose(LOG_TAG, "Scheduling the next ping..");
                // Uses the scheduler's application context, not the one passed to onReceive.
                schedulePing(PingScheduler.this.context, pingInterval);
            }
        }
    };

}
