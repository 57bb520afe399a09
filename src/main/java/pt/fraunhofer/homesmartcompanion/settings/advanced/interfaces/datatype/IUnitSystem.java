/*
 * Declares enable methods and matching queries for the imperial and metric unit systems.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype;

public interface IUnitSystem {
    void enableImperialSystem();
    void enableMetricSystem();
    boolean isImperialSystem();
    boolean isMetricSystem();
}
