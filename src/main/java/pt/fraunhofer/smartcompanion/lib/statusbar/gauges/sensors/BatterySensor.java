/*
 * Tracks the battery by listening for the battery-changed broadcast while started, and forwards
 * each new reading to the observer passed at construction. One cached BatteryLevel, starting at
 * 0/0/0, is compared with every broadcast so repeats are dropped. Observers receive a fresh copy
 * each time, so later updates to the cache never change what they hold.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.GaugeObserver;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.GaugeSensor;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class BatterySensor implements GaugeSensor {

    private static final String TAG = "a";

    private static final IntentFilter BATTERY_FILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    private final Context context;

    private BatteryLevel level;
    private GaugeObserver observer;

    private BroadcastReceiver receiver;
    private IntentFilter filter;

    public BatterySensor(Context context, GaugeObserver observer) {
        this.context = context;
        this.observer = observer;
        this.level = new BatteryLevel(0, 0, 0);

        createReceiver();

    }

    @Override
    public void start() {

        try {
            registerReceiver();
        } catch (IllegalArgumentException e) {
            // happens for some reason
            e.printStackTrace();
        }

        AppLog.logDebugWithTag(TAG, "Battery start listening");

        // Sends the cached reading at once, which is still 0/0/0 if no broadcast has arrived yet.
        notifyObserver();
    }

    @Override
    public void stop() {

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, such as a stop with no prior start; catching it lets stop finish and log.
        try {
            unregisterReceiver();
        } catch (IllegalArgumentException e) {
            // happens for some reason
            e.printStackTrace();
        }

        AppLog.logDebugWithTag(TAG, "Battery stop listening");
    }

    @Override
    public void reportTo(GaugeObserver observer) {

        observer.onBatteryChanged(new BatteryLevel(level.getLevel(), level.getScale(), level.getPlugged()));
    }

    private void createReceiver() {

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                // Missing extras read as -1. Example: with the cache at 0/0/0, an intent with
                // level 57, scale 100 and plugged 0 does not match, so the cache becomes 57/100/0
                // and the observer is notified; a second identical intent returns here without
                // notifying.
                if (BatterySensor.this.level.matches(level, scale, plugged)) {
                    return;
                }

                BatterySensor.this.level.set(level, scale, plugged);

                notifyObserver();

            }
        };

        filter = BATTERY_FILTER;

    }

    private void registerReceiver() { context.registerReceiver(this.receiver, filter); }
    private void unregisterReceiver() { context.unregisterReceiver(this.receiver); }

    private void notifyObserver() {

        GaugeObserver current = this.observer;
        if (current != null) {
            current.onBatteryChanged(new BatteryLevel(this.level.getLevel(), this.level.getScale(), this.level.getPlugged()));
        }

    }

}
