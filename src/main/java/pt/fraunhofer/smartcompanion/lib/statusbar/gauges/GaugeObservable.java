/*
 * Keeps a duplicate-free list of GaugeObservers and delivers WiFi, network and battery updates to
 * them, gated by a changed flag. A caller must call setChanged before a notify method; that method
 * then copies the observer list and clears the flag under the object lock, so one setChanged
 * allows exactly one delivery. Callbacks run outside the lock on the copied array, so observers
 * added or removed during a delivery do not affect the current round.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.BatteryLevel;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.NetworkState;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.WifiSignal;

public class GaugeObservable {

    List<GaugeObserver> observers = new ArrayList<>();
    boolean changed = false;

    public void addObserver(GaugeObserver observer) {

        // Null is rejected before taking the lock; adding an observer already in the list is a
        // silent no-op.
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }

        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

    }

    protected void clearChanged() {
        changed = false;
    }

    public int countObservers() {
        return observers.size();
    }

    public synchronized void deleteObserver(GaugeObserver observer) {
        observers.remove(observer);
    }

    public boolean hasChanged() {
        return changed;
    }

    public void notifyWifi(WifiSignal wifiData) {

        GaugeObserver[] arrLocal = snapshotObservers();

        // Null means setChanged was not called since the last delivery, so nothing is sent.
        if (arrLocal != null) {
            for (GaugeObserver observer : arrLocal) {
                observer.onWifiChanged(wifiData);
            }
        }

    }

    public void notifyNetwork(NetworkState networkState) {

        GaugeObserver[] arrLocal = snapshotObservers();

        if (arrLocal != null) {
            for (GaugeObserver observer : arrLocal) {
                observer.onNetworkChanged(networkState);
            }
        }

    }

    public void notifyBattery(BatteryLevel level) {

        GaugeObserver[] arrLocal = snapshotObservers();

        if (arrLocal != null) {
            for (GaugeObserver observer : arrLocal) {
                observer.onBatteryChanged(level);
            }
        }

    }

    private GaugeObserver [] snapshotObservers() {

        synchronized (this) {
            GaugeObserver [] arrLocal = null;

            if (hasChanged()) {
                clearChanged();

                arrLocal = new GaugeObserver[observers
                        .size()];
                observers.toArray(arrLocal);
            }

            return arrLocal;
        }

    }

    protected void setChanged() {

        this.changed = true;
    }

}
