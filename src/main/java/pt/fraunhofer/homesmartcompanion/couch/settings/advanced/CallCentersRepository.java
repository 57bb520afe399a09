/*
 * Reads the call-centers document under its fixed id from the Couch database, creates and saves a
 * new one when none exists, and hands out new call-center objects.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced;

import pt.fraunhofer.homesmartcompanion.couch.connection.CouchDatabaseConnection;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CallCenter;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CallCenters;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.ICallCenter;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.ICallCenters;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICallCentersRepository;

public class CallCentersRepository implements ICallCentersRepository {

    private final CouchDatabaseConnection mDatabaseConnection;

    public CallCentersRepository(CouchDatabaseConnection databaseConnection) {
        mDatabaseConnection = databaseConnection;
    }

    @Override
    public ICallCenters getCallCentersWithDefaultId() {
        // If the synchronous read finds nothing under the id from CallCenters.buildId, a new
        // CallCenters is created, createAsync is called on it, and the object is returned without
        // waiting for that call's result.
        String defaultId = CallCenters.buildId();
        ICallCenters callCenters = mDatabaseConnection.read().sync(defaultId, CallCenters.class);
        if (callCenters == null) {
            callCenters = new CallCenters();
            callCenters.createAsync();
        }
        return callCenters;
    }

    @Override
    public ICallCenter getNewCallCenter() {
        // Returns a new CallCenter on each call; it is not added to any CallCenters document here.
        return new CallCenter();
    }
}
