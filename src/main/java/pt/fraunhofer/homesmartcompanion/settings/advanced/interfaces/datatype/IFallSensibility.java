/*
 * Declares enable methods and matching queries for the high, medium and low fall sensibility
 * options.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype;

public interface IFallSensibility {
    void enableHigh();
    void enableMedium();
    void enableLow();
    boolean isHigh();
    boolean isMedium();
    boolean isLow();
}
