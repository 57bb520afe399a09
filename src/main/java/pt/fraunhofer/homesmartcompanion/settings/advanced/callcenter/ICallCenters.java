/*
 * Database model whose getCallCentersList supplies the entries that CallCenterManager copies and
 * caches.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface ICallCenters extends IDatabaseModel {
    public List<CallCenter> getCallCentersList();
}
