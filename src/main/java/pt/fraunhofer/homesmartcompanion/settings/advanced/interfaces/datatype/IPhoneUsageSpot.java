/*
 * Declares enable methods and matching queries for the pocket, belt and chest phone usage spots.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype;

public interface IPhoneUsageSpot {
    void enablePocket();
    void enableBelt();
    void enableChest();
    boolean isPocket();
    boolean isBelt();
    boolean isChest();
}
