/*
 * Declares unit system settings that expose a single Lockable value and no setter.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.Lockable;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface IUnitSystemSettings extends IDatabaseModel {

    public Lockable getUnitSystem();

}
