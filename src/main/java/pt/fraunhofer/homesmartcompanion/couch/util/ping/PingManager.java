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

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConstants;

/**
 * Class for managing the scheduling of ping calls.
 * For that, uses the Android Alarm Manager for scheduling them.
 */
public class PingManager {
    private static final String TAG = PingManager.class.getSimpleName();
    public static final String PING_BROADCAST_ACTION = TAG + ".ping_broadcast_action";
    /**
     * Scheduling and cancelling must use this code and PING_BROADCAST_ACTION, or the cancel cannot
     * match the alarm.
     */
    private static final int PING_REQUEST_CODE = 93;

    private final Context mContext;
    private boolean mPinging;
    /**
     * A new interval takes effect at the next scheduling. An alarm already armed keeps its time.
     */
    private long mPingInterval;

    /**
     * set() fires once, so each delivery arms the next ping. This stops once mPinging is false.
     */
    private final BroadcastReceiver mPingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isSendingPings()) {
                Logger.verbose(TAG, "Scheduling the next ping..");
                scheduleNextPing(mContext, mPingInterval);
            }
        }
    };

    /**
     * Constructor for the ping manager, using the default ping interval.
     * @param context the Context, from which the Application's context will be retrieved
     */
    public PingManager(Context context) {
        // The application context keeps the receiver and the alarms from being tied to a
        // shorter-lived component.
        mContext = context.getApplicationContext();
        mPinging = false;
        mPingInterval = SyncConstants.DEFAULT_PING_INTERVAL;
    }

    /**
     * Updates the interval for the sending of ping calls
     * @param newPingInterval the new interval in ms between ping calls
     */
    public void updatePingInterval(long newPingInterval) {
        if (newPingInterval < 0) {
            throw new IllegalArgumentException("newPingInterval can't be < 0");
        }

        mPingInterval = newPingInterval;
    }

    /**
     * Gets the current interval for the sending of ping calls
     * @return the current ping interval
     */
    public long getPingInterval() { return mPingInterval; }

    /**
     * Starts ping calls.
     */
    public void startPeriodicPinging() {
        // Registering happens only on the first start. A repeat call skips registration and
        // re-arms the alarm a full interval from now.
        if (!mPinging) {
            // Integer division truncates, so 1,500 ms is logged as 1s.
            Logger.debug(TAG, "Starting ping updates: periodic updates every " + mPingInterval/1000 + "s");
            registerReceiver();
        } else {
            Logger.debug(TAG, "Updating replication fail-safe checks to " + mPingInterval/1000 + "s from now");
        }

        // Schedule broadcasts periodically
        scheduleNextPing(mContext, mPingInterval);
        // The flag is set after scheduling. The receiver reads it to decide whether to re-arm.
        mPinging = true;
    }

    /**
     * Stops periodic ping calls
     */
    public void stopPeriodicPinging() {
        // Repeat calls do nothing, so unregister and cancel run once per start.
        if (mPinging) {
            unregisterReceiver();
            // With the receiver removed and the flag cleared, nothing re-arms even if no pending
            // alarm is found below.
            mPinging = false;
            cancelScheduledPings(mContext);
        }
    }

    /**
     * Verify if ping calls are being sent
     * @return true if ping calls are being sent
     */
    public boolean isSendingPings() {
        return mPinging;
    }

    private void registerReceiver() {
        mContext.registerReceiver(mPingBroadcastReceiver, new IntentFilter(PING_BROADCAST_ACTION));
    }

    private void unregisterReceiver() {
        try {
            mContext.unregisterReceiver(mPingBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Happens where the receiver was already unregistered. Simply ignore it
        }
    }

    /**
     * Sets an AlarmManager task, with an Intent to be broadcast.
     * @param context the Context to which the intent will be broadcast
     * @param intervalBetweenChecks the time in milliseconds after which the alarm will fire
     */
    private void scheduleNextPing(Context context, long intervalBetweenChecks) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent, so set() replaces the pending
        // ping alarm instead of adding one.
        PendingIntent pingIntent = PendingIntent.getBroadcast(context,
                PING_REQUEST_CODE,
                new Intent(PING_BROADCAST_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP uses wall-clock time and wakes the device. Since API 19, delivery of set()
        // alarms may be deferred.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + intervalBetweenChecks,
                pingIntent);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM HH:mm:ss", Locale.UK);
        String formattedScheduledTime = simpleDateFormat.format(new Date(System.currentTimeMillis() + intervalBetweenChecks));
        Logger.debug(TAG, "Scheduled the next check for " + formattedScheduledTime);
    }

    /**
     * Cancels pending alarms for the ping intent.
     * @param context the Context used to look up the scheduled intent
     */
    private void cancelScheduledPings(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when no matching ping
        // alarm exists.
        PendingIntent scheduledPendingIntent = PendingIntent.getBroadcast(context,
                PING_REQUEST_CODE,
                new Intent(PING_BROADCAST_ACTION),
                PendingIntent.FLAG_NO_CREATE);

        if(scheduledPendingIntent != null) {
            alarmManager.cancel(scheduledPendingIntent);
            Logger.verbose(TAG, "Canceled pending ping operations");
        } else {
            Logger.verbose(TAG, "Could not match any ping pending intent scheduled to cancel.");
        }
    }
}
