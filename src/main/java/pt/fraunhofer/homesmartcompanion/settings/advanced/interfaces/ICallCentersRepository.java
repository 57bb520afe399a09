/*
 * Supplies an ICallCenters collection through getCallCentersWithDefaultId and returns a new
 * ICallCenter from getNewCallCenter for callers to fill in.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.ICallCenter;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.ICallCenters;

public interface ICallCentersRepository {
    ICallCenters getCallCentersWithDefaultId();
    ICallCenter getNewCallCenter();
}
