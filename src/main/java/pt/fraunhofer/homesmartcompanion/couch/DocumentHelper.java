package pt.fraunhofer.homesmartcompanion.couch;

import com.couchbase.lite.Database;
import com.couchbase.lite.internal.RevisionInternal;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.concurrent.Future;

import pt.fraunhofer.homesmartcompanion.couch.tasks.DocumentFetchTask;
import pt.fraunhofer.homesmartcompanion.couch.util.DocumentUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DocumentHelper {

    private static final String TAG = "b";

    /**
     * Fails with IllegalStateException before CouchManager.start has set up the connection.
     */
    public static Future<JsonNode> submitFetch(JsonNode json){
        return CouchManager.getInstance().getConnection().getExecutor().submit(new DocumentFetchTask(json));
    }

    /**
     * This method returns the current document formatted in json document node
     * @param docID the id of the document
     * @return the document node value
     */
    public static JsonNode getDocumentJson(String docID){
        Database database = getDatabase();
        // The current revision id is read first and then that revision is loaded with its body. A
        // null revision, a null body or unparsable JSON is caught below, and the method then
        // returns null.
        RevisionInternal rep = database.getDocument(docID, database.getDocument(docID).getCurrentRevisionId(), true);
        JsonNode node = null;
        try {
            node = DocumentUtils.getMapper().readValue(new String(rep.getJson(), "UTF-8"), JsonNode.class);
            AppLog.logDebugWithTag(TAG, "getDocumentJsonNode: " + node.toString());
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return node;
    }

    /**
     * This method tries to change the value of an entry from the JsonNode.
     * This will happen if and only if the entry is present and its current value equals the expected one
     * @param node the JsonNode to change
     * @param fieldName the name from the entry to change
     * @param field_current_value the value the entry is expected to have
     * @param value the new value of the entry
     * @return the modified JsonNode or null if no edit was made
     */
    public static JsonNode changeFieldValue(JsonNode node, String fieldName, String field_current_value,String value){
        // node must be non-null. To be edited it must also be an ObjectNode, because the cast
        // below throws otherwise. The edit happens in place: the returned node is the same object
        // that was passed in.
        AppLog.logDebugWithTag(TAG,"changeFieldFieldValue: " + node.toString());
        // hasField is checked first because fieldEquals dereferences the field lookup without a
        // null check.
        if(!hasField(node,fieldName) || !fieldEquals(node,fieldName,field_current_value)){
            AppLog.logDebugWithTag(TAG,"No need to change value.");
            return null;
        }
        ObjectNode newNode =(ObjectNode) node;
        newNode.put(fieldName,value);
        AppLog.logDebugWithTag(TAG,"changeFieldFieldValue new json: " + newNode.toString());
        return newNode;
    }

    public static Database getDatabase(){
        return SyncService.getDatabase();
    }

    public static boolean hasField(JsonNode node, String field){
        return node.get(field) != null;
    }

    private static boolean fieldEquals(JsonNode node, String field, String value){
        return node.get(field).isTextual() && node.get(field).textValue().equals(value);
    }
}
