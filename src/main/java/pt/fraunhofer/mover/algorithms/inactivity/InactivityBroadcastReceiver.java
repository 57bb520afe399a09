package pt.fraunhofer.mover.algorithms.inactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class InactivityBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = InactivityBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        //Log and notify
        try {
            // Triggered by the alarm set in InactivityMonitor.scheduleAlarm. Listeners are
            // notified before the reset, so they receive the previous last-activity time.
            InactivityMonitor monitor = Mover.getInstance().getActivityMonitor().getInactivityMonitor();
            monitor.notifyListeners();

            //Reset last activity
            monitor.resetLastActivity();
            // The alarm has fired: clearing its flag lets the next activity arm it again.
            monitor.cancelAlarm();

        } catch (MoverNotCreatedException e) {
            e.printStackTrace();
        }
    }
}
