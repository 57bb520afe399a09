/*
 * Declares enable methods and boxed Boolean queries for the main-caregiver and 112 emergency
 * contact options.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype;

public interface IEmergencyContact {
    void enableMainCaregiverContact();
    void enableContact112();
    Boolean isMainCaregiverContact();
    Boolean isContact112();

}
