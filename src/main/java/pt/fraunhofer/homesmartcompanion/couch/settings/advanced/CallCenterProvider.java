/*
 * Supplies call-center data for the advanced settings by reading one shared CallCenters document,
 * whose id comes from CallCenters.buildId. When that document is absent, an empty one is built,
 * createAsync is called on it, and it is handed back, so getCallCenters never returns null.
 * getCallCenter only creates new entries and adds none to the list.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced;

import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CallCenterEntry;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CallCenters;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenter;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.ICallCenters;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.CallCentersRepository;

public class CallCenterProvider implements CallCentersRepository{

    private final DatabaseOperations database;

    public CallCenterProvider(DatabaseOperations database) {
        this.database = database;
    }

    @Override
    public ICallCenters getCallCenters() {
        String id = CallCenters.buildId();
        // A null result from the read is treated as a missing document and handled below.
        ICallCenters response = database.getDocumentReader().retrieveSync(id, CallCenters.class);
        if (response == null){
            // The new instance has the same id from buildId and an empty list. It is returned
            // right after createAsync is called, without being read back.
            response = new CallCenters();
            response.createAsync();
        }
        return response;
    }

    @Override
    public CallCenter getCallCenter() {
        // Each call returns a new CallCenterEntry that is not placed in any CallCenters list. The
        // caller decides where it goes.
        return new CallCenterEntry();
    }
}
