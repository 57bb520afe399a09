/*
 * Reports mobile signal strength through a SignalStrengthListener that is built with the observer
 * and subscribed to the telephony service for signal-strength and service-state events while the
 * sensor is started. reportTo wraps the listener's current level in a new NetworkState.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.GaugeObserver;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.GaugeSensor;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.SignalStrengthListener;

public class MobileNetworkSensor implements GaugeSensor {

    private static final String TAG = "c";

    private final SignalStrengthListener listener;
    private final TelephonyManager telephony;

    public MobileNetworkSensor(Context context, GaugeObserver observer) {

        listener = new SignalStrengthListener(context, observer);

        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    }

    @Override
    public void start() {

        AppLog.logDebugWithTag(TAG, "Network start listening");

        listen();
        // Runs after listen, so the listener's notifyGauge is triggered once on start in addition
        // to the telephony callbacks that follow.
        refresh();
    }

    private void listen() {
        telephony.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    @Override
    public void stop() {

        // LISTEN_NONE unsubscribes the listener from every telephony event it was listening for.
        telephony.listen(listener, PhoneStateListener.LISTEN_NONE);

        AppLog.logDebugWithTag(TAG, "Network stop listening");
    }

    @Override
    public void reportTo(GaugeObserver observer) {

        observer.onNetworkChanged(new NetworkState(listener.getLevel()));
    }

    private void refresh() {
        listener.notifyGauge();
    }

}
