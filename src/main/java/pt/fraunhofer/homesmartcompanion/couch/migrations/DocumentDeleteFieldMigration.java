package pt.fraunhofer.homesmartcompanion.couch.migrations;

import com.fasterxml.jackson.databind.JsonNode;

import pt.fraunhofer.homesmartcompanion.couch.CouchManagerRawData;

/**
 * This migration is responsible for remove a field for an existing <code>Document</code>.<br>
 * The <code>mLabel</code> contains the label of the field to migrate.
 *
 */
public class DocumentDeleteFieldMigration extends DocumentMigration {

    public DocumentDeleteFieldMigration(final String type, final String subType, final String fieldName,
            final Class<?> clazz) {
        // Old and new values are both null; only the label is used.
        super(type, subType, fieldName, clazz, null, null);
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
        // Remove the field from the document
        document = CouchManagerRawData.removeField(document, getLabel());
        // A null result from removeField skips the save, so no new revision is created for that
        // document.
        if (document != null) {
            // Save the new revision in the database
            CouchManagerRawData.createNewRevision(document);
        }
    }

}
