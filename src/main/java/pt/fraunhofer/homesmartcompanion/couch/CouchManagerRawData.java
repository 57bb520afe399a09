package pt.fraunhofer.homesmartcompanion.couch;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.internal.RevisionInternal;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.concurrent.Future;

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.callbacks.RawCreateNewRevisionCallable;
import pt.fraunhofer.homesmartcompanion.couch.util.CouchUtil;

/**
 * <p>
 * This class is responsible for fetching raw objects from the
 * database.
 * </p>
 */
public class CouchManagerRawData
{
    /* **********************************************************************
     * VARIABLES
     * **********************************************************************
     */
    /**
     * Tag used on the log messages.
     */
    private final static String TAG = CouchManagerRawData.class.getSimpleName();

    /* **********************************************************************
     * METHODS
     * **********************************************************************
     */
    /**
     * Creates a new Json Node revision. This will overwrite the current
     * document revision and will generate a new one.<p>
     * In simple terms this will create a new document but with a different
     * revision and will be changed whatever the application will require.
     *
     * @param node The {@code JsonNode} to apply into a document.
     *
     * @return A {@code Future} of the {@code JsonNode} applied to the db.
     */
    public static Future<JsonNode> createNewRevision(JsonNode node) {
        // Runs on the connection's access executor rather than the caller's thread. This throws
        // IllegalStateException before the database is started.
        return CouchFacade.getInstance().getDatabaseConnection()
                .getDatabaseAccessExecutor()
                .submit(new RawCreateNewRevisionCallable(node));
    }

