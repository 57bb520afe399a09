/*
 * Holds the shared list of call-center entries in one database document whose type and id are
 * fixed by the constructor. CallCenterProvider looks the document up with the same buildId, so
 * both sides agree on one id per sync URL. getCallCentersList exposes the stored entries through
 * the ICallCenters interface type.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenter;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.ICallCenters;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CallCenters extends ScCouchDocument implements ICallCenters {

    @JsonProperty("Call Centers")
    private List<CallCenterEntry> callCenters = new ArrayList<>();

    public CallCenters() {
        setType(DatabaseModelType.CALL_CENTER.getType());
        setId(buildId());
        setAndroidId(null);
        setShared(true);
    }

    /**
     * Spaces in the type become underscores, then "_" and the sync URL are appended. Example: type
     * "a b" with sync URL "u" gives "a_b_u". Needs CouchManager's instance to be ready.
     */
    public static String buildId(){
        String type = DatabaseModelType.CALL_CENTER.getType();
        type = type.replace(" ", "_");
        type += "_" + CouchManager.getInstance().getSyncUrl();
        return type;
    }

    @Override
    @JsonIgnore
    @SuppressWarnings("unchecked")
    public List<CallCenter> getCallCentersList() {
        // Returns the same backing list seen as CallCenter through a raw cast, so additions go
        // into callCenters. Anything added must be a CallCenterEntry, or a later read through
        // getCallCenters fails with ClassCastException.
        return (List<CallCenter>) (List) callCenters;
    }

    public List<CallCenterEntry> getCallCenters() {
        return callCenters;
    }

    public void setCallCenters(List<CallCenterEntry> callCenters) {
        this.callCenters = callCenters;
    }
}
