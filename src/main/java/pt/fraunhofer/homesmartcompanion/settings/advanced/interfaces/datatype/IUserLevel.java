/*
 * Declares enable methods and matching queries for the basic, advanced and expert user levels.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype;

public interface IUserLevel {

    void enableAdvanced();
    void enableBasic();
    void enableExpert();
    boolean isAdvanced();
    boolean isBasic();
    boolean isExpert();

}
