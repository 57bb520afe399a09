/*
 * One gauge source: start and stop listening, and report its current reading.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges;

public interface GaugeSensor {
    void start();
    void reportTo(GaugeObserver observer);
    void stop();
}
