package pt.fraunhofer.homesmartcompanion.couch.migrations;

import com.fasterxml.jackson.databind.JsonNode;

import pt.fraunhofer.homesmartcompanion.couch.CouchManagerRawData;

/**
 * This migration is responsible for change the key that contains the class name for an existing <code>Document</code>.<br>
 * The <code>mOldValue</code> contains the old key name.<br>
 * The <code>mNewValue</code> contains the new key name.
 *
 */
public class DocumentKeyMigration extends DocumentMigration {

    public DocumentKeyMigration(final String type, final String subType,
            final Class<?> clazz, final Object oldKeyName, final Object newKeyName) {
        // fieldName is null. This migration works only on oldKeyName and newKeyName, both of which
        // must be Strings or null because of the casts below.
        super(type, subType, null, clazz, oldKeyName, newKeyName);
    }

    @Override
    public void migrate() {
        documents = loadDocuments();
        for (final JsonNode documentToMigrate : getDocuments()) {
            runMigrationLogic(documentToMigrate);
        }
    }

    @Override
    public void runMigrationForIncomingDoc(JsonNode document) {
        runMigrationLogic(document);
    }

    private void runMigrationLogic(JsonNode document) {
        // Change the class name key value
        document = CouchManagerRawData.changeFieldName(document, (String) getOldValue(), (String) getNewValue());
        // A null result from changeFieldName means no revision is written.
        if (document != null) {
            // Save the new revision in the database
            CouchManagerRawData.createNewRevision(document);
        }
    }
}