    /* **********************************************************************
     * Get Methods
     * **********************************************************************
     */
    /**
     * Retrieves a given document from the couch database and converts it into
     * a Json representation.
     *
     * @param documentId
     *      the id of the document to retrieve from the couchdb.
     */
    public static JsonNode getDocumentJsonNode(String documentId) {
        // Loads the body of the document's current revision.
        Database database = getDatabase();
        Document document = database.getDocument(documentId);
        final String revisionId = document.getCurrentRevisionId();
        RevisionInternal internalRevision = database
                .getDocument(documentId, revisionId, true);

        JsonNode node = null;
        try {
            // The revision bytes are decoded as UTF-8, then parsed. An IOException or
            // NullPointerException anywhere in here is printed, and null is returned instead of
            // being thrown.
            node = CouchUtil.getObjectMapper().readValue(
                    new String(internalRevision.getJson(), "UTF-8"),
                    JsonNode.class);
            Logger.debug(TAG, "getDocumentJsonNode: " + node.toString());
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return node;
    }
    /* **********************************************************************
     * OPERATIONS
     * **********************************************************************
     */
    /**
     * Adds a new field/value to a {@code JsonNode}.<p>
     * If the field already exists on the node, this method will not
     * add the value and will return null.
     *
     * @param jsonNode
     *      The { @code JsonNode} to add to the new field.
     * @param fieldName
     *      The name of the field to add to the node.
     * @param fieldValue
     *      The value of the field to add.
     *
     * @return The param {@code JsonNode}, modified with the newly created
     *           field.
     */
    public static JsonNode addField(JsonNode jsonNode,
                                    String fieldName,
                                    String fieldValue)
    {
        // Mutates the given node in place and returns that same instance. It must be an ObjectNode
        // for the cast to work. A null return means the field was already present.
        if (!hasField(jsonNode, fieldName))
        {
            ObjectNode newNode = (ObjectNode) jsonNode;
            newNode.put(fieldName, fieldValue);
            return newNode;
        }
        return null;
    }

    /**
     * Removes a given field and value from the {@code JsonNode}.<p>
     * If the field is not found on the node, this will return null.
     *
     * @param jsonNode
     *      The { @code JsonNode} to erase the field from.
     * @param fieldName
     *      The name of the field to remove from the node.
     *
     * @return The param {@code JsonNode}, modified without the removed
     *           field and value.
     */
    public static JsonNode removeField(JsonNode jsonNode, String fieldName)
    {
        // Mutates in place. A null return means the field was absent and nothing changed.
        if (hasField(jsonNode, fieldName))
        {
            ObjectNode newNode = (ObjectNode) jsonNode;
            newNode.remove(fieldName);
            return newNode;
        }
        return null;
    }

    /**
     * Change the value of a given field from a {@code JsonNode}.<p>
     * If the field does not have the {@code fromValue} on the node,
     * or doesn't exist, this will return null, and will not modify
     * the current node. 
     *
     * @param jsonNode
     *      The { @code JsonNode} to modify the value.
     * @param fieldName
     *      The name of the field to of which the value will be modified.
     * @param fromValue
     *      The value that will be overwritten.
     * @param toValue
     *      The value to change the current field value.
     *
     * @return The param {@code JsonNode}, with the newly modified
     *           field value.
     */
    public static JsonNode changeFieldValue(JsonNode jsonNode,
                                              String fieldName,
                                              String fromValue,
                                              String toValue)
    {
        // jsonNode must not be null; this log line dereferences it.
        Logger.debug(TAG, "changeFieldFieldValue: " + jsonNode.toString());
        // hasField is checked first, so hasValue never calls get() on a missing field.
        if(hasField(jsonNode, fieldName) &&
           hasValue(jsonNode, fieldName, fromValue))
        {
            ObjectNode newNode = (ObjectNode) jsonNode;
            newNode.put(fieldName, toValue);
            Logger.debug(TAG, "changeFieldFieldValue new json: " + newNode.toString());
            return newNode;
        }
        Logger.debug(TAG, "No need to change value.");
        return null;
    }
    /**
     * Changes the name of an existing field from a {@code JsonNode}.<p>
     * This method will remove the former field and add its value
     * under the new field name. If the field doesn't exist on the node,
     * null will be returned.
     *
     * @param jsonNode
     *      The { @code JsonNode} to modify the field name.
     * @param fromFieldName
     *      The name of the field to change.
     * @param toFieldName
     *      The new name of the field previously mentioned.
     *
     * @return The param {@code JsonNode}, with the newly modified
     *           field name.
     */
    public static JsonNode changeFieldName(JsonNode jsonNode,
                                           String fromFieldName,
                                           String toFieldName)
    {
        // The field is removed before it is re-added, so renaming to the same name works. For
        // example, "a" to "a" removes "a", and then puts it back under the same name.
        if (hasField(jsonNode, fromFieldName) &&
            (fromFieldName.equals(toFieldName) || !hasField(jsonNode, toFieldName)))
        {
            final JsonNode value = jsonNode.get(fromFieldName);
            jsonNode = removeField(jsonNode, fromFieldName);
            ((ObjectNode) jsonNode).set(toFieldName, value);
            return jsonNode;
        }

        return null;
    }

    /* **********************************************************************
     * SUPPORT METHODS
     * **********************************************************************
     */
    /**
     * Return the document's revision
     *
     * @param jsonDocument
     *      The json document representation.
     *
     * @return The json document's revision.
     */
    private static String getJsonNodeRevision(JsonNode jsonDocument)
    {
        return jsonDocument.get("_rev").textValue();
    }

    /**
     * Retrieves the database's host instance. 
     * @return The instance of the {@code Database}.
     */
    public static Database getDatabase()
    {
        // Whatever SyncService currently holds; this is null after stopLocalCouchDatabase.
        return SyncService.getLocalDbInstance();
    }


    /* **********************************************************************
     * HELPERS
     * **********************************************************************
     */
    /**
     * Checks if a {@code JsonNode} has a given field. 
     *
     * @param jsonNode
     *      the proposed JsonNode.
     * @param field
     *      the field to verify.
     * @return true if the field is present, false otherwise.
     */
    public static boolean hasField(JsonNode jsonNode, String field)
    {
        // get() returns null only for a missing field. A field holding JSON null yields a
        // NullNode, so it counts as present.
        return jsonNode.get(field) != null;
    }

    /**
     * Checks if a {@code JsonNode} as the desired value on a field. 
     *
     * @param jsonNode
     *      the proposed JsonNode.
     * @param field
     *      the field to check if has such value.
     * @return true if the field's text value equals the given value.
     */
    private static boolean hasValue(JsonNode jsonNode, String field, String value)
    {
        // Compares the field's text value; the field must already exist.
        return value != null && value.equals(jsonNode.get(field).textValue());
    }
}
