/*
 * Declares enable methods and matching queries for the female and male gender options.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype;

public interface IGender {
    void enableFemale();
    void enableMale();
    boolean isFemale();
    boolean isMale();
}
