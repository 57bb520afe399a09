/*
 * Supplies the stored call centers container, and through getCallCenter, the CallCenter object
 * that CallCenterManager fills while copying each entry.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenter;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.ICallCenters;

public interface CallCentersRepository {
    public ICallCenters getCallCenters();

    public CallCenter getCallCenter();
}
