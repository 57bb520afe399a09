/*
 * Marks traffic statistics as a database model; it declares no members of its own.
 */
package pt.fraunhofer.homesmartcompanion.device.statistics;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface ITrafficStatistics extends IDatabaseModel {
}
