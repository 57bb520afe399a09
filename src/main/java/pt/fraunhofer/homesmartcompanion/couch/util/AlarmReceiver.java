/*
 * Resets the traffic counters kept by TrafficStatsHelper each time this receiver gets a broadcast,
 * whatever its action or extras.
 */
package pt.fraunhofer.homesmartcompanion.couch.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.device.statistics.TrafficStatsHelper;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TrafficStatsHelper.reset();
    }
}
