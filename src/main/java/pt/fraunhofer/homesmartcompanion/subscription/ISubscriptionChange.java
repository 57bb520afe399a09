/*
 * Marks the subscription change model as a database model, adding no members.
 */
package pt.fraunhofer.homesmartcompanion.subscription;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface ISubscriptionChange extends IDatabaseModel {
}
